/*
 * Presenter for verification phone history and resubscription; it uses the model and view
 * inherited from BaseVerificationPhonePresenter and ends loading on the view for each result.
 */
package com.mirelor.mvpframework.presenter

import com.mirelor.base.BaseActivity
import com.mirelor.been.VerificationPhone

class VerificationPhonePresenter(activity: BaseActivity) :
    BaseVerificationPhonePresenter(activity) {

    override fun loadHistory(ym: String, nextPage: String) {
        if (!isViewAttached) return
        activity.subscribeKeyed("getData", model.getVerificationPhoneList(ym, nextPage),
            { result ->
                if (view?.checkPhone(result) == true)
                    view?.showLoading3()
            },
            { err ->
                view?.showLoading3()
                view?.onError(err)
            })
    }

    fun resendVerificationPhone(vo: VerificationPhone) {
        // Unlike loadHistory, this does not check isViewAttached before subscribing.
        activity.subscribeKeyed(
            "reSubVerificationCodePhone",
            model.getSubscribeDetail(vo._id, vo.date),
            { result ->
                view?.showSubscribe(result)
                view?.showLoading3()
            },
            { err ->
                view?.showLoading3()
                view?.onError(err)
            }
        )
    }
}
