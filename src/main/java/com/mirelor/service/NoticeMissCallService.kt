/*
 * Brings a call screen or the home page to the front when the app is not already showing a call.
 * It first checks whether either call activity is the top activity. If neither is, it picks a
 * target in a fixed order: the running InCallActivity, then the running AppInCallActivity, then
 * the home page. It starts that screen and stops itself. START_NOT_STICKY means the system does
 * not recreate the service after killing it.
 */
package com.mirelor.service

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.blankj.utilcode.util.LogUtils
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.AppInCallActivity
import com.mirelor.ui.activity.InCallActivity
import com.mirelor.utils.AppUtils

class NoticeMissCallService : Service() {

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Nothing is launched when either call screen is already on top; that branch only logs.
        if (!AppUtils.isTopActivity(InCallActivity::class.java.simpleName)
            && !AppUtils.isTopActivity(AppInCallActivity::class.java.simpleName)
        ) {
            // Neither call screen is on top: bring the running call screen or the home page to the front
            val i: Intent
            // InCallActivity is checked before AppInCallActivity, so if both are running, the
            // InCall screen is the one brought forward.
            if (AppUtils.isActivityRunning(InCallActivity::class.java)) {
                LogUtils.t("InCallActivity")
                // The intent names an action rather than a class. setPackage below limits
                // resolution to this app's own package.
                i = Intent("com.mirelor.ui.activity.InCall")
                i.addCategory(Intent.CATEGORY_DEFAULT)
                // NEW_TASK is needed because the activity is started from a Service context rather
                // than an activity. SINGLE_TOP reuses the existing instance when it is already at
                // the top of its task.
                i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                i.setPackage(PingMeApplication.mApp.packageName)
            } else if (AppUtils.isActivityRunning(AppInCallActivity::class.java)) {
                LogUtils.t("AppInCallActivity")
                i = Intent(PingMeApplication.mApp, AppInCallActivity::class.java)
                i.addCategory(Intent.CATEGORY_DEFAULT)
                i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                i.setPackage(PingMeApplication.mApp.packageName)
            } else {
                LogUtils.t("MainActivity")
                i = Intent("com.mirelor.ui.activity.HomePage")
                val bundle = Bundle()
                // The home page receives keypadPageTag = true in its extras.
                bundle.putBoolean("keyPadPageTag", true)
                i.putExtras(bundle)
                i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                i.setPackage(PingMeApplication.mApp.packageName)
            }
            startActivity(i)
            stopSelf()
        } else {
            LogUtils.t("Foreground")
        }

        return START_NOT_STICKY
    }
}
