/*
 * Drives a contact list view from a ContactRepository: it loads and groups all contacts, filters
 * by account or key, deletes by ids, and syncs cloud contacts page by page into the local cloud
 * contact DAO. Each request goes through the activity's keyed subscribe helpers and reports to the
 * view on success or error. searchAllContacts shows local matches first, then hands off to
 * loadCloudContacts. That method calls itself for each further page, using the searchKey,
 * sinceTime and nextStartTime fields, until the cursor comes back empty.
 */
package com.mirelor.mvpframework.presenter

import android.annotation.SuppressLint
import android.text.TextUtils
import app.api.ContactRepository
import bootstrap.ContactChangeEvent
import app.view.ContactListView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.ContactConverter
import java.util.concurrent.TimeUnit
import model.Contact
import org.greenrobot.eventbus.EventBus
import recyclerbase.BasePresenter

class CloudContactPresenter2(activity: BaseActivity) : BasePresenter<ContactListView>(activity) {

    private val converter = ContactRepository()
    /**
     * Set through setGroupByAccount; when true the pipelines use toContactItemsWithAccount and
     * filterChatContacts, otherwise mergeContactRecords and markChatContacts.
     */
    private var groupByAccount = false
    private var searchKey = ""
    /**
     * Paging cursor for the cloud fetch: empty before the first page, replaced by each response's
     * value, and reset to empty on error, so an empty value both starts and ends a sync.
     */
    private var nextStartTime = ""
    /**
     * Kept so each follow-up page request reuses the since time of the first call.
     */
    private var sinceTime = ""

    fun setGroupByAccount(isGroupByAccount: Boolean) {
        groupByAccount = isGroupByAccount
    }

    fun checkAddressBook() {
        // Posts a ContactChangeEvent on every success, whatever the sync status value is; errors
        // go only to the view.
        activity.subscribeWithRetain("key_check_address_book", converter.getSyncStatus(), {
            EventBus.getDefault().post(ContactChangeEvent())
        }, {
            v?.onError(it)
        }, true)
    }

    fun deleteContacts(ids: String) {
        v?.showLoading()
        // Local rows are deleted inside map, so they are removed only after the repository request
        // for the same ids emits; success then asks the view to rerun its search.
        activity.subscribeKeyed("key_delete_cloud_address_book",
                converter.getVerificationByIds(ids)
                        .map {
                            with(PingMeApplication.instance.cloudContactDaoManager) {
                                deleteByIds(ids)
                            }
                        },
                {
                    LogUtils.t("======== it $it")
                    v?.onSearchTextChanged()
                },
                {
                    LogUtils.t("======== throwable $it")
                    v?.hideLoading()
                    v?.onError(it)
                })
    }

    /**
     * 对通讯录列表作账户分组
     */
    private fun groupContactsByAccount(contacts: MutableList<Contact>): LinkedHashMap<String, MutableList<Contact>> {
        // Builds an insertion-ordered map whose first key, all_contact_list, holds the input list
        // itself, followed by one list per account in first-seen order. For A(x), B(y), C(x) the
        // result is all_contact_list=[A,B,C], x=[placeholder,A,C], y=[placeholder,B]. The
        // placeholder is added only if buildSelfContact returns non-null, and an empty input
        // yields an empty map.
        val groupedContacts = LinkedHashMap<String, MutableList<Contact>>()
        if (contacts.isNotEmpty()) {
            groupedContacts["all_contact_list"] = contacts
            contacts.forEach { contact ->
                val accountName = contact.accountName
                val groupContacts = groupedContacts[accountName] ?: ArrayList<Contact>().apply {
                    //用来占位
                    ContactConverter.buildSelfContact()?.let { add(it) }
                    // Storing the new list here lets later contacts of the same account find it.
                    groupedContacts[accountName] = this
                }
                groupContacts.add(contact)
            }
        }
        return groupedContacts
    }

    /**
     * 加载通讯录
     */
    fun loadAllContacts() {
        if (!attachView) return

        v?.showLoading()
        activity.subscribeWithRetain(
                "key_get_all_contact",
                converter.getContactGroups()
                        .map {
                            // The raw groups are flattened by one of two converters, chosen by
                            // groupByAccount, before account grouping.
                            groupContactsByAccount(if (groupByAccount) ContactConverter.toContactItemsWithAccount(it) else ContactConverter.mergeContactRecords(it))
                        },
                {
                    v?.onContactsGrouped(it)
                    v?.hideLoading()
                },
                {
                    v?.onError(it)
                    v?.hideLoading()
                },
                true)
    }

    @SuppressLint("CheckResult")
    fun selectContacts(result: LinkedHashMap<String, List<Contact>>, accountName: String, key: String) {
        activity.subscribeWithRetain("key_select_contacts_from_account_person_fragment",
                converter.searchAccountContacts(result, accountName, key),
                {
                    v?.showContacts(it)
                },
                {
                    v?.onError(it)
                },
                true)
    }

