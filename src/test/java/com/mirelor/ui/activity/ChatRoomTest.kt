package com.mirelor.ui.activity

import android.Manifest
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.AppHost
import com.mirelor.ContactJobsTest
import com.mirelor.R
import com.mirelor.SignedInUser
import com.mirelor.init.PingMeApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File

/**
 * The chat room: a typed message is sent, shows in the room on its bubble and reaches the other number,
 * and is deleted from its long-press menu; an MMS with a photo picked in the gallery is uploaded; a
 * blank message is not sent. The own number and the other are
 * two of the signed-in account's numbers, so the stand-in server keeps the message for both.
 */
@RunWith(RobolectricTestRunner::class)
class ChatRoomTest {
    @After fun tearDown() = StandInServer.stop()

    companion object {
        fun photo() = File(RuntimeEnvironment.getApplication().cacheDir, "p.png")
    }

    private lateinit var own: String
    private lateinit var other: String

    private fun openRoom(): ChatRoomActivity {
        AppHost.startServer(); AppHost.grantStartPermissions()
        AppHost.launch(MainActivity::class.java)
        SignedInUser.setUp(2)
        val numbers = PingMeApplication.mApp.cacheDaoManager.handShaking.melteRexList
        own = numbers[0]; other = numbers.getOrElse(1) { numbers[0] }
        val intent = ChatRoomActivity.newIntent(other, "", other, own, "", own, false, false)
        return Robolectric.buildActivity(ChatRoomActivity::class.java, intent).setup().get()
    }

    private fun send(a: ChatRoomActivity, text: String) {
        a.findViewById<EditText>(R.id.text).setText(text)
        a.findViewById<android.view.View>(R.id.sendMessage).performClick()
    }

    @Test
    fun typedMessageIsSentAndShownInTheRoom() {
        val a = openRoom()
        send(a, "hi there")
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { StandInServer.messagesTo(other).contains("hi there") && list.adapter!!.itemCount > 0 }
        assertTrue(StandInServer.messagesTo(other).contains("hi there"))
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("", a.findViewById<EditText>(R.id.text).text.toString())
        // the own text is drawn on its bubble, and a text row has no voice player
        val row = list.getChildAt(0)
        val bubble = row.findViewById<View>(R.id.myself).let { IntArray(2).apply(it::getLocationOnScreen) + intArrayOf(it.width, it.height) }
        val text = row.findViewById<TextView>(R.id.myselfText).let { IntArray(2).apply(it::getLocationOnScreen) + intArrayOf(it.width, it.height) }
        assertTrue(text[0] >= bubble[0] && text[1] >= bubble[1] && text[0] + text[2] <= bubble[0] + bubble[2] && text[1] + text[3] <= bubble[1] + bubble[3])
        assertEquals(null, row.findViewById<View>(R.id.seek))
        // Delete on the bubble's long-press menu takes the text off the room and the server
        AppHost.longPress(row.findViewById(R.id.myself))
        AppHost.clickInDialog("Delete")
        AppHost.runUntil { list.adapter!!.itemCount == 0 && PingMeApplication.mApp.domain.getChatList(4).blockingFirst().chatList.isEmpty() }
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(emptyList<Any>(), PingMeApplication.mApp.domain.getChatList(4).blockingFirst().chatList)
    }

    @Test
    fun blankMessageIsNotSent() {
        val a = openRoom()
        send(a, "   ")
        AppHost.runUntil(1000) { false }
        assertEquals(0, StandInServer.messagesTo(other).size)
        assertEquals(0, a.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    /** The device's gallery: one photo. */
    class DeviceGallery : ContactJobsTest.DeviceContacts(listOf(arrayOf(photo().path, "1", "64", "image/png", "1280", "960")))

    @Test
    fun photoIsTickedInTheGalleryAndSentAsMms() {
        val a = openRoom()
        photo().writeBytes(ByteArray(64) { it.toByte() })
        Robolectric.setupContentProvider(DeviceGallery::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        a.findViewById<View>(R.id.selectPhoto).performClick()
        val gallery = AppHost.follow(a, SelectPhotoActivity::class.java)
        val grid = gallery.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { grid.childCount > 0 }
        // the photo fills its square tile and the tick shows over it
        val tile = grid.getChildAt(0)
        val tick = tile.findViewById<View>(R.id.checkbox)
        assertEquals(tile.height, tile.findViewById<View>(R.id.image).height)
        assertTrue(tick.isShown && tick.height > 0 && tick.bottom <= tile.height)
        tick.performClick()
        gallery.findViewById<View>(R.id.send).performClick()
        shadowOf(a).receiveResult(gallery.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        var service: Intent? = null
        AppHost.runUntil {
            service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
            service?.component?.className == com.mirelor.service.SendImageService::class.java.name
        }
        Robolectric.buildService(com.mirelor.service.SendImageService::class.java, service).create().startCommand(0, 1)
        AppHost.runUntil { StandInServer.messagesTo(other).isNotEmpty() }
        assertEquals(1, StandInServer.messagesTo(other).size)
    }
}
