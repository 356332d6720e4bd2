/*
 * Plain data holder for one contact number: a Long id plus name, telCode, phone and accountName,
 * all of them strings that may be null.
 */
package com.mirelor.greendao.entry;

/**
 * A phone-book contact row of Contact_Session (ContactSessionDao).
 */
public class ContactSession {
    /**
     * Boxed so it can be null before a key exists; the no-argument constructor leaves it null.
     */
    private Long id;
    private String name;
    private String telCode;
    private String phone;
    private String accountName;

    public ContactSession() {
    }

    public ContactSession(Long id, String name, String telCode, String phone, String accountName) {
        this.id = id;
        this.name = name;
        this.telCode = telCode;
        this.phone = phone;
        this.accountName = accountName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelCode() {
        return telCode;
    }

    public void setTelCode(String telCode) {
        this.telCode = telCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
