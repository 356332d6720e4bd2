/*
 * Each action runs one repository or domain stream through activity.subscribeWithRetain under its
 * own key. The result goes to the attached view, and any error goes to onError. loadData builds
 * the account-keyed map that filterByAccount later takes as input, and search and filterByAccount
 * send filtered lists to showContacts. upload gathers the selected names and numbers into JSON
 * address books. When the upload succeeds, it posts CloudChangedEvent and shows the empty state.
 */
package com.mirelor.mvpframework.presenter

import app.api.ContactRepository
import app.event.CloudChangedEvent
import app.view.EmptyContactView
import com.google.gson.Gson
import com.mirelor.base.BaseActivity
import com.mirelor.been.PhoneInfo
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.ContactConverter
import model.Contact
import org.greenrobot.eventbus.EventBus
import recyclerbase.BasePresenter

/**
 * The phone's contacts grouped by account, for picking those that are uploaded to the cloud.
 */
class ContactPresenter(activity: BaseActivity) : BasePresenter<EmptyContactView>(activity) {
    private val repository = ContactRepository()

    /** Shows the phone's contacts under "all_contact_list" and under each account. */
    fun loadData() {
        activity.subscribeWithRetain("key_load_upload_contacts",
                repository.getContactGroups().map { groupByAccount(ContactConverter.toContactItemsWithAccount(it)) },
                { v?.showGroupedContacts(it) }, { v?.onError(it) }, true)
    }

    fun search(q: String, list: List<Contact>) {
        activity.subscribeWithRetain("key_search_upload_contacts", repository.filterContacts(q, list),
                { v?.showContacts(it) }, { v?.onError(it) }, true)
    }

    fun filterByAccount(map: LinkedHashMap<String, List<Contact>>, key: String, q: String) {
        activity.subscribeWithRetain("key_filter_upload_contacts", repository.searchAccountContacts(map, key, q),
                { v?.showContacts(it) }, { v?.onError(it) }, true)
    }

    /**
     * Uploads the selected contacts (or those with a selected number), one address book per name;
     * the cloud lists then reload and the screen closes.
     */
    fun upload(list: List<Contact>) {
        // Maps each known full number ("+", then tel code, then phone) to its tel code. For
        // example, telCode "44" and phone "7700" give the key "+447700" with the value "44". When
        // two contacts have the same key, associate keeps the last one.
        val telCodes = PingMeApplication.instance.contactManager.allContacts.associate { "+" + it.telCode + it.phone to it.telCode }
        // A contact counts when it is selected or when any of its detail numbers is selected.
        // Contacts that share a name merge into one book.
        val books = list.filter { c -> c.isSelected || c.details?.any { it.isSelected } == true }
                .groupBy { it.name }
                .map { (name, contacts) ->
                    val phones = contacts.flatMap { c -> listOf(c.phone) + (c.details?.filter { it.isSelected }?.map { it.phone } ?: listOf()) }
                    // The contact's own phone is listed next to its selected detail numbers.
                    // Repeats within one name are dropped, and a number missing from telCodes gets
                    // an empty tel code.
                    mapOf("name" to name, "phoneList" to phones.distinct().map { PhoneInfo(it, telCodes[it] ?: "") })
                }
        // When nothing is selected, no loading is shown and no request is sent.
        if (books.isEmpty()) return
        v?.showLoading()
        activity.subscribeWithRetain("key_upload_cloud_address_book",
                PingMeApplication.instance.domain.uploadAddressBooks(Gson().toJson(books)),
                {
                    EventBus.getDefault().post(CloudChangedEvent())
                    v?.showEmpty()
                }, { v?.onError(it) }, true)
    }

    /**
     * An empty input gives an empty map. Otherwise "all_contact_list" comes first, followed by one
     * entry per accountName in first-seen order, because LinkedHashMap keeps insertion order.
     */
    private fun groupByAccount(contacts: List<Contact>): LinkedHashMap<String, List<Contact>> {
        val grouped = LinkedHashMap<String, List<Contact>>()
        if (contacts.isNotEmpty()) {
            grouped["all_contact_list"] = contacts
            contacts.groupBy { it.accountName }.forEach { (account, members) -> grouped[account] = members }
        }
        return grouped
    }
}
