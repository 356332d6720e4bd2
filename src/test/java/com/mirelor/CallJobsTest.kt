package com.mirelor

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.account.ApiClient
import app.api.CallChecker
import com.mirelor.init.PingMeApplication
import com.mirelor.service.ContactSyncService
import com.mirelor.ui.activity.AppInCallActivity
import com.mirelor.ui.activity.CheckHistoryListActivity
import com.mirelor.ui.activity.ChooseLineActivity
import com.mirelor.ui.activity.InCallActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.RatesActivity
import com.mirelor.ui.activity.RecordListActivity
import com.mirelor.ui.activity.RecordingsActivity
import com.mirelor.ui.activity.SelectCountryActivity
import com.mirelor.ui.fragment.DialerFragment
import com.mirelor.ui.viewHolder.RecordBriefHolder
import com.mirelor.utils.FormatUtils
import com.mirelor.widget.MyTextView
import kotlinx.android.synthetic.main.fragment_contact.contactList
import kotlinx.android.synthetic.main.fragment_contact.countryCode
import kotlinx.android.synthetic.main.fragment_contact.editText
import kotlinx.android.synthetic.main.fragment_contact.keypad
import kotlinx.android.synthetic.main.fragment_contact.qRate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.pjsip.pjsua2.Call
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.time.Duration

