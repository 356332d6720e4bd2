// Stand-in for pjsip's pjsua2 (a native SIP library that is not served): only the members the project
// calls. No network or audio: a call moves through the states when the far side answers or hangs up.
package org.pjsip.pjsua2;

public class CallInfo {
    pjsip_inv_state state;
    CallMediaInfoVector media;
    String remoteUri;

    public pjsip_inv_state getState() {
        return state;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }

    public String getRemoteUri() {
        return remoteUri;
    }
}
