// Stand-in for pjsip's pjsua2 (a native SIP library that is not served): only the members the project
// calls. No network or audio: a call moves through the states when the far side answers or hangs up.
package org.pjsip.pjsua2;

public class CallMediaInfo {
    pjmedia_type type = pjmedia_type.PJMEDIA_TYPE_AUDIO;
    pjsua_call_media_status status = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;

    public pjmedia_type getType() {
        return type;
    }

    public pjsua_call_media_status getStatus() {
        return status;
    }
}
