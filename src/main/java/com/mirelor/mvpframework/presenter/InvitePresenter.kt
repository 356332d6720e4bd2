/*
 * Loads an invite tip and redeems an invite code through InviteRepo, passing results or errors to
 * an InviteView. Both calls return early when no view is attached and run as keyed subscriptions
 * on the activity.
 */
package com.mirelor.mvpframework.presenter

import app.api.InviteRepo
import app.view.InviteView
import com.mirelor.base.BaseActivity
import com.mirelor.been.SetInviteVO
import io.reactivex.functions.Consumer
import recyclerbase.BasePresenter

class InvitePresenter(activity: BaseActivity) : BasePresenter<InviteView?>(activity) {
    private val inviteRepository: InviteRepo = InviteRepo()


    /**
     * Shows no loading indicator; errors go straight to onError.
     */
    fun loadBonusTips() {
        if (!isViewAttached) return
        activity!!.subscribeKeyed("getBonusTips", inviteRepository.getInviteTip(),
                object : Consumer<String> {
                    override fun accept(t: String) {
                        if (view != null) view!!.showInviteCode(t)
                    }


                }, Consumer<Throwable> { throwable: Throwable ->
            if (view != null) view!!.onError(throwable)
        })
    }

    /**
     * Loading is shown before the request and hidden on both success and error. A null result
     * fails at payment!!.
     */
    fun submitInviteCode(inviteCode: String) {
        if (!isViewAttached) return
        if (view != null) view!!.showLoading()
        activity!!.subscribeKeyed("setInvister", inviteRepository.redeemInviteCode(inviteCode),
                object : Consumer<SetInviteVO?> {
                    override fun accept(payment: SetInviteVO?) {
                        if (view != null) {
                            view!!.hideLoading()
                            view!!.showInvite(payment!!)
                        }
                    }


                }, Consumer<Throwable> { e: Throwable ->
            if (view != null) {
                view!!.hideLoading()
                view!!.onError(e)
            }
        })
    }
}
