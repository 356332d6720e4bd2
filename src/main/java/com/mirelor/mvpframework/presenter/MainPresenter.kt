/*
 * Each action subscribes one repository or domain stream through activity.subscribeKeyed under its
 * own key and hands the result to the UpgradeView. The handshake, the upgrade check and the unread
 * count pass null as the error handler. Logout, account deletion and feedback report their errors
 * to onError. The upgrade is shown only when isNewer finds the offered version above the installed
 * versionName.
 */
package com.mirelor.mvpframework.presenter

import android.app.AlertDialog
import android.widget.EditText
import app.api.AccountRepository
import app.event.HandShakingEvent
import app.view.UpgradeView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.LogoutVO
import com.mirelor.init.PingMeApplication
import org.greenrobot.eventbus.EventBus
import recyclerbase.BasePresenter

/**
 * The main screen's account actions: handshake, refresh, upgrade check, unread badge, logout, account
 * deletion and feedback.
 */
class MainPresenter(activity: BaseActivity) : BasePresenter<UpgradeView>(activity) {
    private val repository = AccountRepository()

    /**
     * The handshake stores the server's config (products, flags) and the session's SIP account, which
     * calls are placed through; the screens that show it hear HandShakingEvent.
     */
    fun handshake() {
        activity.subscribeKeyed("handshake", repository.handshake(), { EventBus.getDefault().post(HandShakingEvent()) }, null)
    }

    fun refreshData() {
        activity.subscribeKeyed("upgrade", repository.getUpgradeInfo(), {
            if (isNewer(it.version)) view?.showUpgrade(it)
        }, null)
        activity.subscribeKeyed("unreadTotal", repository.getUnreadTotal(), { view?.showBadge(it) }, null)
    }

    fun logout() {
        activity.subscribeKeyed("logout", repository.logout(activity), { view?.showLogout(it) }, { view?.onError(it) })
    }

    fun deleteAccount() {
        activity.subscribeKeyed("deleteAccount", PingMeApplication.getInstance().domain.deleteAccount(), {
            // The local session ends first. The view then gets an empty LogoutVO, because this
            // stream's result is not used.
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
                // The typed text is read when the send button is pressed, and a successful send
                // does nothing further.
                activity.subscribeKeyed("addFeedback", PingMeApplication.getInstance().domain.addFeedback(input.text.toString()), { }, { view?.onError(it) })
            }
            .create().show()
    }

    /**
     * Whether [version] (numbers separated by dots) is above the installed version.
     */
    private fun isNewer(version: String): Boolean {
        // A missing versionName becomes "", which splits into a single part that counts as 0.
        val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
        val offered = version.split(".").map { it.toIntOrNull() ?: 0 }
        val current = installed.split(".").map { it.toIntOrNull() ?: 0 }
        // Parts are compared from left to right, and a missing or non-numeric part counts as 0.
        // For example, offered "2.10" against installed "2.9.5" gives 2-2=0, then 10-9=1 > 0, so
        // the offer is newer. Equal versions such as "1.0" and "1" end the loop and return false.
        for (i in 0 until maxOf(offered.size, current.size)) {
            val difference = offered.getOrElse(i) { 0 } - current.getOrElse(i) { 0 }
            if (difference != 0) return difference > 0
        }
        return false
    }
}
