package app.view;

import java.util.LinkedHashMap;
import java.util.List;

import app.data.Contact;
import com.mirelor.greendao.entry.ContactEntity;
import recyclerbase.BaseView;

public interface ContactListView extends BaseView {
    void showEmpty();

    void showContacts(List<Contact> data);

    /**
     * LinkedHashMap keeps group insertion order. Implementers handle both flat and grouped lists.
     */
    void showGroupedContacts(LinkedHashMap<String, List<Contact>> map);

    void showRefreshing(boolean b);

    void showMessages(List<ContactEntity> data);
}
