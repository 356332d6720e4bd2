/*
 * Loads subscription data for a date and page, and re-subscribes a chosen subscription through
 * CallHistoryApi, reporting results to the SubscriptionView. A successful re-subscribe also
 * rewrites the stored caller-id settings.
 */
package com.mirelor.mvpframework.presenter

import app.api.CallHistoryApi
import app.dao.manager.UserSettingsStore
import app.view.SubscriptionView
import com.mirelor.base.BaseActivity
import com.mirelor.been.SubscribeVO
import com.mirelor.been.Subscription
import com.mirelor.been.SubscriptionVO
import recyclerbase.BasePresenter

class SubscriptionDataPresenter(mActivity: BaseActivity) :
    BasePresenter<SubscriptionView>(mActivity) {

    private val repository = CallHistoryApi()

    fun loadData(date: String, page: Int) {

        if (!isViewAttached()) {
            return
        }

        getActivity().subscribeKeyed(
            "getData",
            repository.getSubscriptions(date, page),
            { onDataLoaded(it) },
            { onDataError(it) }
        )
    }

    /**
     * 重新订阅订阅号
     */
    fun reSubscribe(vo: Subscription) {
        // Unlike loadData, this does not check isViewAttached before sending the request.
        getView()?.hideLoading()

        getActivity().subscribeKeyed(
            "reSubMelteRex",
            repository.getSubscribe(vo._id, vo.date),
            { onReSubscribeSuccess(vo, it) },
            { onReSubscribeError(it) },
            100023
        )
    }

    private fun onDataLoaded(vo: SubscriptionVO) {

        // showLoading3 is called only when checkSubscription returns true; a false answer or a
        // missing view leaves it as it is.
        if (getView()?.checkSubscription(vo) == true) {
            getView()?.showLoading3()
        }
    }

    private fun onDataError(error: Throwable) {
        getView()?.showLoading3()
        getView()?.onError(error)
    }

    private fun onReSubscribeSuccess(vo: Subscription, data: SubscribeVO) {
        // apply changes the object read from the store, and the assignment below writes it back.
        // The caller id is the tel code without its plus sign, followed by the phone: "+44" and
        // "7700900" give "447700900".
        val settings = UserSettingsStore.userSettingsInfo.apply {
            MY_CALLER_ID = vo.telCode.replace("+", "") + vo.phone
            SET_ANONYMOUS = false
        }
        UserSettingsStore.userSettingsInfo = settings

        getView()?.showSubscribe(data)
        getView()?.showLoading3()
    }

    private fun onReSubscribeError(error: Throwable) {
        getView()?.showLoading3()
        getView()?.onError(error)
    }

}
