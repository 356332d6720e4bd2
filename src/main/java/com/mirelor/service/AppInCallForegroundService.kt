/*
 * A started service that, on each start command, builds an intent to the in-call activity and
 * wraps it in a PendingIntent. It then shows that intent as a foreground notification labeled with
 * the user name from the intent. onDestroy takes the service out of the foreground and removes
 * that notification.
 */
package com.mirelor.service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.coorchice.library.utils.LogUtils
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.AppInCallActivity
import com.mirelor.utils.NotificationHelper2

/**
 * Keeps an in-call notification in the foreground that opens the in-call screen.
 */
class AppInCallForegroundService : Service() {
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
        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        LogUtils.i("onStartCommand")
        // If the "user_name" extra is missing, an empty label is used.
        val userName = intent.getStringExtra("user_name") ?: ""
        // Reading mApp throws if the application's onCreate did not run its setup in this process.
        val application = PingMeApplication.mApp
        // init PendingIntent
        val callInIntent = Intent(application, AppInCallActivity::class.java)
        callInIntent.addCategory(Intent.CATEGORY_DEFAULT)
        // NEW_TASK is needed because a service has no task to start an activity in; SINGLE_TOP
        // reuses the activity when it is already on top.
        callInIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        callInIntent.setPackage(application.packageName)
        // For example, SDK 22 gets FLAG_UPDATE_CURRENT and SDK 31 gets FLAG_IMMUTABLE, which meets
        // the mutability flag requirement from API 31.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val pendingIntent = PendingIntent.getActivity(this, 0, callInIntent, flag)
        NotificationHelper2.startForegroundNotification(213124434, userName, pendingIntent, this)
        // The system does not recreate the service on its own after killing it.
        return START_NOT_STICKY
    }

    companion object
}
