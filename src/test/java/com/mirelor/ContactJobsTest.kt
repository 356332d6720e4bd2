package com.mirelor

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.CallRecord
import bootstrap.ContactChangeEvent
import com.google.android.material.tabs.TabLayout
import com.mirelor.been.AccountInfo
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.init.PingMeApplication
import com.mirelor.service.ContactSyncService
import com.mirelor.ui.activity.AddContactActivity
import com.mirelor.ui.activity.AddToExistCloudActivity
import com.mirelor.ui.activity.EditContactActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.UploadCloudActivity
import com.mirelor.ui.fragment.DialerFragment
import com.mirelor.widget.OperationHolder
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.time.Duration

/** The contact jobs: add, edit, add a number to an existing contact, refuse an empty one, the phone book and its search, upload phone contacts, the blacklist. */
@RunWith(RobolectricTestRunner::class)
class ContactJobsTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
    }

    /**
     * Stops the server startServer began, after every test.
     */
    @After
    fun tearDown() = StandInServer.stop()

    /**
     * Takes the first cached entry whose name equals the given one exactly; null when there is
     * none, which the refusal test relies on.
     */
    private fun cached(name: String): ContactEntity? =
        PingMeApplication.instance.cloudContactDaoManager.search("").firstOrNull { it.name == name }

    /**
     * Blocks on the domain call, so the result is the server's copy of the address book, not the
     * local cache.
     */
    private fun books() = PingMeApplication.instance.domain.getCloudAddressBook("", "").blockingFirst().addressBookList

    private fun addContact(name: String, code: String, phone: String): AddContactActivity {
        // The activity is built by hand with start_mode set to 1, instead of being reached through
        // the main screen's buttons.
        val intent = Intent(app, AddContactActivity::class.java).putExtras(Bundle().apply { putInt("start_mode", 1) })
        return fill(Robolectric.buildActivity(AddContactActivity::class.java, intent).setup().get(), name, code, phone)
    }

    /**
     * Only the first phone row (child 0) is filled; code and number go in separate fields, so "44"
     * and "7700900001" must come back joined as "+447700900001".
     */
    private fun fill(add: AddContactActivity, name: String, code: String, phone: String): AddContactActivity {
        add.findViewById<EditText>(R.id.etName).setText(name)
        val row = add.findViewById<LinearLayout>(R.id.phoneList).getChildAt(0)
        row.findViewById<EditText>(R.id.etCode).setText(code)
        row.findViewById<EditText>(R.id.etPhone).setText(phone)
        // Save is pressed without waiting; callers wait on isFinishing or the cache themselves.
        add.findViewById<View>(R.id.save).performClick()
        return add
    }

    private fun contactsTab(main: MainActivity) {
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        // Waits until the cloud view can be found, since callers click it right after.
        AppHost.runUntil { main.findViewById<View>(R.id.cloud) != null }
    }

    @Test
    fun anAddedContactShowsInTheCloudListAndSurvivesARestart() {
        val first = AppHost.launch(MainActivity::class.java)
        contactsTab(first)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.cloud).visibility)   // the handshake turns the cloud on
        first.findViewById<View>(R.id.cloud).performClick()
        first.findViewById<View>(R.id.addContact).performClick()
        AppHost.clickInDialog(app.getString(R.string.agree_and_continue))             // the privacy tip
        // The add screen here is the one MainActivity started after the privacy tip was agreed to,
        // not one built by hand.
        val add = fill(AppHost.follow(first, AddContactActivity::class.java), "Alice", "44", "7700900001")
        AppHost.runUntil { add.isFinishing }
        assertEquals("+447700900001", cached("Alice")!!.phoneList[0].phone)
        val kept = books().first { it.name == "Alice" }.phoneList[0]
        assertEquals("+447700900001" to "Mobile", kept.phone to kept.tag)            // the row's label, not a placeholder

        val main = AppHost.launch(MainActivity::class.java)      // a new start reads the kept contacts
        contactsTab(main)
        main.findViewById<View>(R.id.cloud).performClick()
        val list = main.findViewById<RecyclerView>(R.id.cloudRecyclerView)
        AppHost.runUntil { AppHost.texts(list).contains("Alice") }
        assertTrue(AppHost.texts(list).contains("Alice"))
    }

    @Test
    fun aContactWithNoNameOrNoNumberIsRefused() {
        AppHost.launch(MainActivity::class.java)
        // Both screens stay open, because a refused contact must not finish its activity.
        val noName = addContact("", "44", "7700900002")
        val noNumber = addContact("Bob", "44", "")
        // The condition never holds, so the wait ends only at its limit, giving the save handlers
        // time to act before isFinishing is read.
        AppHost.runUntil(1000) { false }
        assertFalse(noName.isFinishing)
        assertFalse(noNumber.isFinishing)
        // Only Bob is looked up: the nameless contact has no name to search by.
        assertEquals(null, cached("Bob"))
    }

    @Test
    fun anEditIsSavedAndANumberIsAddedToAnExistingContact() {
        AppHost.launch(MainActivity::class.java)
        val add = addContact("Carol", "1", "2025550166")
        AppHost.runUntil { add.isFinishing }

        // the number is picked from the list of existing cloud contacts
        val intent = Intent(app, AddToExistCloudActivity::class.java)
            .putExtras(Bundle().apply { putSerializable("accountInfo", AccountInfo("7700900004", "44")) })
        // The number and code handed in (7700900004, 44) become the number added to the contact
        // picked below.
        val pick = Robolectric.buildActivity(AddToExistCloudActivity::class.java, intent).setup().get()
        val list = pick.findViewById<RecyclerView>(R.id.cloudRecyclerView)
        AppHost.runUntil { AppHost.texts(list).contains("Carol") }
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppHost.texts(it).contains("Carol") }.performClick()
        // Clicking Carol must start the edit screen; the started intent is taken and its activity
        // built by hand.
        val next = shadowOf(pick).nextStartedActivity
        assertEquals(EditContactActivity::class.java.name, next.component!!.className)

        val edit = Robolectric.buildActivity(EditContactActivity::class.java, next).setup().get()
        edit.findViewById<EditText>(R.id.etName).setText("Carol B")
        // two more numbers from the last row's add key: the form scrolls, so four rows and Save keep their height
        val rows = edit.findViewById<LinearLayout>(R.id.phoneList)
        for (phone in listOf("7700900005", "7700900006")) {
            // Each add appends a row, so the new last row is filled. Carol's number, the handed-in
            // one and these two make four rows.
            rows.getChildAt(rows.childCount - 1).findViewById<View>(R.id.add).performClick()
            val row = rows.getChildAt(rows.childCount - 1)
            row.findViewById<EditText>(R.id.country).setText("44")
            row.findViewById<EditText>(R.id.phone).setText(phone)
        }
        // Lets the main looper run layout so the heights below are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf(true, true, true, true, true), ((0 until 4).map { rows.getChildAt(it) } + edit.findViewById<View>(R.id.save)).map { it.height > 0 })
        edit.findViewById<View>(R.id.save).performClick()
        AppHost.runUntil { cached("Carol B") != null }
        val all = setOf("+12025550166", "+447700900004", "+447700900005", "+447700900006")    // the untouched number keeps its code
        assertEquals(all, cached("Carol B")!!.phoneList.map { it.phone }.toSet())
        // The same four numbers must reach the server as well as the cache.
        assertEquals(all, books().first { it.name == "Carol B" }.phoneList.map { it.phone }.toSet())
    }

    /** The device's contacts (name, number, account) as its contacts provider answers the phone-number query. */
    open class DeviceContacts(private val rows: List<Array<String>> = listOf(arrayOf("Dana", "+12025550123", "me@example.com"), arrayOf("Dave", "+12025550125"), arrayOf("Eve", "+12025550150"))) : ContentProvider() {
        /**
         * The query ignores uri, selection and order and returns every row. copyOf pads each row
         * to the projection's length with nulls, so Dave's two values fill three columns with a
         * null account. The projection must not be null.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(p).apply { rows.forEach { addRow(it.copyOf(p!!.size)) } }    // a row's columns left out are null
        /**
         * A read-only provider: inserts give null and deletes or updates change 0 rows.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun enabledContactsAreListedAndSearchedAndTheRecentsReload() {
        // Registered under the contacts authority, so the app's contact queries reach this
        // provider.
        Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
        val main = AppHost.launch(MainActivity::class.java)
        SignedInUser.setUp(0)       // Eve's number is the user's, and a cloud contact holds it
        val eve = addContact("Eve", "1", "2025550150")
        AppHost.runUntil { eve.isFinishing }
        contactsTab(main)
        val recents = main.supportFragmentManager.fragments.filterIsInstance<DialerFragment>().first().view!!
            .findViewById<RecyclerView>(R.id.contactList)
        val called = "202555" + (1000..9999).random()    // the database outlives a test, so a number of this run
        PingMeApplication.instance.recentManager.insert(CallRecord(null, "+1 $called", "", "US", System.currentTimeMillis(), 0, true, 30, true))
        main.findViewById<View>(R.id.mtv_enableContacts).performClick()
        // The enable key starts a service; that intent is taken and its service created and
        // started by hand.
        Robolectric.buildService(ContactSyncService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val list = main.findViewById<RecyclerView>(R.id.localRecyclerView)
        // Both conditions are waited for together, because the list and the recents fill at
        // different times.
        AppHost.runUntil { AppHost.texts(list).containsAll(listOf("Dana", "Eve")) && AppHost.texts(recents).any { it.contains(called) } }
        assertTrue(AppHost.texts(list).containsAll(listOf("Dana", "Eve")))
        assertTrue(AppHost.texts(recents).any { it.contains(called) })      // the sync's event reloads the recents
        // Once contacts are on, the enable key is hidden.
        assertFalse(main.findViewById<View>(R.id.mtv_enableContacts).isShown)
        val dave = (0 until list.childCount).map { list.getChildAt(it) }.first { "Dave" in AppHost.texts(it) }
        assertEquals(1, list.layoutManager!!.getTopDecorationHeight(dave))     // no header band inside a letter
        // A row spans the list's full width.
        assertEquals(list.width, dave.width)
        // only the contact whose number has an account is marked
        val marked = { name: String -> (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<OperationHolder>(R.id.contact) }.filter { it.text == name }.map { it.isShowState }.toSet() }
        // Names map to sets of marks, so repeated rows of one name collapse. A name drawn with
        // mixed marks would give a two-element set and fail.
        assertEquals(listOf(setOf(true), setOf(false)), listOf(marked("Eve"), marked("Dana")))

        // Walks up from the list through its parents until one contains the search field;
        // firstNotNullOf throws if none does.
        val search = generateSequence(list as View) { it.parent as? View }.firstNotNullOf { it.findViewById<EditText>(R.id.search) }
        // "ev" matches Eve but not Dana.
        search.setText("ev")
        AppHost.runUntil { !AppHost.texts(list).contains("Dana") }
        assertTrue(AppHost.texts(list).contains("Eve") && !AppHost.texts(list).contains("Dana"))
        search.setText("")
        AppHost.runUntil { AppHost.texts(list).contains("Dana") }
        assertTrue(AppHost.texts(list).containsAll(listOf("Dana", "Eve")))
        // an account picked lists only its contacts
        main.findViewById<View>(R.id.selectAccount).performClick()
        // The account chooser is the latest popup window the application opened.
        val accounts = shadowOf(app).latestPopupWindow.contentView
        AppHost.runUntil { AppHost.find(accounts, "me@example.com") != null }
        AppHost.find(accounts, "me@example.com")!!.performClick()
        AppHost.runUntil { !AppHost.texts(list).contains("Eve") }
        assertTrue(AppHost.texts(list).contains("Dana") && !AppHost.texts(list).contains("Eve"))
    }

    /** Phone-book contacts under two accounts, and one under none. */
    class AccountContacts : DeviceContacts(listOf(arrayOf("Dan", "+12025550123", "me@example.com"), arrayOf("Ann", "+4915123456789", "me@example.com"),
        arrayOf("Wes", "+48512345678", "work@example.org"), arrayOf("Nia", "2025550177")))

    @Test
    fun phoneContactsPickedOnTheUploadScreenReachTheCloud() {
        Robolectric.setupContentProvider(AccountContacts::class.java, ContactsContract.AUTHORITY)
        AppHost.launch(MainActivity::class.java)
        Robolectric.buildService(ContactSyncService::class.java).create().startCommand(0, 1)
        /**
         * Waits until the sync indexes Wes's "+48512345678" under code 48 and number 512345678, so
         * the upload screen has contacts to show.
         */
        AppHost.runUntil { PingMeApplication.instance.contactManager.findName("48", "512345678") == "Wes" }
        val intent = Intent(app, UploadCloudActivity::class.java).putExtras(Bundle())
        val upload = Robolectric.buildActivity(UploadCloudActivity::class.java, intent).setup().get()
        val list = upload.findViewById<RecyclerView>(R.id.recyclerView)
        /**
         * Before an account is picked, every contact shows, including Nia with no account.
         */
        AppHost.runUntil { AppHost.texts(list).containsAll(listOf("Dan", "Wes", "Nia")) }
        upload.findViewById<View>(R.id.selectAccount).performClick()
        val accounts = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerview)
        AppHost.runUntil { AppHost.texts(accounts).containsAll(listOf("me@example.com", "work@example.org")) }
        AppHost.find(accounts, "me@example.com")!!.performClick()
        AppHost.runUntil { !AppHost.texts(list).contains("Wes") }
        assertTrue(AppHost.texts(list).containsAll(listOf("Dan", "Ann")) && AppHost.texts(list).none { it == "Wes" || it == "Nia" })
        upload.findViewById<View>(R.id.select).performClick()     // select all
        upload.findViewById<View>(R.id.upload).performClick()
        AppHost.runUntil { upload.isFinishing }
        val books = PingMeApplication.instance.domain.getCloudAddressBook("", "").blockingFirst().addressBookList
        /**
         * Dan's number must keep code 1. Ann's "+4915123456789" must arrive with code 49.
         */
        assertTrue(books.any { it.name == "Dan" && it.phoneList.any { p -> p.phone.endsWith("12025550123") && p.telCode == "1" } })
        assertTrue(books.any { it.name == "Ann" && it.phoneList.any { p -> p.telCode == "49" } })
    }

    @Test
    fun aRecentCallsNumberIsBlockedAndUnblockedFromItsMenu() {
        // Inserted before launch, so the first load of the recents already holds the row.
        PingMeApplication.instance.recentManager.insert(CallRecord(null, "+1 2025550199", "", "US", System.currentTimeMillis(), 0, true, 30, true))
        val main = AppHost.launch(MainActivity::class.java)
        val recents = main.supportFragmentManager.fragments.filterIsInstance<DialerFragment>().first().view!!
            .findViewById<RecyclerView>(R.id.contactList)
        // Reads the server's blacklist, to compare with the local spam numbers below.
        val blacklist = { PingMeApplication.instance.domain.getBlacklist().blockingFirst().list }
        val listed = { AppHost.texts(recents).any { it.contains("2025550199") } }
        // Long-presses the face of the recents row holding the number, picks the choice in the
        // menu and, if confirmed, clicks the same label again on the question.
        fun menu(choice: String, confirmed: Boolean = true) {
            AppHost.runUntil { listed() }
            (0 until recents.childCount).map { recents.getChildAt(it) }.first { AppHost.texts(it).any { t -> t.contains("2025550199") } }
                .findViewById<View>(R.id.face).performLongClick()
            AppHost.clickInDialog(choice)  // the menu's row
            if (confirmed) AppHost.clickInDialog(choice)  // the confirming button
        }
        menu("Block")
        // The local spam list holds the number as "12025550199", without the "+" or the space it
        // has in the recents.
        AppHost.runUntil { PingMeApplication.instance.cacheDaoManager.spamNumbers.contains("12025550199") }
        assertTrue(blacklist().contains("12025550199"))
        menu("Unblock")
        AppHost.runUntil { !PingMeApplication.instance.cacheDaoManager.spamNumbers.contains("12025550199") }
        assertFalse(blacklist().contains("12025550199"))
        // Delete (no question) takes the call off the recents, and they stay without it when they load again
        menu("Delete", confirmed = false)
        AppHost.runUntil { PingMeApplication.instance.recentManager.recentList.none { it.phone.contains("2025550199") } }
        // The posted event makes the recents load again, to prove the deletion lasts.
        EventBus.getDefault().post(ContactChangeEvent())
        // This wait ends early only if the row comes back; otherwise it runs to its limit of 1000
        // before the check below.
        AppHost.runUntil(1000) { listed() }
        assertFalse(listed())
        assertTrue(PingMeApplication.instance.recentManager.recentList.none { it.phone.contains("2025550199") })
    }
}
