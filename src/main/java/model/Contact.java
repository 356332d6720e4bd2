package model;

import com.mirelor.greendao.entry.ContactEntity;

import java.util.List;

/**
 * A contact as the lists show it: a phone-book entry with its further numbers (details), whether
 * the number has an app account (canChat), and the list's own flags (checked, expanded). Two
 * contacts are the same when their names are, so the numbers of one name merge into one contact.
 */
public class Contact extends AddressBookEntry implements Cloneable {
    public boolean checked;
    private boolean canChat;
    private boolean hasDetails;
    private boolean expanded;
    private boolean me;
    private boolean tagged;
    private List<ContactDetail> details;
    private Contact owner;

    public Contact() {
    }

    public Contact(ContactEntity entity) {
        setName(entity.getName());
        setSortKey(entity.getSortKey());
        setAccountName(entity.getAccountId());
        canChat = entity.isCanChat();
    }

    public Contact(AddressBookEntry entry) {
        setName(entry.getName());
        setPhone(entry.getPhone());
        setPhoneType(entry.getPhoneType());
        setAccountName(entry.getAccountName());
        setSortKey(entry.getSortKey());
    }

    public String getDisplayName() {
        return getName();
    }

    /** The letter the contact is listed under. */
    public String getFirstLetter() {
        return getSortKey();
    }

    public boolean isCanChat() {
        return canChat;
    }

    public void setCanChat(boolean canChat) {
        this.canChat = canChat;
    }

    /** A contact with an app account shows the chat state. */
    public boolean isShowState() {
        return canChat;
    }

    public boolean getHasIcon() {
        return canChat;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return checked;
    }

    public void setSelected(boolean selected) {
        this.checked = selected;
    }

    public boolean getSelected() {
        return checked;
    }

    public boolean hasDetails() {
        return hasDetails;
    }

    /** A contact that merged several numbers of one name. */
    public boolean isGroup() {
        return hasDetails;
    }

    public void setHasDetails(boolean hasDetails) {
        this.hasDetails = hasDetails;
    }

    public List<ContactDetail> getDetails() {
        return details;
    }

    public void setDetails(List<ContactDetail> details) {
        this.details = details;
    }

    public List<ContactDetail> getSubContacts() {
        return details;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    /** The own number, shown as a row of its own. */
    public boolean isPhoneEntry() {
        return me;
    }

    public boolean isTagged() {
        return tagged;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public Contact getOwner() {
        return owner;
    }

    public void setOwner(Contact owner) {
        this.owner = owner;
    }

    @Override
    public Contact clone() throws CloneNotSupportedException {
        return (Contact) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Contact && getName().equals(((Contact) o).getName());
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public String toString() {
        return getName() + " " + getPhone();
    }
}
