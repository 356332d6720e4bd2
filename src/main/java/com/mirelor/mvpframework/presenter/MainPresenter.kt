package com.mirelor.mvpframework.presenter

import android.app.AlertDialog
import android.widget.EditText
import app.api.AccountRepository
import app.view.UpgradeView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.LogoutVO
import com.mirelor.init.PingMeApplication
import recyclerbase.BasePresenter

/**
 * The main screen's account actions: refresh, upgrade check, unread badge, logout, account
 * deletion and feedback.
 */
class MainPresenter(activity: BaseActivity) : BasePresenter<UpgradeView>(activity) {
    private val repository = AccountRepository()

    fun refreshData() {
        activity.subscribeKeyed("upgrade", repository.getUpgradeInfo(), { view?.showUpgrade(it) }, null)
        activity.subscribeKeyed("unreadTotal", repository.getUnreadTotal(), { view?.showBadge(it) }, null)
    }

    fun logout() {
        activity.subscribeKeyed("logout", repository.logout(activity), { view?.showLogout(it) }, { view?.onError(it) })
    }

    fun deleteAccount() {
        activity.subscribeKeyed("deleteAccount", PingMeApplication.getInstance().domain.deleteAccount(), {
            activity.logout()
            view?.showLogout(LogoutVO())
        }, { view?.onError(it) })
    }

    fun openFeedback() {
        val input = EditText(activity)
        AlertDialog.Builder(activity)
            .setTitle(R.string.feedback)
            .setView(input)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.fragment_send) { dialog, _ ->
                dialog.dismiss()
                activity.subscribeKeyed("feedback", PingMeApplication.getInstance().domain.addFeedback(input.text.toString()), { }, { view?.onError(it) })
            }
            .create().show()
    }
}
