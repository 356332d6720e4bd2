/*
 * Contact view with explicit empty and loading states that takes contacts flat or grouped by
 * string key in insertion order.
 */
package app.view;

import java.util.LinkedHashMap;
import java.util.List;

import model.Contact;
import recyclerbase.BaseView;

public interface EmptyContactView extends BaseView{
    void showEmpty();
    void showContacts(List<Contact> data);
    void showLoading();
    void showGroupedContacts(LinkedHashMap<String, List<Contact>> map);
}
