// Stand-in for pjsip's pjsua2 (a native SIP library that is not served): only the members the project
// calls. No network or audio: a call moves through the states when the far side answers or hangs up.
package org.pjsip.pjsua2;

public class Account {
    private AccountConfig config;

    /**
     * Registers the account. The registrar takes only a REGISTER that authenticates the id URI's
     * user with a secret; without one the account stays unregistered and its calls are refused.
     */
    public void create(AccountConfig cfg) throws Exception {
        if (cfg.idUri == null || !cfg.idUri.startsWith("sip:")) throw new Exception("Invalid id URI " + cfg.idUri);
        if (cfg.regConfig.registrarUri == null || !cfg.regConfig.registrarUri.startsWith("sip:")) {
            throw new Exception("Invalid registrar URI " + cfg.regConfig.registrarUri);
        }
        config = cfg;
    }

    /** Unregisters the account. */
    public void delete() {
        config = null;
    }

    boolean isRegistered() {
        if (config == null) return false;
        String user = config.idUri.substring(4).split("@")[0];
        for (AuthCredInfo cred : config.sipConfig.authCreds) {
            if (user.equals(cred.username) && cred.data != null && !cred.data.isEmpty()) return true;
        }
        return false;
    }
}
