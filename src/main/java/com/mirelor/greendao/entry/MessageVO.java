/*
 * Data holder for one chat message keyed by a String id. It carries sender and receiver numbers,
 * content, a nullable Long timestamp, an int status, and media, voice and highlight fields. The
 * no-argument constructor leaves highlightTarget, highlightText, unKnownMedia and speech as empty
 * strings, while the full constructor replaces them with whatever is passed. The hidden flag and
 * the isFile and isVideo answers are handled apart from both constructors.
 */
package com.mirelor.greendao.entry;

/**
 * One message row of Message_Session (MessageVODao). The four NOT NULL text columns start empty.
 */
public class MessageVO {
    /**
     * A String key, unlike the Long ids elsewhere in this package; the class itself never assigns
     * it.
     */
    private String id;
    private String roomId;
    /**
     * The boolean flags are primitives and default to false; their setters drop the is prefix, as
     * in setMySelf.
     */
    private boolean isMySelf;
    private boolean isFree;
    private String fromNumber;
    private String fromTelCode;
    private String otherFullNumber;
    private String toNumber;
    private String toTelCode;
    private String ownFullNumber;
    private String content;
    /**
     * A boxed Long, so a missing time is null, and unboxing it to long without a check throws a
     * NullPointerException.
     */
    private Long timeStamp;
    /**
     * A primitive int that is 0 when never set; nothing in this class gives its values a meaning.
     */
    private int status;
    private String hostId;
    private String media;
    private String voice;
    private boolean isFromSystem;
    /**
     * This empty-string default applies only to objects made with the no-argument constructor.
     */
    private String highlightTarget = "";
    private String highlightText = "";
    private String mediaLocal;
    private String voiceLocal;
    private boolean isVoiceMail;
    private String msgType;
    private String unKnownMedia = "";
    private String speech = "";

    public MessageVO() {
    }

    /**
     * Neither constructor sets hidden, so it stays false until setHidden is called.
     */
    public MessageVO(String id, String roomId, boolean isMySelf, boolean isFree, String fromNumber, String fromTelCode, String otherFullNumber, String toNumber, String toTelCode, String ownFullNumber, String content, Long timeStamp, int status, String hostId, String media, String voice, boolean isFromSystem, String highlightTarget, String highlightText, String mediaLocal, String voiceLocal, boolean isVoiceMail, String msgType, String unKnownMedia, String speech) {
        this.id = id;
        this.roomId = roomId;
        this.isMySelf = isMySelf;
        this.isFree = isFree;
        this.fromNumber = fromNumber;
        this.fromTelCode = fromTelCode;
        this.otherFullNumber = otherFullNumber;
        this.toNumber = toNumber;
        this.toTelCode = toTelCode;
        this.ownFullNumber = ownFullNumber;
        this.content = content;
        this.timeStamp = timeStamp;
        this.status = status;
        this.hostId = hostId;
        this.media = media;
        this.voice = voice;
        this.isFromSystem = isFromSystem;
        // These four fields take the caller's values, so passing null here replaces the
        // empty-string defaults with null.
        this.highlightTarget = highlightTarget;
        this.highlightText = highlightText;
        this.mediaLocal = mediaLocal;
        this.voiceLocal = voiceLocal;
        this.isVoiceMail = isVoiceMail;
        this.msgType = msgType;
        this.unKnownMedia = unKnownMedia;
        this.speech = speech;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isMySelf() {
        return isMySelf;
    }

    public void setMySelf(boolean isMySelf) {
        this.isMySelf = isMySelf;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public String getFromNumber() {
        return fromNumber;
    }

    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }

    public String getFromTelCode() {
        return fromTelCode;
    }

    public void setFromTelCode(String fromTelCode) {
        this.fromTelCode = fromTelCode;
    }

    public String getOtherFullNumber() {
        return otherFullNumber;
    }

    public void setOtherFullNumber(String otherFullNumber) {
        this.otherFullNumber = otherFullNumber;
    }

    public String getToNumber() {
        return toNumber;
    }

    public void setToNumber(String toNumber) {
        this.toNumber = toNumber;
    }

    public String getToTelCode() {
        return toTelCode;
    }

    public void setToTelCode(String toTelCode) {
        this.toTelCode = toTelCode;
    }

    public String getOwnFullNumber() {
        return ownFullNumber;
    }

    public void setOwnFullNumber(String ownFullNumber) {
        this.ownFullNumber = ownFullNumber;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public boolean isFromSystem() {
        return isFromSystem;
    }

    public void setFromSystem(boolean isFromSystem) {
        this.isFromSystem = isFromSystem;
    }

    public String getHighlightTarget() {
        return highlightTarget;
    }

    public void setHighlightTarget(String highlightTarget) {
        this.highlightTarget = highlightTarget;
    }

    public String getHighlightText() {
        return highlightText;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    public String getMediaLocal() {
        return mediaLocal;
    }

    public void setMediaLocal(String mediaLocal) {
        this.mediaLocal = mediaLocal;
    }

    public String getVoiceLocal() {
        return voiceLocal;
    }

    public void setVoiceLocal(String voiceLocal) {
        this.voiceLocal = voiceLocal;
    }

    public boolean isVoiceMail() {
        return isVoiceMail;
    }

    public void setVoiceMail(boolean isVoiceMail) {
        this.isVoiceMail = isVoiceMail;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getUnKnownMedia() {
        return unKnownMedia;
    }

    public void setUnKnownMedia(String unKnownMedia) {
        this.unKnownMedia = unKnownMedia;
    }

    public String getSpeech() {
        return speech;
    }

    public void setSpeech(String speech) {
        this.speech = speech;
    }

    /** Not stored: no column holds it. */
    private boolean hidden;

    /**
     * The getter is named getHidden rather than isHidden, and it returns false unless setHidden
     * was called.
     */
    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** Not stored: no column marks a file or a video, so notifications show media as a photo. */
    public boolean isFile() {
        return false;
    }

    /**
     * Returns false whatever media, voice or msgType hold.
     */
    public boolean isVideo() {
        return false;
    }
}
