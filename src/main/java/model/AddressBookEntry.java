package model;

import java.io.Serializable;

/**
 * One number of a phone-book entry: the name it is listed under, the number, its type (mobile,
 * home, ...) and the account (phone-book group) it belongs to.
 */
public class AddressBookEntry implements Serializable {
    private String name = "";
    private String phone = "";
    private String phoneType = "";
    private String accountName = "";
    private String sortKey = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey == null ? "" : sortKey;
    }
}