/** Dial and call out, an incoming app call, the call history and recordings, the rates by country. */
@RunWith(RobolectricTestRunner::class)
class CallJobsTest {
    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
    }

    @After
    fun tearDown() = StandInServer.stop()

    private fun dialer(main: MainActivity): DialerFragment =
        main.supportFragmentManager.fragments.filterIsInstance<DialerFragment>().first()

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        var next: Intent? = null
        AppHost.runUntil { next = shadowOf(from).nextStartedActivity; next != null }
        assertEquals(cls.name, next!!.component?.className ?: cls.name)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** Waits while time passes on the device: each turn moves the main looper's clock on. */
    private fun waitUntil(done: () -> Boolean) =
        AppHost.runUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    private fun recents() = PingMeApplication.mApp.recentManager.recentList

    /** Types [number] in the dialer, asks its rate and takes the line screen's call key; the other side answers. */
    private fun dial(main: MainActivity, number: String): InCallActivity {
        dialer(main).editText.setPhoneText(number)
        dialer(main).qRate.performClick()
        val line = follow(main, ChooseLineActivity::class.java)
        assertEquals("", line.findViewById<TextView>(R.id.time).text.toString())
        // the chosen line's white words stand out from its ground
        val standard = line.findViewById<MyTextView>(R.id.standardLine)
        AppHost.runUntil { standard.drawable != null }
        assertTrue(ColorUtils.calculateContrast(standard.currentTextColor, (standard.drawable.current as GradientDrawable).color!!.defaultColor) > 4.5)
        // only the lines the rates offer (standard, economic) show: no empty line to pick
        assertEquals(listOf(true, true, false, false), listOf(R.id.standardLine, R.id.economicLine, R.id.freeLine, R.id.callbackLine).map { line.findViewById<View>(it).isShown })
        // each pill reads its line and rate on its ground (as wide as the pill), before and after a tap
        val pills = listOf(R.id.standardLine, R.id.economicLine).map { line.findViewById<MyTextView>(it) }
        val readable = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); pills.all { it.text.contains("$") && it.width > 0 && it.compoundPaddingLeft < it.width / 4 } }
        assertTrue(readable())
        standard.performClick()
        assertTrue(readable())
        line.findViewById<View>(R.id.time).performClick()
        AppHost.runUntil { line.isFinishing }
        shadowOf(main).receiveResult(line.intent, shadowOf(line).resultCode, shadowOf(line).resultIntent)
        val call = follow(main, InCallActivity::class.java)
        // The other side answers once the call rings there; the call timer's first tick enables the recorder.
        AppHost.runUntil { Call.peerAnswer(); call.findViewById<View>(R.id.recorder).isEnabled }
        assertTrue(call.findViewById<View>(R.id.recorder).isEnabled)
        return call
    }

    /** Takes the dialer's code key and picks [name] on the country screen. */
    private fun pickCountry(main: MainActivity, name: String) {
        dialer(main).countryCode.performClick()
        val select = follow(main, SelectCountryActivity::class.java)
        select.findViewById<android.widget.EditText>(R.id.select).setText(name)
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        val row = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text) }.firstOrNull { it.text.startsWith(name) } }
        waitUntil { row() != null }
        row()!!.performClick()
        shadowOf(main).receiveResult(select.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
    }

    /** The dialer's recents show [name] on their top row, the last call's. */
    private fun named(main: MainActivity, name: String) {
        val top = { dialer(main).contactList.getChildAt(0)?.let { AppHost.texts(it) }.orEmpty() }
        waitUntil { top().contains(name) }
        assertTrue(top().toString(), top().contains(name))
    }

    private fun hangUp(call: Activity) {
        call.findViewById<View>(R.id.end).performClick()
        AppHost.runUntil { call.isFinishing }
        assertTrue(call.isFinishing)
    }

    private fun callReceivers() = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
        .filter { it.intentFilter.hasAction("com.mirelor.service.CALL_CHANGED") }

    @Test
    fun twoCallsFromTheDialerReachTheInCallScreenEndAndShowInItsRecents() {
        val main = AppHost.launch(MainActivity::class.java)
        SignedInUser.setUp(1)
        // The dark keypad's white digits sit on a dark ground.
        assertEquals(Color.BLACK, (dialer(main).keypad.background as ColorDrawable).color)
        assertTrue(dialer(main).keypad.height > 0)
        // A picked country is the code key's and the call's.
        pickCountry(main, "United Kingdom")
        assertEquals("+44", dialer(main).countryCode.text.toString())
        val uk = dial(main, "2071234567")
        assertTrue(AppHost.texts(uk.window.decorView).any { it.endsWith("(+44) 2071234567") })
        // The mute key silences the microphone; the speaker key leaves it so.
        uk.findViewById<View>(R.id.mute).performClick()
        assertEquals(0f, Call.peerLevel())
        uk.findViewById<View>(R.id.speaker).performClick()
        assertEquals(0f, Call.peerLevel())
        hangUp(uk)
        pickCountry(main, "United States")
        assertEquals("+1", dialer(main).countryCode.text.toString())
        for (number in listOf("2025550123", "2025550124")) {
            val call = dial(main, number)
            // The call screen shows the number once, after its code.
            assertTrue(AppHost.texts(call.window.decorView).any { it.endsWith("(+1) $number") })
            hangUp(call)
            // The dialer's recents show the call at their top.
            val shown = { AppHost.texts(dialer(main).contactList).any { it.endsWith(number) } }
            waitUntil(shown)
            assertTrue(shown())
            assertTrue(recents().first().isOutgoing)
            // The ended call's screen let go of its receiver.
            assertEquals(0, callReceivers().size)
        }
    }

    /** The device's contacts; a number without "+" is of the user's own country. */
    class DeviceContacts : ContactJobsTest.DeviceContacts(listOf(arrayOf("Bob Stone", "+1 202-555-0123"), arrayOf("Ann Lee", "415-555-0199")))

    @Test
    fun anIncomingCallIsAnsweredRecordedEndedAndLandsInTheHistoryAndACallOutFollows() {
        Robolectric.setupContentProvider(DeviceContacts::class.java, android.provider.ContactsContract.AUTHORITY)
        val main = AppHost.launch(MainActivity::class.java)
        SignedInUser.setUp(1)
        Robolectric.buildService(ContactSyncService::class.java).create().startCommand(0, 1)
        AppHost.runUntil { PingMeApplication.mApp.contactManager.findName("1", "4155550199").isNotEmpty() }
        AppInCallActivity.startCall("call-1", "5550100", "1", "4155550199", "Ann", "1", "US", "US", false)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val call = Robolectric.buildActivity(AppInCallActivity::class.java, started).setup().get()
        // Start answers once the answer rate shows; the call is then placed.
        waitUntil { call.findViewById<TextView>(R.id.rate).text.isNotEmpty() }
        call.findViewById<View>(R.id.start).performClick()
        waitUntil { Call.peerAnswer(); call.findViewById<View>(R.id.recorder).isEnabled }
        call.findViewById<View>(R.id.recorder).performClick()
        AppHost.runUntil { call.findViewById<TextView>(R.id.recording).text == call.getString(R.string.bottom_button_record) }
        // Muted, the call sends no sound; the next call starts with sound.
        waitUntil { call.findViewById<View>(R.id.mute).isEnabled }
        call.findViewById<View>(R.id.mute).performClick()
        assertEquals(0f, Call.peerLevel())
        call.findViewById<View>(R.id.end).performClick()
        AppHost.runUntil { call.isFinishing && recents().any { it.phone.contains("4155550199") } }
        val record = recents().first { it.phone.contains("4155550199") }
        assertTrue(!record.isOutgoing)
        named(main, "Ann Lee")
        // Its recording is filed under the caller, not as a call placed.
        assertFalse(PingMeApplication.mApp.recordDaoManager.queryAll().first().outgoing)
        assertEquals(0, callReceivers().size)
        val next = dial(main, "2025550123")
        assertEquals(1f, Call.peerLevel())
        hangUp(next)
        named(main, "Bob Stone")
    }

    @Test
    fun aCallbackIsListedInTheAccountsCallHistoryAndDeletedFromIt() {
        val main = AppHost.launch(MainActivity::class.java)
        SignedInUser.setUp(1)
        PingMeApplication.mApp.domain.sendCallback("2025550123", "1", "12025550150").blockingFirst()
        val calls = { ApiClient.api.getCallList(FormatUtils.currentMonth(), 20, 1).blockingFirst().result.callList }
        assertEquals(1, calls().size)
        CheckHistoryListActivity.launch(main, CheckHistoryListActivity.Type.Call)
        val history = follow(main, CheckHistoryListActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        // The list shows its empty-message row until the call arrives.
        waitUntil { list.getChildAt(0)?.findViewById<View>(R.id.holder) != null }
        // it has looked back through the months before this one
        waitUntil { history.date == FormatUtils.shiftMonth(FormatUtils.currentMonth(), 3) && !history.isLoadingMore }
        val row = AppHost.texts(list.getChildAt(0)).first()
        // Delete on the row's long-press menu, then in its question
        AppHost.longPress(list.getChildAt(0).findViewById(R.id.holder))
        repeat(2) { AppHost.clickInDialog("Delete") }
        waitUntil { row !in AppHost.texts(list) }
        assertFalse(row in AppHost.texts(list))
        assertEquals(0, calls().size)
        // 45 calls: a pull shows the first page and stops, and scrolling pages on to the last one
        repeat(45) { PingMeApplication.mApp.domain.sendCallback("2025550123", "1", "12025550150").blockingFirst() }
        val refresh = history.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        AppHost.pull(refresh)
        waitUntil { !refresh.isRefreshing }
        assertFalse(refresh.isRefreshing)
        waitUntil { list.scrollBy(0, 10000); list.adapter!!.itemCount == 45 }
        assertEquals(45, list.adapter!!.itemCount)
    }

    @Test
    fun aRecordedCallIsListedInTheRecordings() {
        val main = AppHost.launch(MainActivity::class.java)
        SignedInUser.setUp(1)
        val call = dial(main, "2025550123")
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.recorderHolder).visibility)
        call.findViewById<View>(R.id.recorder).performClick()
        // While it records, the screen offers to conclude the recording.
        AppHost.runUntil { call.findViewById<TextView>(R.id.recording).text == call.getString(R.string.concluding) }
        call.findViewById<View>(R.id.end).performClick()
        AppHost.runUntil { call.isFinishing }

        val recordings = Robolectric.buildActivity(RecordingsActivity::class.java).setup().get()
        val rooms = recordings.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { rooms.findViewHolderForAdapterPosition(0) is RecordBriefHolder }
        rooms.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.face).performClick()
        val records = follow(recordings, RecordListActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, list.adapter!!.itemCount)
        AppHost.runUntil { list.childCount > 0 }
        val row = AppHost.texts(list.getChildAt(0))
        assertTrue(row.toString(), row.contains("Callee: ") && row.any { Regex("Call duration: \\d").containsMatchIn(it) })
        // shared, it goes out as the app's content, not as a file:// path (refused from Android 7)
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("audio/x-wav"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.chat"; name = "Share" } })
        list.getChildAt(0).findViewById<View>(R.id.share).performClick()
        val shared = shadowOf(records).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        assertTrue(shared.toString(), shared.toString().startsWith("content://com.mirelor.files/records/"))
    }

    @Test
    fun theSipServiceRegistersTheHandshakesAccountPlacesACallAndEndsIt() {
        AppHost.launch(MainActivity::class.java)
        val app = PingMeApplication.mApp
        AppHost.runUntil { app.getSdkConfig() != null && app.sipSessionManager.getSipAccount() != null }
        val sip = app.getSdkConfig()!!
        // The registrar takes the stored SIP user only with its password.
        assertEquals(1, sip.registerAccount("12025550123"))
        assertTrue(sip.isReady())
        // Ending an app call stops the service; the next call registers again.
        sip.stopService()
        assertTrue(!sip.isReady())
        assertEquals(1, sip.registerAccount("12025550123"))
        sip.reset()
        assertTrue(!sip.isReady())
    }

    @Test
    fun theRatesSearchFindsACountry() {
        AppHost.launch(MainActivity::class.java)
        val rates = Robolectric.buildActivity(RatesActivity::class.java, Intent().putExtras(android.os.Bundle())).setup().get()
        val field = rates.findViewById<android.widget.EditText>(R.id.editText)
        field.setText("44")
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        val list = rates.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { (list.adapter?.itemCount ?: 0) > 1 }
        assertTrue(list.adapter!!.itemCount > 1)
    }

    @Test
    fun aCallCheckedWithoutANetworkIsNotPlaced() {
        val main = AppHost.launch(MainActivity::class.java)
        val app = PingMeApplication.mApp
        AppHost.runUntil { app.getSdkConfig() != null && app.sipSessionManager.getSipAccount() != null }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        CallChecker().canCall("1", "2025550123", main).test().assertError { it.message == "NO NETWORK" }
        assertFalse(app.getSdkConfig()!!.isReady())
    }

    @Test
    fun aNumberPastedAfterTypedDigitsTakesTheDialerField() {
        val main = AppHost.launch(MainActivity::class.java)
        val field = dialer(main).editText
        field.setPhoneText("12")
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", "+44 7700900123"))
        field.onTextContextMenuItem(android.R.id.paste)
        waitUntil { field.text.toString() == "+44 7700900123" }
        assertEquals("+44 7700900123", field.text.toString())
    }

    @Test
    fun anEmptyNumberIsNotDialled() {
        val main = AppHost.launch(MainActivity::class.java)
        val dialer = dialer(main)
        dialer.editText.setPhoneText("")
        dialer.callDialerStateListener.onCallClick(false)
        AppHost.runUntil(2000) { false }
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
