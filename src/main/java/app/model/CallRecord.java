package app.model;

/**
 * A recent call, one row of Recent_Session (RecentVODao).
 */
public class CallRecord {
    private Long id;
    private String phone;
    private String name;
    private String destCountry;
    private long time;
    private long type;
    private boolean outgoing;
    private long duration;
    private boolean isRead;

    public CallRecord() {
    }

    public CallRecord(Long id, String phone, String name, String destCountry, long time, long type, boolean outgoing, long duration, boolean isRead) {
        this.id = id;
        this.phone = phone;
        this.name = name;
        this.destCountry = destCountry;
        this.time = time;
        this.type = type;
        this.outgoing = outgoing;
        this.duration = duration;
        this.isRead = isRead;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDestCountry() {
        return destCountry;
    }

    public void setDestCountry(String destCountry) {
        this.destCountry = destCountry;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    // The same record reached under the names its other callers use.
    private String displayText;

    public String getCountry() { return destCountry; }
    public void setCountry(String country) { this.destCountry = country; }
    public String getCountryIso() { return destCountry; }
    public void setCountryIso(String countryIso) { this.destCountry = countryIso; }
    public String getCountryCode() { return destCountry; }
    public void setCountryCode(String countryCode) { this.destCountry = countryCode; }

    /** The in-call text: the name, a newline, then the number with its code. */
    public String getDisplayText() { return displayText; }
    public void setDisplayText(String displayText) { this.displayText = displayText; }
    public String getSubtitle() { return displayText; }
    public void setSubtitle(String subtitle) { this.displayText = subtitle; }
    public String getDisplayNumber() { return displayText; }
    public void setDisplayNumber(String displayNumber) { this.displayText = displayNumber; }
    public String getDisplayInCallDialer() { return displayText; }

    /** "+code number", the form the recents store as phone. */
    public String getTitle() { return phone; }
    public void setTitle(String title) { this.phone = title; }
    public String getFormattedNumber() { return phone; }
    public void setFormattedNumber(String formattedNumber) { this.phone = formattedNumber; }

    public boolean isCallOut() { return outgoing; }
    public boolean isConnected() { return outgoing; }
    public void setConnected(boolean connected) { this.outgoing = connected; }
    public boolean getAnswered() { return outgoing; }
    public void setAnswered(boolean answered) { this.outgoing = answered; }

    public long getTimeStamp() { return time; }
    public long getStart() { return time; }
    public void setStart(long start) { this.time = start; }
    public long getEndTime() { return time; }
    public void setEndTime(long endTime) { this.time = endTime; }
    public long getDuringTime() { return duration; }
}
