/*
 * Filters contacts for search, running each search inside Observable.create so the caller's
 * scheduler decides the thread. filterContacts matches a flat list. filterAccountContacts first
 * clears the checked flag on every contact under "all_contact_list", then filters the list stored
 * under the given account name. accounts emits the contact manager's groups once and completes.
 */
package app.api

import com.coorchice.library.utils.LogUtils
import com.mirelor.init.PingMeApplication
import com.blankj.utilcode.util.ThreadUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.Locale
import model.AddressBookEntry
import model.Contact
import model.ContactDetail

class ContactSearcher {
    private fun emitAllContacts(it: ObservableEmitter<List<AddressBookEntry>>) {
        it.onNext(PingMeApplication.getInstance().contactManager.groups)
        it.onComplete()
    }

    private fun filterContacts(
        key: String,
        origin: List<Contact>,
        it: ObservableEmitter<List<Contact>>
    ) {
        // The log shows whether filtering runs on the main thread, which depends on the scheduler
        // the subscriber chose.
        LogUtils.i("======== isMainThread " + ThreadUtils.isMainThread())
        val filtered = ArrayList<Contact>()
        // The query is lowercased with the default locale and trimmed once, and that form is used
        // for the name, phone and detail checks.
        val filter = key.lowercase(Locale.getDefault()).trim()
        for (contact in origin) {
            val name = contact.name.lowercase(Locale.getDefault()).trim()
            // The detail check uses List.contains, so it matches only when ContactDetail's equals
            // treats a new detail holding just this value as equal to a stored one.
            if (name.contains(filter) ||
                contact.phone.contains(filter) ||
                !contact.details.isNullOrEmpty() && contact.details!!
                    .contains(ContactDetail().apply { value = filter })
            ) {
                filtered.add(contact)
            }
        }
        it.onNext(filtered)
        it.onComplete()
    }

    private fun filterAccountContacts(
        contacts: LinkedHashMap<String, List<Contact>>,
        accountName: String,
        key: String,
        it: ObservableEmitter<List<Contact>>
    ) {
        LogUtils.i("======== isMainThread " + ThreadUtils.isMainThread())
        val all = contacts["all_contact_list"]
            ?: ArrayList()
        for (contact in all) {
            // This clears selection on the Contact objects held in the all-contacts list,
            // including contacts outside the account being searched, so anything else holding
            // those objects sees them unchecked.
            contact.checked = false
        }
        // An unknown account name yields an empty result, not an error.
        val origin = contacts[accountName] ?: ArrayList<Contact>()

        val filtered = ArrayList<Contact>()
        for (contact in origin) {
            val name = contact.name
            // Names are matched against the query lowercased with the default locale and trimmed;
            // phones and details are matched against key as it is.
            if (name.lowercase(Locale.getDefault()).contains(key.lowercase(Locale.getDefault()).trim()) ||
                contact.phone.contains(key) ||
                (!contact.details.isNullOrEmpty() && contact.details!!.contains(
                    ContactDetail().apply { value = key }
                ))
            ) {
                filtered.add(contact)
            }
        }
        it.onNext(filtered)
        it.onComplete()
    }

    val accounts: Observable<List<AddressBookEntry>>
        get() {
            return Observable.create { it -> emitAllContacts(it) }
        }

    fun searchContacts(q: String, list: List<Contact>): Observable<List<Contact>> {
        return Observable.create { it -> filterContacts(q, list, it) }
    }

    fun searchAccountContacts(
        result: LinkedHashMap<String, List<Contact>>,
        accountName: String,
        key: String
    ): Observable<List<Contact>> {
        return Observable.create { it -> filterAccountContacts(result, accountName, key, it) }
    }
}
