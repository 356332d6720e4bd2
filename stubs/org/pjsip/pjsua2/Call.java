// Stand-in for pjsip's pjsua2 (a native SIP library that is not served): only the members the project
// calls. No network or audio: a call moves through the states when the far side answers or hangs up.
package org.pjsip.pjsua2;

public class Call {
    /** The call the far side can answer or hang up (the last one made). */
    private static Call current;
    private final CallMediaInfo audio = new CallMediaInfo();
    private final AudioMedia audioMedia = new AudioMedia();
    private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private String remoteUri;
    private final StringBuilder dtmf = new StringBuilder();
    private final Account account;

    public Call(Account acc, int callId) {
        account = acc;
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        if (dstUri == null || !dstUri.startsWith("sip:")) throw new Exception("Invalid URI " + dstUri);
        if (!account.isRegistered()) throw new Exception("Account not registered");
        remoteUri = dstUri;
        current = this;
        setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
        setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
    }

    public void hangup(CallOpParam prm) {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) disconnect();
    }

    public void dialDtmf(String digits) throws Exception {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) throw new Exception("Call not confirmed");
        dtmf.append(digits);
    }

    public boolean isActive() {
        return state != pjsip_inv_state.PJSIP_INV_STATE_NULL && state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    public CallInfo getInfo() throws Exception {
        CallInfo info = new CallInfo();
        info.state = state;
        info.remoteUri = remoteUri;
        info.media = new CallMediaInfoVector();
        info.media.add(audio);
        return info;
    }

    public AudioMedia getAudioMedia(int medIdx) throws Exception {
        if (audio.status != pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) throw new Exception("No active audio");
        return audioMedia;
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    /** The far side answers the current call: it is confirmed and its audio becomes active. */
    public static void peerAnswer() {
        Call c = current;
        if (c == null || c.state != pjsip_inv_state.PJSIP_INV_STATE_EARLY) return;
        c.setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
        c.setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        c.audio.status = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
        c.onCallMediaState(new OnCallMediaStateParam());
    }

    /** The far side hangs up (or declines) the current call. */
    public static void peerHangup() {
        Call c = current;
        if (c != null && c.isActive()) c.disconnect();
    }

    /** The digits sent to the far side during the current call. */
    public static String peerDigits() {
        return current == null ? "" : current.dtmf.toString();
    }

    /** The level the current call's audio is sent at: 0 while muted. */
    public static float peerLevel() {
        return current == null ? 0f : current.audioMedia.txLevel;
    }

    private void disconnect() {
        audio.status = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
        setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
    }

    private void setState(pjsip_inv_state s) {
        state = s;
        onCallState(new OnCallStateParam());
    }
}
