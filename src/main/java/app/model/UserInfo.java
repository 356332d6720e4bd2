/*
 * Holds the signed-in user's fields with getter and setter pairs, plus read-only aliases that
 * return stored values under other names, two of them replacing null. getUserId goes through
 * getHostId, so both return the same string, and getTelCode and getLocalNumber return telE_CODE
 * and telCodeFull unchanged.
 */
package app.model;

/**
 * The signed-in user, one row of User_Session (UserSessionDao).
 */
public class UserInfo {
    private Long id;
    private String callpin;
    private String status;
    private String phone;
    private String email;
    private String telE_CODE;
    private String telCodeFull;
    private String openId;
    /**
     * Kept as text; a null balance comes back as null from getBalance and as the fallback from
     * getBalance2.
     */
    private String balance;

    public UserInfo() {
    }

    public UserInfo(Long id, String callpin, String status, String phone, String email, String telE_CODE, String telCodeFull, String openId, String balance) {
        this.id = id;
        this.callpin = callpin;
        this.status = status;
        this.phone = phone;
        this.email = email;
        this.telE_CODE = telE_CODE;
        this.telCodeFull = telCodeFull;
        this.openId = openId;
        this.balance = balance;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCallpin() {
        return callpin;
    }

    public void setCallpin(String callpin) {
        this.callpin = callpin;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelE_CODE() {
        return telE_CODE;
    }

    public void setTelE_CODE(String telE_CODE) {
        this.telE_CODE = telE_CODE;
    }

    public String getTelCodeFull() {
        return telCodeFull;
    }

    public void setTelCodeFull(String telCodeFull) {
        this.telCodeFull = telCodeFull;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /** Messages and records are filed under the callpin (see MessageRepository.migrateHostId). */
    public String getHostId() {
        // A null callpin becomes an empty string, so callers always get a non-null key; an empty
        // callpin gives that same result.
        return callpin == null ? "" : callpin;
    }

    /** The account id sent in call and SMS keys: the callpin, as for getHostId. */
    public String getUserId() {
        // Example: with callpin null this also returns "", never null.
        return getHostId();
    }

    /**
     * Another name for getTelE_CODE; both read the same field.
     */
    public String getTelCode() {
        return telE_CODE;
    }

    /** The number without its country code. */
    public String getLocalNumber() {
        // Returns telCodeFull as is, with no stripping; getTelCodeFull gives the same value.
        return telCodeFull;
    }

    /** The balance as shown: "0" before the server has told one. */
    public String getBalance2() {
        return balance == null ? "0" : balance;
    }
}
