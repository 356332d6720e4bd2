/*
 * Holds one recent call as plain mutable fields with getter and setter pairs, filled either by the
 * nine-argument constructor in declared order or by the empty constructor and setters. displayText
 * is kept apart from the rest: no constructor takes it, so it stays null until setDisplayText is
 * called.
 */
package app.model;

/**
 * A recent call, one row of Recent_Session (RecentVODao).
 */
public class CallRecord {
    /**
     * A boxed Long, so it can be null, unlike the primitive fields, which start at 0 or false.
     */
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

    /**
     * Each argument goes to the field of the same name, one for one; displayText is not among
     * them.
     */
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

    /**
     * The field isRead pairs with isRead() and setRead(), which bean-style tools read as a
     * property named read.
     */
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    /** The in-call text: the name, a newline, then the number with its code. */
    private String displayText;

    public String getDisplayText() { return displayText; }
    public void setDisplayText(String displayText) { this.displayText = displayText; }
}
