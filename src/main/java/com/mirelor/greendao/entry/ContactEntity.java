/*
 * Serializable contact record keyed by a String _id, holding a list of PhoneInfo numbers alongside
 * name, sort, account and detail fields. The no-argument constructor starts with an empty,
 * modifiable phone list, while the full constructor and setPhoneList keep the caller's list
 * itself, so changes made through either reference are shared. clone is the way to get a copy
 * whose list can change independently.
 */
package com.mirelor.greendao.entry;

import com.mirelor.been.PhoneInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A cloud contact as stored in the CloudContact table (CloudContactDao); the DB form of CloudContactVO. Also passed whole as the "key_cloud_contact_id" extra.
 */
public class ContactEntity implements Serializable {
    /**
     * The key is a String here, unlike the Long ids of the other entities in this package.
     */
    private String _id;
    private String name;
    /**
     * Serializing a ContactEntity also serializes every PhoneInfo in this list, so PhoneInfo must
     * be serializable for that to succeed.
     */
    private List<PhoneInfo> phoneList = new ArrayList<>();
    private String sortKey;
    private String sortName;
    private String accountId;
    private boolean canChat;
    private String companyName;
    private String date;
    private String email;
    private String note;

    public ContactEntity() {
    }

    public ContactEntity(String _id, String name, List<PhoneInfo> phoneList, String sortKey, String sortName, String accountId, boolean canChat, String companyName, String date, String email, String note) {
        this._id = _id;
        this.name = name;
        // Keeps the passed reference as is, which may be null; getPhoneList likewise returns the
        // list itself rather than a copy.
        this.phoneList = phoneList;
        this.sortKey = sortKey;
        this.sortName = sortName;
        this.accountId = accountId;
        this.canChat = canChat;
        this.companyName = companyName;
        this.date = date;
        this.email = email;
        this.note = note;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PhoneInfo> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(List<PhoneInfo> phoneList) {
        this.phoneList = phoneList;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isCanChat() {
        return canChat;
    }

    public void setCanChat(boolean canChat) {
        this.canChat = canChat;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** A copy with its own phone list, so a copy's sort key can change apart from the original. */
    @Override
    public ContactEntity clone() {
        // Only the list is new: the PhoneInfo objects inside are the same instances, so editing
        // one phone entry shows in both copies. phoneList must be non-null, since the ArrayList
        // copy constructor rejects null. No super.clone call is made, so the class needs no
        // Cloneable.
        return new ContactEntity(_id, name, new ArrayList<>(phoneList), sortKey, sortName, accountId, canChat,
                companyName, date, email, note);
    }
}
