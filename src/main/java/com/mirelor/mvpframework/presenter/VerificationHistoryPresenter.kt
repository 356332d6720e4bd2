/*
 * Loads the verification phone history and re-requests a subscription detail through
 * SubscribeHistoryApi. Each call is subscribed through the activity under a fixed key, and results
 * go to the PhoneNumberView.
 */
package com.mirelor.mvpframework.presenter

import com.mirelor.base.BaseActivity
import com.mirelor.been.SubscribeVO
import com.mirelor.been.VerificationPhone
import com.mirelor.been.VerificationPhoneVO
import app.view.PhoneNumberView
import app.api.SubscribeHistoryApi
import recyclerbase.BasePresenter

/**
 * 历史验证码列表初始化逻辑
 *
 */
class VerificationHistoryPresenter(mActivity: BaseActivity) :
    BasePresenter<PhoneNumberView>(mActivity) {

    private val verificationApi: SubscribeHistoryApi = SubscribeHistoryApi()

    fun loadVerificationData(ym: String, nextPage: String) {
        if (!isViewAttached()) return

        activity.subscribeKeyed(
            "getVerificationData",
            verificationApi.getVerificationPhoneList(ym, nextPage),
            { t: VerificationPhoneVO ->
                if (view?.checkPhone(t) == true) {
                    view?.hideLoading()
                }
            },
            { t: Throwable -> view?.hideLoading(); view?.onError(t) })
    }

    /**
     * 重新申请订阅验证码
     *
     */
    fun reSubscribeVerificationCode(vo: VerificationPhone) {
        // Unlike loadVerificationData, this skips the view-attached check. It looks up the detail
        // by the item's _id and date.
        activity.subscribeKeyed("reSubVerificationCodePhone",
            verificationApi.getSubscribeDetail(vo._id, vo.date)
            , { e: SubscribeVO ->
                view?.showSubscribe(e)
                view?.hideLoading()
            }, { throwable: Throwable ->
                view?.hideLoading()
                view?.onError(throwable)
            }
        )
    }
}
