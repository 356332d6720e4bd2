/*
 * Gives access to the system NotificationManager, builders for the app's channels, and a
 * per-process id counter. createNotificationChannels registers five channels: one silent at
 * default importance, and four high-importance ones that share configureChannel. The ids passed to
 * createBuilder must match the channel id strings registered there.
 */
package com.mirelor.utils

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import androidx.core.app.NotificationCompat
import com.mirelor.R

object NotificationHelper {
    /**
     * Reads the application context through ActivityThread each time it is accessed, so no Context
     * has to be passed in.
     */
    private val app: Context get() = android.app.ActivityThread.currentApplication()
    /**
     * In memory only: restarts at 0 with each process, so the first id handed out is 1.
     */
    private var calls = 0

    fun getOrCreateManager(): NotificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    fun getNotificationManager(): NotificationManager = getOrCreateManager()
    fun cancelNotification(id: Int) = getOrCreateManager().cancel(id)

    /** A builder on one of the channels below, with the app's small icon. */
    fun createBuilder(channelId: String): NotificationCompat.Builder =
        NotificationCompat.Builder(app, channelId).setSmallIcon(R.drawable.ic_launcher_small)

    /** A new id for each call's notification. */
    fun callCount(): Int = ++calls

    fun openAppSettings(activity: android.app.Activity) = AppUtils.openAppSettings(activity)

    /**
     * NotificationChannel exists only from API 26, and this method has no version check, so
     * callers must make it run only there.
     */
    fun createNotificationChannels(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val silentChannel = NotificationChannel(
            "silent",
            ResourceHelper.getString2(R.string.i000678),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        silentChannel.canBypassDnd()
        silentChannel.enableLights(true)
        // Null sound and attributes make this channel silent.
        silentChannel.setSound(null, null)

        val callInChannel = NotificationChannel(
            "ongoing",
            ResourceHelper.getString2(R.string.i000677),
            NotificationManager.IMPORTANCE_HIGH
        )
        callInChannel.configureChannel()


        val newMessageChannel = NotificationChannel(
            "New Message",
            ResourceHelper.getString2(R.string.i000681),
            NotificationManager.IMPORTANCE_HIGH
        )
        newMessageChannel.configureChannel()


        val incomeCallChannel = NotificationChannel(
            "Call in",
            ResourceHelper.getString2(R.string.i000679),
            NotificationManager.IMPORTANCE_HIGH
        )
        incomeCallChannel.configureChannel()


        val missCallChannel = NotificationChannel(
            "noticeMissCall",
            ResourceHelper.getString2(R.string.i000557),
            NotificationManager.IMPORTANCE_HIGH
        )
        missCallChannel.configureChannel()

        // The system keeps user-visible settings of a channel id that already exists, so edits
        // here may not reach existing installs.
        val channels = listOf(silentChannel, callInChannel, newMessageChannel, incomeCallChannel, missCallChannel)
        notificationManager.createNotificationChannels(channels)
    }

    @TargetApi(26)
    fun NotificationChannel.configureChannel() {
        // shared configuration for the high-importance channels
        canBypassDnd()
        enableLights(true)
        // Public visibility shows the full notification content on the lock screen.
        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        lightColor = Color.RED
        canShowBadge()
        enableVibration(true)
        audioAttributes
        group
        setBypassDnd(true)
        // Vibration patterns alternate off and on in milliseconds: wait 100, vibrate 100, wait
        // 200.
        vibrationPattern = longArrayOf(100, 100, 200)
        shouldShowLights()
    }
}
