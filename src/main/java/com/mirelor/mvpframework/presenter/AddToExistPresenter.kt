package com.mirelor.mvpframework.presenter

import app.api.ContactRepository
import app.view.MessageListView
import com.mirelor.base.BaseActivity
import recyclerbase.BasePresenter

/**
 * Lists the cloud contacts kept on the phone, for picking the one a number is added to.
 */
class AddToExistPresenter(activity: BaseActivity) : BasePresenter<MessageListView>(activity) {
    private val repository = ContactRepository()

    /** The kept cloud contacts whose name or number contains key; all of them for an empty key. */
    fun searchContacts(key: String) {
        activity.subscribeWithRetain("key_search_exist_cloud_contact", repository.searchLocalContacts(key),
                { v?.showMessages(it) }, { v?.onError(it) }, true)
    }
}
