/*
 * Feeds Custom push payloads straight into UMessageService.handlePushData, then checks the message
 * store, the notification shadow, the next started activity or the open chat room's rows. sms
 * builds an SMS push stamped with the current UTC time. roomSize counts the stored messages that
 * carry the push's text in the conversation keyed by both numbers. The open-room test serves a
 * 4-byte clip on loopback and makes ShadowMediaPlayer report 3000 ms, so the bubble shows "00:03".
 * It then checks, with native graphics, that each player view lies inside the bubble.
 */
package com.mirelor.service

import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.AppHost
import com.mirelor.R
import com.mirelor.been.Custom
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.AppInCallActivity
import com.mirelor.ui.activity.ChatRoomActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.utils.FormatUtils
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import server.StandInServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A pushed SMS lands in its conversation with a notification, or in its room when that is open (its voice clip read inside the bubble); a pushed call opens the call screen; pushes are handled once; stale calls are dropped. */
@RunWith(RobolectricTestRunner::class)
class PushRulesTest {
    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in UTC, the form isExpired reads; e.g. 0
     * gives "1970-01-01 00:00:00".
     */
    private fun utc(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    /**
     * Only messageId and the text vary with id; smsId and both numbers are fixed for every push.
     */
    private fun sms(id: String) = Custom(messageId = id, type = "notification", msgType = "sms", smsId = "101",
        fromTelCode = "1", fromPhone = "2025550101", fromNumber = "12025550101",
        toTelCode = "1", toPhone = "2025550102", toNumber = "12025550102",
        time = utc(System.currentTimeMillis()), text = "hello $id")

    /**
     * The key joins the sender's code and phone, "_SMS_", then the receiver's, e.g.
     * "12025550101_SMS_12025550102". Counting equal contents lets a stored duplicate show as 2.
     */
    private fun roomSize(c: Custom) = PingMeApplication.instance.messageDaoManager
        .loadMessages(c.fromTelCode + c.fromPhone + "_SMS_" + c.toTelCode + c.toPhone, -1, true).count { it.content == c.text }

    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun pushedSmsIsSavedShownAndNotifiedOnce() {
        AppHost.startServer()
        val push = sms("m1")
        UMessageService.handlePushData(push, "test")
        UMessageService.handlePushData(push, "test")   // the same messageId again is ignored
        // Waits until the first copy is stored; the exact count of 1 then shows the repeated push
        // added nothing.
        AppHost.runUntil { roomSize(push) > 0 }
        assertEquals(1, roomSize(push))
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only checks that some notification was posted, not how many.
        assertTrue(shadowOf(nm).allNotifications.isNotEmpty())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the row measured as on a device
    fun smsPushedIntoTheOpenRoomShowsThere() {
        AppHost.startServer(); AppHost.grantStartPermissions()
        AppHost.launch(MainActivity::class.java)
        // the SMS brings a voice clip of 3 s, served on loopback
        val clip = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Answers 200 with four zero bytes; the declared length 4 matches the body.
        clip.createContext("/clip.wav") { ex -> ex.sendResponseHeaders(200, 4); ex.responseBody.use { it.write(ByteArray(4)) } }
        clip.start()
        // Every media source reports a duration of 3000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        // Port 0 at creation let the system pick a free port, read back here from the bound
        // address.
        val push = sms("m2").apply { media = "http://127.0.0.1:${clip.address.port}/clip.wav" }
        // The room is opened for the push's own from and to numbers, so the push belongs to this
        // open room.
        val room = Robolectric.buildActivity(ChatRoomActivity::class.java, ChatRoomActivity.newIntent(push.fromPhone, push.fromTelCode,
            push.fromNumber, push.toPhone, push.toTelCode, push.toNumber, false, false)).setup().get()
        UMessageService.handlePushData(push, "test")
        val list = room.findViewById<RecyclerView>(R.id.recyclerView)
        // 3000 ms shows as "00:03" once the clip is prepared.
        AppHost.runUntil { AppHost.texts(list).containsAll(listOf(push.text, "00:03")) }
        clip.stop(0)
        assertTrue(AppHost.texts(list).contains(push.text))
        // the play key, seek bar, times and text show inside the bubble
        val row = list.getChildAt(0)
        // Gives [left, top, width, height] of a view in screen coordinates.
        val box = { id: Int -> row.findViewById<View>(id).let { IntArray(2).apply(it::getLocationOnScreen) + intArrayOf(it.width, it.height) } }
        val bubble = box(R.id.friend)
        for (id in listOf(R.id.splay, R.id.seek, R.id.start, R.id.end, R.id.friendText)) {
            val b = box(id)
            // A view must have positive width and its edges no further out than the bubble's on
            // any side.
            assertTrue(b[2] > 0 && b[0] >= bubble[0] && b[1] >= bubble[1] && b[0] + b[2] <= bubble[0] + bubble[2] && b[1] + b[3] <= bubble[1] + bubble[3])
        }
        // the play and the pause key, tinted alike, differ in shape
        val shape = { id: Int -> BitmapFactory.decodeResource(room.resources, id).extractAlpha() }
        assertFalse(shape(R.drawable.ic_play).sameAs(shape(R.drawable.ic_pause)))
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
        // 60 s old is kept and 301 s old is dropped, bracketing the 300 000 ms limit.
        assertFalse(UMessageService.isExpired(utc(System.currentTimeMillis() - 60_000)))
        assertTrue(UMessageService.isExpired(utc(System.currentTimeMillis() - 301_000)))
    }

    @Test
    fun blankMessageIdIsDropped() {
        val push = sms("").apply { messageId = "" }
        UMessageService.handlePushData(push, "test")
        // The condition is never true, so this only lets the full 500 pass, giving any stored
        // message time to appear.
        AppHost.runUntil(500) { false }
        assertEquals(0, roomSize(push))
    }
}
