package com.mirelor.service

import android.app.NotificationManager
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.AppHost
import com.mirelor.R
import com.mirelor.been.Custom
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.AppInCallActivity
import com.mirelor.ui.activity.ChatRoomActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.utils.FormatUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A pushed SMS lands in its conversation with a notification, or in its room when that is open; a pushed call opens the call screen; pushes are handled once; stale calls are dropped. */
@RunWith(RobolectricTestRunner::class)
class PushRulesTest {
    private fun utc(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    private fun sms(id: String) = Custom(messageId = id, type = "notification", msgType = "sms", smsId = "101",
        fromTelCode = "1", fromPhone = "2025550101", fromNumber = "12025550101",
        toTelCode = "1", toPhone = "2025550102", toNumber = "12025550102",
        time = utc(System.currentTimeMillis()), text = "hello $id")

    private fun roomSize(c: Custom) = PingMeApplication.instance.messageDaoManager
        .loadMessages(c.fromTelCode + c.fromPhone + "_SMS_" + c.toTelCode + c.toPhone, -1, true).count { it.content == c.text }

    @Test
    fun pushedSmsIsSavedShownAndNotifiedOnce() {
        AppHost.startServer()
        val push = sms("m1")
        UMessageService.handlePushData(push, "test")
        UMessageService.handlePushData(push, "test")   // the same messageId again is ignored
        AppHost.runUntil { roomSize(push) > 0 }
        assertEquals(1, roomSize(push))
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertTrue(shadowOf(nm).allNotifications.isNotEmpty())
    }

    @Test
    fun smsPushedIntoTheOpenRoomShowsThere() {
        AppHost.startServer(); AppHost.grantStartPermissions()
        AppHost.launch(MainActivity::class.java)
        val push = sms("m2")
        val room = Robolectric.buildActivity(ChatRoomActivity::class.java, ChatRoomActivity.newIntent(push.fromPhone, push.fromTelCode,
            push.fromNumber, push.toPhone, push.toTelCode, push.toNumber, false, false)).setup().get()
        UMessageService.handlePushData(push, "test")
        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { AppHost.texts(list).contains(push.text) }
        assertTrue(AppHost.texts(list).contains(push.text))
    }

    @Test
    fun pushedCallOpensTheCallScreen() {
        AppHost.startServer(); AppHost.grantStartPermissions()
        AppHost.launch(MainActivity::class.java)
        UMessageService.handlePushData(Custom(messageId = "c1", type = "callMelteRex", action = "call", callId = "call1",
            callerTelCode = "1", callerNumber = "2025550101", destTelCode = "1", destNumber = "2025550102",
            time = utc(System.currentTimeMillis())), "test")
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AppInCallActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun callPushesExpireAfterFiveMinutes() {
        assertFalse(UMessageService.isExpired(utc(System.currentTimeMillis() - 60_000)))
        assertTrue(UMessageService.isExpired(utc(System.currentTimeMillis() - 301_000)))
    }

    @Test
    fun blankMessageIdIsDropped() {
        val push = sms("").apply { messageId = "" }
        UMessageService.handlePushData(push, "test")
        AppHost.runUntil(500) { false }
        assertEquals(0, roomSize(push))
    }
}
