package model;

import java.io.Serializable;

/**
 * A further number (or e-mail) of a contact. Two details are equal when their values are, so a
 * detail holding a search key finds a match in a list.
 */
public class ContactDetail implements Serializable {
    public String value = "";
    private String name = "";
    private String phoneType = "";
    private boolean canChat;
    private boolean selected;

    public String getPhone() {
        return value;
    }

    public void setPhone(String phone) {
        this.value = phone;
    }

    /** The number shown in a contact's number list. */
    public String getNumber() {
        return value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public boolean isCanChat() {
        return canChat;
    }

    public void setCanChat(boolean canChat) {
        this.canChat = canChat;
    }

    /** A number that has an app account is the one marked in the list. */
    public boolean isPrimary() {
        return canChat;
    }

    public boolean getHasIcon() {
        return canChat;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContactDetail && value != null && value.equals(((ContactDetail) o).value);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }
}
