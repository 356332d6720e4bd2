/*
 * Offers the same load and re-subscribe flows as SubscriptionDataPresenter, but built on
 * HistoryBasePresenter. loadData overrides the base method, and both requests go through
 * getRepository(). Results and errors go to the view, and a successful re-subscribe rewrites the
 * stored caller id.
 */
package com.mirelor.mvpframework.presenter

import app.dao.manager.UserSettingsStore
import com.mirelor.base.BaseActivity
import com.mirelor.been.SubscribeVO
import com.mirelor.been.Subscription
import com.mirelor.been.SubscriptionVO

class SubscriptionListPresenter(activity: BaseActivity) : HistoryBasePresenter(activity) {

    override fun loadData(date: String, page: Int) {
        if (!isViewAttached()) {
            return
        }

        getActivity().subscribeKeyed(
            "getData",
            getRepository().getSubscriptions(date, page),
            { onDataLoaded(it) },
            { onDataError(it) }
        )
    }

    /**
     * 重新订阅订阅号
     */
    fun reSubscribe(vo: Subscription) {
        getView()?.hideLoading()

        // No isViewAttached check guards this request, unlike loadData.
        getActivity().subscribeKeyed(
            "reSubMelteRex",
            getRepository().getSubscribe(vo._id, vo.date),
            { onReSubscribeSuccess(vo, it) },
            { onReSubscribeError(it) },
            100023
        )
    }

    private fun onDataLoaded(vo: SubscriptionVO) {

        // Nothing else happens when checkSubscription does not return true.
        if (getView()?.checkSubscription(vo) == true) {
            getView()?.showLoading3()
        }
    }

    private fun onDataError(error: Throwable) {
        getView()?.showLoading3()
        getView()?.onError(error)
    }

    private fun onReSubscribeSuccess(vo: Subscription, data: SubscribeVO) {
        // Turns, for example, telCode "+1" and phone "5550100" into caller id "15550100", and sets
        // SET_ANONYMOUS to false before the settings are saved back.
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
