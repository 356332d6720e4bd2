package com.mirelor.mvpframework.presenter

import com.mirelor.base.BaseActivity
import com.mirelor.been.Call
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.ChooseLineActivity

/** Call history: pages of calls, deleting one, calling the other party back. */
class CheckCallHistoryListPresenter(activity: BaseActivity) : HistoryBasePresenter(activity) {

    override fun loadData(date: String, page: Int) {
        if (!isViewAttached()) return
        getActivity().subscribeKeyed("getData", getRepository().getCallList(date, page), {
            if (getView()?.checkCalls(it) == true) getView()?.showLoading3()
        }, {
            getView()?.showLoading3()
            getView()?.onError(it)
        })
    }

    fun deleteCall(position: Int, vo: Call) {
        getActivity().subscribeKeyed("delCdr", PingMeApplication.mApp.domain.deleteCdr(vo._id), {
            getView()?.showPageCount(position)
        }, { getView()?.onError(it) })
    }

    /** Asks the rates of the number, then lets the user choose the line and call at once. */
    fun callPhone(phone: String) = queryRates(phone, true)

    /** Asks the rates of the number, then lets the user choose the line (callback included). */
    fun callBack(phone: String) = queryRates(phone, false)

    private fun queryRates(phone: String, callImmediately: Boolean) {
        getActivity().subscribeKeyed("checkRates", PingMeApplication.mApp.domain.checkRates(phone), {
            ChooseLineActivity.launch(getActivity(), it, phone, null, callImmediately)
        }, { getView()?.onError(it) })
    }
}
