/*
 * Pulls cloud contacts page by page, gives each one a sort letter and saves them all to the local
 * cloud-contact store at once; it also sends an address book to the server. searchCloudContacts
 * fetches one page with the stored sinceTime and nextStartTime. Its map step turns the page into
 * ContactEntity items collected in the shared contacts list and stores the page's nextStartTime.
 * onContactsSearchNext then calls searchCloudContacts again until nextStartTime comes back empty.
 * An error resets nextStartTime so the next search begins at the first page, and cancelRequests
 * stops both keyed subscriptions.
 */
package com.mirelor.mvpframework.presenter

import android.text.TextUtils
import app.api.CloudSyncRepository
import app.view.IdleView
import app.text.TextUtils2
import com.coorchice.library.utils.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.been.VerificationVO
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.ContactConverter
import com.mirelor.utils.FormatUtils
import recyclerbase.BasePresenter
import com.mirelor.utils.FormatUtils as StringUtils
import java.util.concurrent.TimeUnit

class CloudContactPresenter(activity: BaseActivity) : BasePresenter<IdleView>(activity) {
    private val cloudContactRequests = CloudSyncRepository()
    //下次请求的起始时间
    private var nextStartTime = ""
    //本次请求的起始时间
    private var sinceTime = ""

    //待保存的云端联系人
    private val contacts = ArrayList<ContactEntity>()

    /**
     * 创建或更新云端地址簿
     */
    fun createOrUpdateAddressBook(addressBook: String, id: String) {
        // No attached-view check here; on success only showFinished is called, while hideLoading
        // is called only on error.
        view?.showLoading()
        activity.subscribeKeyed("key_create_or_update_cloud_address_book", cloudContactRequests.verifyAddressBook(
                addressBook,
                id
        ), this::onAddressBookSaved, this::onAddressBookSaveError)
    }

    private fun onAddressBookSaved(vo: VerificationVO) {
        LogUtils.i("VerificationVO $vo")
        view?.showFinished()
    }

    private fun onAddressBookSaveError(e: Throwable) {
        LogUtils.i("Throwable $e")
        view?.hideLoading()
        view?.onError(e)
    }

    /**
     * Empties the buffer of converted contacts; it runs after each final save and can be called
     * from outside to drop pages collected so far.
     */
    fun clearContacts() {
        contacts.clear()
    }

    /**
     * 分页拉取云端联系人，nextStartTime为空时保存到本地
     * @param sinceTime 上次最后同步时间
     */
    fun searchCloudContacts(sinceTime: String) {
        // sinceTime is stored so every follow-up page reuses it. nextStartTime is not reset here: it
        // is empty after a finished run or a failed page, so a new search starts from the first page.
        this.sinceTime = sinceTime
        // Every page is a new subscription under this same key, started again from
        // onContactsSearchNext.
        activity.subscribeWithRetain("key_search_cloud_contact_from_net",
                cloudContactRequests.fetchCloudContacts(this.sinceTime, this.nextStartTime)
                        .map {
                            val addressBookList = it.addressBookList
                            // nextStartTime is overwritten before the save check below, so that
                            // check sees this page's value.
                            nextStartTime = it.nextStartTime
                            LogUtils.i("=========== sinceTime ${this.sinceTime} nextStartTime $nextStartTime size ${addressBookList.size} addressBookList $addressBookList")
                            // An empty page adds nothing but still reaches the save check, so an
                            // empty last page still triggers the save.
                            if (addressBookList.size != 0) {
                                addressBookList.forEach { addressBook ->
                                    val temp = addressBook.name
                                    // Entries with an empty name are skipped and never saved.
                                    if (StringUtils.isNotEmpty(temp)) {
                                        val c0 = temp[0]
                                        val c0s = c0.toString()
                                        //头字母提取
                                        val c = if (!FormatUtils.isNumeric(c0s)) {
                                            val textUtils = TextUtils2
                                            val letter = //汉字或字母
                                                when {
                                                    textUtils.isChineseChar(c0) -> Character.toUpperCase(textUtils.toPinyin2(addressBook.name)[0]).toString()
                                                    textUtils.isAsciiLetter(c0) -> Character.toUpperCase(c0).toString()
                                                    else -> "#"
                                                }

                                            letter
                                        } else {
                                            "#"
                                        }
                                        // The sort key is set on the source object before
                                        // conversion so the entity carries it.
                                        addressBook.sortKey = c
                                        val cloudContact = ContactConverter.toGreenDaoEntry(addressBook)
                                        LogUtils.i("cloudContact $cloudContact")
                                        contacts.add(cloudContact)
                                    }
                                }
                            }
                            // Contacts from all pages are saved in one call after the last page,
                            // also an empty one, then cleared so a later search starts empty.
                            if (TextUtils.isEmpty(nextStartTime)) {
                                PingMeApplication.mApp.cloudContactDaoManager.saveContacts(contacts)
                                clearContacts()
                            }
                        }.delay(300, TimeUnit.MILLISECONDS),
                this::onContactsSearchNext, this::onContactsSearchError, true)
    }

    /**
     * The map lambda ends in an if without else, so each page emits Unit; paging state travels
     * through nextStartTime, not through this value.
     */
    private fun onContactsSearchNext(contactList: Unit) {
        // An empty nextStartTime means the map step has just saved the final page, so the run ends
        // here.
        if (TextUtils.isEmpty(this.nextStartTime)) {
            view?.showIdle()
            view?.hideLoading()
            return
        }
        LogUtils.i("=========== sinceTime $sinceTime")
        // Fetches the next page with the same sinceTime; each round starts a new subscription
        // instead of nesting calls on the stack.
        searchCloudContacts(sinceTime)
    }

    private fun onContactsSearchError(e: Throwable) {
        // Contacts collected before the failure stay in the list until clearContacts or a later
        // save.
        nextStartTime = ""
        view?.hideLoading()
        view?.onError(e)
    }


    /**
     * Only the subscriptions are cancelled; nextStartTime and the buffered contacts keep their
     * values.
     */
    fun cancelRequests() {
        activity.cancelSubscription("key_create_or_update_cloud_address_book")
        activity.cancelSubscription("key_search_cloud_contact_from_net")
    }

}
