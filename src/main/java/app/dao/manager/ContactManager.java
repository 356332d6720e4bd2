/*
 * Looks up and stores phone-book contacts in the ContactSession table. Names are matched on the
 * exact country code and number pair, and searches match by number substring or exact name.
 * getGroups turns each row into an AddressBookEntry with an international number. saveContacts
 * replaces the whole table, so callers pass the complete current phone book.
 */
package app.dao.manager;

import com.mirelor.greendao.ContactSessionDao;
import com.mirelor.greendao.entry.ContactSession;

import java.util.ArrayList;
import java.util.List;

import model.AddressBookEntry;

/**
 * Names for numbers, from the phone-book contacts kept in Contact_Session.
 */
public class ContactManager {
    private final ContactSessionDao dao;

    public ContactManager(ContactSessionDao dao) {
        this.dao = dao;
    }

    /** The contact's name, or "" for an unknown number. */
    public String getContactName(String telCode, String number) {
        // Null parts become "" so the eq filters still bind a value; limit(1) takes one match when
        // several contacts share a number.
        List<ContactSession> found = dao.queryBuilder()
                .where(ContactSessionDao.Properties.TelCode.eq(telCode == null ? "" : telCode),
                        ContactSessionDao.Properties.Phone.eq(number == null ? "" : number))
                .limit(1).list();
        return found.isEmpty() || found.get(0).getName() == null ? "" : found.get(0).getName();
    }

    public String findName(String telCode, String number) {
        return getContactName(telCode, number);
    }

    public String findContactName(String telCode, String number) {
        return getContactName(telCode, number);
    }

    public String getDisplayName(String telCode, String number) {
        return getContactName(telCode, number);
    }

    public List<ContactSession> findByPhone(String phone) {
        // Substring match: "123" finds a stored "5551234", so one query can return several
        // contacts.
        return dao.queryBuilder().where(ContactSessionDao.Properties.Phone.like("%" + phone + "%")).list();
    }

    public List<ContactSession> findByName(String name) {
        return dao.queryBuilder().where(ContactSessionDao.Properties.Name.eq(name)).list();
    }

    public List<ContactSession> getAllContacts() {
        return dao.queryBuilder().orderAsc(ContactSessionDao.Properties.Name).list();
    }

    public boolean contactSynced() {
        // True once any phone-book row is stored, whatever its content.
        return dao.count() > 0;
    }

    /** The kept phone-book numbers as address-book entries under their accounts, by name. */
    public List<AddressBookEntry> getGroups() {
        List<AddressBookEntry> entries = new ArrayList<>();
        for (ContactSession session : getAllContacts()) {
            AddressBookEntry entry = new AddressBookEntry();
            entry.setName(session.getName());
            // Country code 44 and phone 2071234567 give "+442071234567"; an empty code keeps the
            // number exactly as stored.
            entry.setPhone(session.getTelCode().isEmpty() ? session.getPhone() : "+" + session.getTelCode() + session.getPhone());
            entry.setAccountName(session.getAccountName());
            entries.add(entry);
        }
        return entries;
    }

    /** Replaces the kept phone-book numbers with those read from the phone. */
    public void saveContacts(List<ContactSession> contacts) {
        // The old rows go first, so contacts removed from the phone also disappear here before the
        // new list is inserted in one transaction.
        dao.deleteAll();
        dao.insertInTx(contacts);
    }
}
