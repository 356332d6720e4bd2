/*
 * Holds the SIP account settings as mutable fields with getter and setter pairs, built either
 * empty, where id starts at -1 and the other references are null, or from all thirteen values at
 * once in declared order.
 */
package app.model;

/**
 * The SIP account profile, one row of Sip_Session (SipSessionDao). An id of -1 marks a profile the server has not numbered yet.
 */
public class SipAccount {
    /**
     * Only the empty constructor keeps -1; the full constructor overwrites id with the passed
     * value, which may be null.
     */
    private Long id = -1L;
    private String acc_id;
    private String reg_uri;
    private String username;
    private String data;
    private String realm;
    private String scheme;
    /**
     * datatype and transport are plain ints with no range check here; left unset, both are 0.
     */
    private int datatype;
    private int transport;
    private String wizard;
    /**
     * getProxies and setProxies pass the array reference itself, so changing its elements through
     * a caller's reference also changes this account.
     */
    private String[] proxies;
    /**
     * Defaults to false; its getter is named getUse_rfc5626 rather than taking an is prefix.
     */
    private boolean use_rfc5626;
    private String rfc5626_instance_id;

    public SipAccount() {
    }

    /**
     * Each argument is stored as given, with no null or range checks, the proxies array included
     * without copying.
     */
    public SipAccount(Long id, String acc_id, String reg_uri, String username, String data, String realm, String scheme, int datatype, int transport, String wizard, String[] proxies, boolean use_rfc5626, String rfc5626_instance_id) {
        this.id = id;
        this.acc_id = acc_id;
        this.reg_uri = reg_uri;
        this.username = username;
        this.data = data;
        this.realm = realm;
        this.scheme = scheme;
        this.datatype = datatype;
        this.transport = transport;
        this.wizard = wizard;
        this.proxies = proxies;
        this.use_rfc5626 = use_rfc5626;
        this.rfc5626_instance_id = rfc5626_instance_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAcc_id() {
        return acc_id;
    }

    public void setAcc_id(String acc_id) {
        this.acc_id = acc_id;
    }

    public String getReg_uri() {
        return reg_uri;
    }

    public void setReg_uri(String reg_uri) {
        this.reg_uri = reg_uri;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    public int getTransport() {
        return transport;
    }

    public void setTransport(int transport) {
        this.transport = transport;
    }

    public String getWizard() {
        return wizard;
    }

    public void setWizard(String wizard) {
        this.wizard = wizard;
    }

    public String[] getProxies() {
        return proxies;
    }

    public void setProxies(String[] proxies) {
        this.proxies = proxies;
    }

    public boolean getUse_rfc5626() {
        return use_rfc5626;
    }

    public void setUse_rfc5626(boolean use_rfc5626) {
        this.use_rfc5626 = use_rfc5626;
    }

    public String getRfc5626_instance_id() {
        return rfc5626_instance_id;
    }

    public void setRfc5626_instance_id(String rfc5626_instance_id) {
        this.rfc5626_instance_id = rfc5626_instance_id;
    }
}
