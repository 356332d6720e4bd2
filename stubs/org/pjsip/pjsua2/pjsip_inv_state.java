// Stand-in for pjsip's pjsua2 (a native SIP library that is not served): only the members the project
// calls. No network or audio: a call moves through the states when the far side answers or hangs up.
package org.pjsip.pjsua2;

public enum pjsip_inv_state { PJSIP_INV_STATE_NULL, PJSIP_INV_STATE_CALLING, PJSIP_INV_STATE_INCOMING, PJSIP_INV_STATE_EARLY, PJSIP_INV_STATE_CONNECTING, PJSIP_INV_STATE_CONFIRMED, PJSIP_INV_STATE_DISCONNECTED }
