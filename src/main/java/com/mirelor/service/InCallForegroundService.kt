/*
 * Keeps a foreground notification up while a call is in progress. Each start command builds a
 * notification whose tap opens the in-call activity by action inside this package, then hands it
 * to NotificationHelper2 to go foreground. onDestroy removes that state again. The service cannot
 * be bound.
 */
package com.mirelor.service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.coorchice.library.utils.LogUtils
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.NotificationHelper2

/**
 * 用于 InCall 前台服务。
 */
class InCallForegroundService : Service() {

    companion object {}

    /**
     * Binding always throws UnsupportedOperationException, so the service can only be started,
     * never bound.
     */
    override fun onBind(intent: Intent): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.i("onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i("onDestroy")
        //把前台也关了。
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        LogUtils.i("onStartCommand")

        // The optional "user_name" extra becomes the notification's name text, and a missing extra
        // gives "".
        val nmae: String? = intent.getStringExtra("user_name")
        var name = ""
        if (nmae != null) {
            name = nmae
        }

        val notificationIntent =
            Intent("com.mirelor.ui.activity.InCall")
        notificationIntent.addCategory("android.intent.category.DEFAULT")
        // NEW_TASK is needed because the activity is launched from outside an activity context,
        // and SINGLE_TOP reuses an in-call screen already on top instead of stacking another one.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        notificationIntent.setPackage(PingMeApplication.mApp.getPackageName())
        // FLAG_IMMUTABLE only exists from API 23 (M), so older devices use FLAG_UPDATE_CURRENT.
        val flagCompat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val pendingIntent =
            PendingIntent.getActivity(this, 0, notificationIntent, flagCompat)
        NotificationHelper2.startForegroundNotification(
            213124434,
            name, pendingIntent, this
        )
        // With START_NOT_STICKY, a service killed by the system is not recreated until something
        // starts it again.
        return START_NOT_STICKY
    }
}
