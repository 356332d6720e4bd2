/*
 * A plain data holder with three nullable fields, each with a getter and a setter. The no-argument
 * constructor leaves all three fields null, and the full constructor sets them in the order id,
 * accId, info.
 */
package com.mirelor.greendao.entry;

/**
 * Extra data kept per SIP account, one row of Sip_Profile_Info (SipProfileInfoDao).
 */
public class SipProfileInfo {
    private Long id;
    private String accId;
    private String info;

    public SipProfileInfo() {
    }

    public SipProfileInfo(Long id, String accId, String info) {
        this.id = id;
        this.accId = accId;
        this.info = info;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
