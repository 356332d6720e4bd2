package com.mirelor.mvpframework.presenter

import app.api.InviteShareRepo
import app.view.InviteResultView
import com.coorchice.library.SuperTextView
import com.mirelor.base.BaseActivity
import com.mirelor.been.InviteCodeVO
import recyclerbase.BasePresenter

/**
 * Loads the invite rules and the account's invite code, and builds the share image of the code.
 */
class InviteFriendPresenter(activity: BaseActivity) : BasePresenter<InviteResultView>(activity) {
    private val repository = InviteShareRepo()
    private var bonus = ""

    fun loadInviteInfo() {
        if (!isViewAttached) return
        activity.subscribeKeyed("getInviteInfo", repository.getInviteInfo(), { view?.showInviteInfo(it) }, { view?.onError(it) })
    }

    fun loadInviteCode() {
        if (!isViewAttached) return
        activity.subscribeKeyed("getInviter", repository.getInviteCode(), { vo: InviteCodeVO ->
            bonus = vo.inviteBonus
            view?.showInviteCodeResult(vo)
        }, { view?.onError(it) })
    }

    /**
     * Shares the code as an image drawn from the code's view.
     */
    fun confirmCode(codeView: SuperTextView) {
        if (!isViewAttached) return
        activity.subscribeKeyed("shareInviteImage", repository.shareInviteImage(codeView, bonus), { view?.openIntent(it) }, { view?.onError(it) })
    }
}