    fun searchLocalContacts(searchKey: String) {
        LogUtils.t("searchKey $searchKey")
        if (!attachView) return

        // Queries only the local cache and never the network; loading is hidden on both outcomes.
        activity.subscribeWithRetain(
                "key_search_cloud_contact_from_local",
                converter.searchLocalContacts(searchKey)
                        .map {
                            LogUtils.t("===========size ${it.size} it $it")
                            if (groupByAccount) ContactConverter.filterChatContacts(it) else ContactConverter.markChatContacts(it)
                        },
                {
                    LogUtils.t("===========size ${it.size} it2 $it")
                    v?.showCloudContacts(it)
                    v?.hideLoading()
                },
                {
                    LogUtils.t("===========it $it")
                    v?.hideLoading()
                    v?.onError(it)
                },
                true)
    }

    fun searchAllContacts(searchKey: String) {
        LogUtils.t("searchKey $searchKey")
        this.searchKey = searchKey
        if (!attachView) return
        v?.showLoading()
        activity.subscribeWithRetain(
                "key_search_cloud_contact_from_local_and_net",
                converter.searchLocalContacts(this.searchKey)
                        .map {
                            LogUtils.t("===========size ${it.size} it $it")
                            if (groupByAccount) ContactConverter.filterChatContacts(it) else ContactConverter.markChatContacts(it)
                        },
                {
                    LogUtils.t("===========converted size ${it.size} it $it")
                    v?.showCloudContacts(it)
                    // Loading stays visible after the local results are shown; the network sync
                    // starts from the DAO's last sync time with the same key and hides loading
                    // when paging ends.
                    loadCloudContacts(PingMeApplication.instance.cloudContactDaoManager.getLastSyncTime(), this.searchKey)
                },
                {
                    LogUtils.t("===========it $it")
                    v?.hideLoading()
                    v?.onError(it)
                    // setNeedResetCloud(true) is sent on every terminal outcome of the search and
                    // sync chain, success or error.
                    v?.setNeedResetCloud(true)
                },
                true)
    }

    /**
     * Fetches one page per call and calls itself again from the success handler until the server
     * returns an empty next start time. Each emission is delayed 300 ms, which also spaces
     * consecutive page requests.
     */
    fun loadCloudContacts(sinceTime: String, searchKey: String) {
        this.sinceTime = sinceTime
        this.searchKey = searchKey
        activity.subscribeWithRetain("key_search_cloud_contact_from_net", converter.fetchCloudContacts(this.sinceTime, nextStartTime)
                .map {
                    val cloudContactList = it.addressBookList
                    nextStartTime = it.nextStartTime
                    LogUtils.t("searchKey ${this.searchKey} nextStartTime $nextStartTime sinceTime ${this.sinceTime} cloudContactList.size ${cloudContactList.size} it $cloudContactList")
                    if (cloudContactList.size > 0) {
                        //转成本地数据库缓存
                        PingMeApplication.instance.cloudContactDaoManager.saveContacts(converter.toLocalContacts(cloudContactList))
                        if (TextUtils.isEmpty(nextStartTime)) {
                            //从本地数据库获取所有缓存
                            val allCloudContact = PingMeApplication.instance.cloudContactDaoManager.search(this.searchKey)
                            return@map if (groupByAccount) ContactConverter.filterChatContacts(allCloudContact) else ContactConverter.markChatContacts(allCloudContact)
                        }
                    }
                    if (TextUtils.isEmpty(nextStartTime)) {
                        val allCloudContact = PingMeApplication.instance.cloudContactDaoManager.search(this.searchKey)
                        LogUtils.t("=========== allCloudContact size ${allCloudContact.size}")
                        return@map if (groupByAccount) ContactConverter.filterChatContacts(allCloudContact) else ContactConverter.markChatContacts(allCloudContact)
                    }
                    // Intermediate pages emit an empty list, which the success handler ignores.
                    // Example: page one returns 20 contacts and cursor t2, so an empty list is
                    // emitted and another call follows; page two returns 5 contacts and an empty
                    // cursor, so the local store is searched and that list is shown.
                    return@map arrayListOf<ContactEntity>()
                }
                .delay(300, TimeUnit.MILLISECONDS),
                {
                    // The branch reads the cursor set inside map, not the emitted list, since a
                    // finished sync can also produce an empty list.
                    if (TextUtils.isEmpty(nextStartTime)) {
                        LogUtils.t("=========== final size ${it.size}")
                        //本地数据库和网络数据都同步完成之后，从本地数据库获取所有数据给页面展示
                        v?.showCloudContacts(it)
                        v?.hideLoading()
                        v?.setNeedResetCloud(true)
                    } else {
                        LogUtils.t("=========== sinceTime ${this.sinceTime}")
                        loadCloudContacts(this.sinceTime, this.searchKey)
                    }

                },
                {
                    // Clearing the cursor makes the next sync start from the first page instead of
                    // the page that failed.
                    nextStartTime = ""
                    v?.hideLoading()
                    v?.onError(it)
                    v?.setNeedResetCloud(true)
                },
                true)
    }

    fun loadPersonList(key: String, list: List<Contact>) {
        activity.subscribeWithRetain("key_search_contact_person_fragment",
                converter.filterContacts(key, list),
                {
                    v?.showContacts(it)
                },
                {
                    v?.onError(it)
                },
                true)
    }
}
