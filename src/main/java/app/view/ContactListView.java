/*
 * Takes contacts as a flat list and as groups keyed by string in insertion order (LinkedHashMap).
 * It also gets stored ContactEntity rows, plus flags for search changes and cloud reset.
 */
package app.view;

import java.util.LinkedHashMap;
import java.util.List;

import model.Contact;
import com.mirelor.greendao.entry.ContactEntity;
import recyclerbase.BaseView;

public interface ContactListView extends BaseView {
    void onSearchTextChanged();

    void showContacts(List<Contact> data);

    void onContactsGrouped(LinkedHashMap<String, List<Contact>> map);

    void setNeedResetCloud(boolean b);

    void showCloudContacts(List<ContactEntity> data);
}
