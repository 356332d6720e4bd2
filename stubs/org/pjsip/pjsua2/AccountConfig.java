// Stand-in for pjsip's pjsua2 (a native SIP library that is not served): only the members the project
// calls. No network or audio: a call moves through the states when the far side answers or hangs up.
package org.pjsip.pjsua2;

public class AccountConfig {
    String idUri;
    final AccountRegConfig regConfig = new AccountRegConfig();
    final AccountSipConfig sipConfig = new AccountSipConfig();

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }
}
