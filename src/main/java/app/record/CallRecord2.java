/*
 * Holds one call recording as plain mutable fields with getter and setter pairs, built empty or
 * from all ten values in declared order, and adds one derived value, getDisplayName, for showing
 * the other party.
 */
package app.record;

/**
 * A call recording, one row of Record_Session (RecordVODao). recordLong is its length in ms.
 */
public class CallRecord2 {
    /**
     * A boxed Long that may be null; the primitive fields start at 0 or false.
     */
    private Long id;
    private String roomId;
    private String hostId;
    private String toTelCode;
    private String toNumber;
    private String toName;
    private String path;
    /**
     * Left unset, recordLong and time are 0; no constructor checks their ranges.
     */
    private long recordLong;
    private long time;
    private boolean outgoing;

    public CallRecord2() {
    }

    /**
     * Stores each argument as given, with no null checks.
     */
    public CallRecord2(Long id, String roomId, String hostId, String toTelCode, String toNumber, String toName, String path, long recordLong, long time, boolean outgoing) {
        this.id = id;
        this.roomId = roomId;
        this.hostId = hostId;
        this.toTelCode = toTelCode;
        this.toNumber = toNumber;
        this.toName = toName;
        this.path = path;
        this.recordLong = recordLong;
        this.time = time;
        this.outgoing = outgoing;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getToTelCode() {
        return toTelCode;
    }

    public void setToTelCode(String toTelCode) {
        this.toTelCode = toTelCode;
    }

    public String getToNumber() {
        return toNumber;
    }

    public void setToNumber(String toNumber) {
        this.toNumber = toNumber;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getRecordLong() {
        return recordLong;
    }

    public void setRecordLong(long recordLong) {
        this.recordLong = recordLong;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** True for a call this account placed (to* is the callee), false for one it took (to* is the caller). */
    public boolean getOutgoing() {
        return outgoing;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    /**
     * Uses toName unless it is null or empty; a name of only spaces is kept. Example: toName ""
     * and toNumber "12345" give "12345"; with both null the result is null.
     */
    public String getDisplayName() {
        return toName == null || toName.isEmpty() ? toNumber : toName;
    }
}
