/*
 * Requests go through the activity's subscribeKeyed under fixed keys, and the results return to
 * the CallView held by HistoryBasePresenter.
 */
package com.mirelor.mvpframework.presenter

import com.mirelor.base.BaseActivity
import com.mirelor.been.SmsVO
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.SendMessageActivity

/** SMS history: pages of messages, deleting one, writing to the other party. */
class SmsHistoryListPresenter(activity: BaseActivity) : HistoryBasePresenter(activity) {

    override fun loadData(date: String, page: Int) {
        if (!isViewAttached()) return
        getActivity().subscribeKeyed("getData", getRepository().getNormalSmsList(date, page), {
            // showLoading3 runs only when checkSms accepts the page, and it also runs on every
            // error before onError.
            if (getView()?.checkSms(it) == true) getView()?.showLoading3()
        }, {
            getView()?.showLoading3()
            getView()?.onError(it)
        })
    }

    fun deleteSms(position: Int, vo: SmsVO) {
        // Both ends of the message are sent with its id. The position is handed back to the view
        // only after the delete succeeds.
        getActivity().subscribeKeyed("delSms", PingMeApplication.mApp.domain.deleteSms(vo.smsId, vo.from, vo.to), {
            getView()?.showPageIndex(position)
        }, { getView()?.onError(it) })
    }

    /**
     * openChat and sendSms open SendMessageActivity the same way, with false and the number.
     */
    fun openChat(phone: String) = SendMessageActivity.start(getActivity(), false, phone)

    fun sendSms(phone: String) = SendMessageActivity.start(getActivity(), false, phone)
}
