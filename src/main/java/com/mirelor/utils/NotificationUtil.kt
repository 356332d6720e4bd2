package com.mirelor.utils

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.mirelor.init.PingMeApplication
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's notification manager, builders on a channel, and the ids of the call notifications.
 */
object NotificationUtil {
    private val callIds = AtomicInteger(0)

    @JvmStatic
    fun getOrCreateManager(): NotificationManager =
        PingMeApplication.mApp.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @JvmStatic
    fun createBuilder(channelId: String): NotificationCompat.Builder =
        NotificationCompat.Builder(PingMeApplication.mApp, channelId)

    /** A new id for each call's notification. */
    @JvmStatic
    fun callCount(): Int = callIds.incrementAndGet()

    @JvmStatic
    fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
