package com.mirelor.ui.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.mirelor.AppHost
import com.mirelor.R
import com.mirelor.SignedInUser
import com.mirelor.been.AccountInfo
import com.mirelor.been.SmsVO
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.CheckHistoryListActivity
import com.mirelor.ui.activity.ContactListActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.SendMessageActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.time.Duration

/**
 * The conversation list (main tab 1): texts from two numbers make two conversations, found by
 * number and by text, and the tab shows again and again, and an SMS written to a number shows its
 * code; a conversation deleted from its long-press menu is gone from the list and the server; a free
 * message is written to a contact and stays one free conversation after the sync; a text in the SMS
 * history is answered to its sender.
 */
@RunWith(RobolectricTestRunner::class)
class SmsListTest {
    @After fun tearDown() = StandInServer.stop()

    private fun smsTab(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<SmsFragment>().first()

    /** The signed-in user's texts from two numbers, shown on the conversation tab once its page has slid in. */
    private fun twoConversations(): MainActivity {
        AppHost.startServer(); AppHost.grantStartPermissions()
        val main = AppHost.launch(MainActivity::class.java)
        SignedInUser.setUp(1)
        val own = PingMeApplication.mApp.cacheDaoManager.handShaking.melteRexList[0]
        StandInServer.deliverSms("12025550199", own, "hello list")
        StandInServer.deliverSms("12025550198", own, "other text")
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        val list = smsTab(main).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val pager = main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
        AppHost.runUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); pager.computeScroll(); pager.scrollX == pager.width && AppHost.texts(list).containsAll(listOf("hello list", "other text")) }
        return main
    }

    @Test
    fun textsFromTwoNumbersMakeTwoConversations() {
        val main = twoConversations()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        val sms = smsTab(main)
        val list = sms.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, list.adapter!!.itemCount)
        // search by number and by text (the box waits 100 ms after the last edit)
        val search = sms.requireView().findViewById<EditText>(R.id.search)
        for ((q, shown) in listOf("2025550198" to "other text", "hello" to "hello list")) {
            search.setText(q)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
            val found = { AppHost.texts(list).filter { it == "hello list" || it == "other text" } }
            AppHost.runUntil { found() == listOf(shown) }
            assertEquals(listOf(shown), found())
        }
        search.setText("")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        AppHost.runUntil { list.adapter!!.itemCount == 2 }
        // the tab shown again and again
        repeat(2) { tabs.getTabAt(0)!!.select(); AppHost.runUntil(300) { false }; tabs.getTabAt(1)!!.select(); AppHost.runUntil(300) { false } }
        assertEquals(1, main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem)
        // a loaded list is merged on the io thread and reaches the rows only on the main thread
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        sms.showSmsList(listOf(SmsVO(smsId = "9", date = "2099-01-01 00:00:00", fromTelCode = "1", fromPhone = "2025550197", text = "third text")), false)
        io.triggerActions()
        RxJavaPlugins.reset()
        assertEquals(2, list.adapter!!.itemCount)
        AppHost.runUntil { list.adapter!!.itemCount == 3 }
        assertEquals(3, list.adapter!!.itemCount)
        // an SMS from the composer: the own number's tel code on its country key and before the number in its row
        sms.requireView().findViewById<View>(R.id.newSms).performClick()
        val send = AppHost.follow(main, SendMessageActivity::class.java)
        AppHost.runUntil { send.findViewById<TextView>(R.id.telCode).text.toString() == "+1" }
        send.findViewById<EditText>(R.id.edit).setText("3105550142")
        send.findViewById<EditText>(R.id.text).setText("sms hello")
        send.findViewById<View>(R.id.sendMessage).performClick()
        AppHost.runUntil { StandInServer.messagesTo("13105550142").isNotEmpty() }
        send.finish(); tabs.getTabAt(0)!!.select(); tabs.getTabAt(1)!!.select()
        AppHost.runUntil { AppHost.texts(list).contains("sms hello") }
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).contains("(+1) 3105550142"))
    }

    @Test
    fun aDeletedConversationIsGoneAndStaysGone() {
        val main = twoConversations()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        val list = smsTab(main).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "hello list" in AppHost.texts(it) }
        AppHost.longPress(row.findViewById(R.id.face))
        // the menu's words show whole in its window
        val menu = ShadowDialog.getLatestDialog()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val delete = AppHost.find(menu.window!!.decorView, "Delete")!!
        val shown = Rect()
        assertTrue(delete.getGlobalVisibleRect(shown) && shown.width() == delete.width && shown.height() == delete.height)
        // Delete, then Delete in its question
        repeat(2) { AppHost.clickInDialog("Delete") }
        AppHost.runUntil { "hello list" !in AppHost.texts(list) }
        assertEquals(listOf("other text"), AppHost.texts(list).filter { it == "hello list" || it == "other text" })
        // its texts are gone from the server too, so a full sync brings it back no more
        val chats = PingMeApplication.mApp.domain.getChatList(4).blockingFirst().chatList.map { it.text }
        assertTrue(chats.toString(), "other text" in chats && "hello list" !in chats)
        tabs.getTabAt(0)!!.select(); tabs.getTabAt(1)!!.select()
        AppHost.runUntil(2000) { "hello list" in AppHost.texts(list) }
        assertEquals(listOf("other text"), AppHost.texts(list).filter { it == "hello list" || it == "other text" })
    }

    @Test
    fun aTextInTheSmsHistoryIsAnsweredToItsSender() {
        val main = twoConversations()
        CheckHistoryListActivity.launch(main, CheckHistoryListActivity.Type.Sms)
        val history = AppHost.follow(main, CheckHistoryListActivity::class.java)
        val rows = history.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { AppHost.texts(rows).any { it.contains("hello list") } }
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { AppHost.texts(it).any { t -> t.contains("hello list") } }
        AppHost.longPress(row.findViewById(R.id.holder))
        repeat(2) { AppHost.clickInDialog("Add contact") }  // the menu's row, then its question
        val send = AppHost.follow(history, SendMessageActivity::class.java)
        assertEquals("12025550199", send.findViewById<EditText>(R.id.edit).text.toString())
        send.findViewById<EditText>(R.id.text).setText("answer")
        send.findViewById<View>(R.id.sendMessage).performClick()
        AppHost.runUntil { StandInServer.messagesTo("12025550199").isNotEmpty() }
        assertEquals(listOf("answer"), StandInServer.messagesTo("12025550199"))
    }

    @Test
    fun aFreeMessageIsWrittenToAContactAndShown() {
        AppHost.startServer(); AppHost.grantStartPermissions()
        val main = AppHost.launch(MainActivity::class.java)
        SignedInUser.setUp(1)
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        smsTab(main).requireView().findViewById<View>(R.id.newFree).performClick()
        val send = AppHost.follow(main, SendMessageActivity::class.java)
        send.findViewById<View>(R.id.contactHolder).performClick()
        val pick = AppHost.follow(send, ContactListActivity::class.java)
        assertTrue(pick.supportFragmentManager.findFragmentById(R.id.content) is ContactsFragment)
        // the contact the list hands back (AccountSelectListener's answer)
        shadowOf(send).receiveResult(Intent(send, ContactListActivity::class.java), 262,
            Intent().putExtra("&SELECT_NUMBER\$", AccountInfo("+12135550037", "1")))

        send.findViewById<EditText>(R.id.text).setText("free hello")
        send.findViewById<View>(R.id.sendMessage).performClick()
        val messages = send.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { StandInServer.messagesTo("12135550037").isNotEmpty() && AppHost.texts(messages).contains("free hello") }
        assertEquals(listOf("free hello"), StandInServer.messagesTo("12135550037"))
        assertTrue(AppHost.texts(messages).contains("free hello"))
        // back on the list, its sync leaves the free conversation one row, read, not an SMS copy
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(0)!!.select(); tabs.getTabAt(1)!!.select()
        val list = smsTab(main).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil(3000) { AppHost.texts(list).count { it == "free hello" } > 1 }
        assertEquals(1, AppHost.texts(list).count { it == "free hello" })
        assertTrue(list.findViewById<TextView>(R.id.freeTag).let { it.isShown && it.text.toString() == "Free" })
        assertEquals(listOf(true to 0), PingMeApplication.mApp.messageDaoManager.searchSms("").map { it.isFree to it.newMessageCount })
    }
}
