package com.mirelor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.mirelor.been.AccountInfo
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.greendao.entry.ContactSession
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.AddContactActivity
import com.mirelor.ui.activity.AddToExistCloudActivity
import com.mirelor.ui.activity.EditContactActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.UploadCloudActivity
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

/** The contact jobs: add, edit, add a number to an existing contact, refuse an empty one, upload phone contacts, the blacklist. */
@RunWith(RobolectricTestRunner::class)
class ContactJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
    }

    @After
    fun tearDown() = StandInServer.stop()

    private fun cached(name: String): ContactEntity? =
        PingMeApplication.instance.cloudContactDaoManager.search("").firstOrNull { it.name == name }

    private fun addContact(name: String, code: String, phone: String): AddContactActivity {
        val intent = Intent(app, AddContactActivity::class.java).putExtras(Bundle().apply { putInt("start_mode", 1) })
        val add = Robolectric.buildActivity(AddContactActivity::class.java, intent).setup().get()
        add.findViewById<EditText>(R.id.etName).setText(name)
        val row = add.findViewById<LinearLayout>(R.id.phoneList).getChildAt(0)
        row.findViewById<EditText>(R.id.etCode).setText(code)
        row.findViewById<EditText>(R.id.etPhone).setText(phone)
        add.findViewById<View>(R.id.save).performClick()
        return add
    }

    @Test
    fun anAddedContactShowsInTheCloudListAndSurvivesARestart() {
        AppHost.launch(MainActivity::class.java)
        val add = addContact("Alice", "44", "7700900001")
        AppHost.runUntil { add.isFinishing }
        assertEquals("+447700900001", cached("Alice")!!.phoneList[0].phone)

        val main = AppHost.launch(MainActivity::class.java)      // a new start reads the kept contacts
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()   // the contacts tab
        AppHost.runUntil { main.findViewById<android.view.View>(R.id.cloud) != null }
        main.findViewById<View>(R.id.cloud).performClick()
        val list = main.findViewById<RecyclerView>(R.id.cloudRecyclerView)
        AppHost.runUntil { AppHost.texts(list).contains("Alice") }
        assertTrue(AppHost.texts(list).contains("Alice"))
    }

    @Test
    fun aContactWithNoNameOrNoNumberIsRefused() {
        AppHost.launch(MainActivity::class.java)
        val noName = addContact("", "44", "7700900002")
        val noNumber = addContact("Bob", "44", "")
        AppHost.runUntil(1000) { false }
        assertFalse(noName.isFinishing)
        assertFalse(noNumber.isFinishing)
        assertEquals(null, cached("Bob"))
    }

    @Test
    fun anEditIsSavedAndANumberIsAddedToAnExistingContact() {
        AppHost.launch(MainActivity::class.java)
        val add = addContact("Carol", "44", "7700900003")
        AppHost.runUntil { add.isFinishing }

        // the number is picked from the list of existing cloud contacts
        val intent = Intent(app, AddToExistCloudActivity::class.java)
            .putExtras(Bundle().apply { putSerializable("accountInfo", AccountInfo("7700900004", "44")) })
        val pick = Robolectric.buildActivity(AddToExistCloudActivity::class.java, intent).setup().get()
        val list = pick.findViewById<RecyclerView>(R.id.cloudRecyclerView)
        AppHost.runUntil { AppHost.texts(list).contains("Carol") }
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppHost.texts(it).contains("Carol") }.performClick()
        val next = shadowOf(pick).nextStartedActivity
        assertEquals(EditContactActivity::class.java.name, next.component!!.className)

        val edit = Robolectric.buildActivity(EditContactActivity::class.java, next).setup().get()
        edit.findViewById<EditText>(R.id.etName).setText("Carol B")
        edit.findViewById<View>(R.id.save).performClick()
        AppHost.runUntil { cached("Carol B") != null }
        assertEquals(setOf("+447700900003", "+447700900004"), cached("Carol B")!!.phoneList.map { it.phone }.toSet())
    }

    @Test
    fun phoneContactsPickedOnTheUploadScreenReachTheCloud() {
        AppHost.launch(MainActivity::class.java)
        // the phone book as ContactSyncService keeps it from the device's contacts
        PingMeApplication.instance.contactManager.saveContacts(listOf(ContactSession(null, "Dan", "", "12025550123")))
        val intent = Intent(app, UploadCloudActivity::class.java).putExtras(Bundle())
        val upload = Robolectric.buildActivity(UploadCloudActivity::class.java, intent).setup().get()
        val list = upload.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { AppHost.texts(list).contains("Dan") }
        upload.findViewById<View>(R.id.select).performClick()     // select all
        upload.findViewById<View>(R.id.upload).performClick()
        AppHost.runUntil { upload.isFinishing }
        val books = PingMeApplication.instance.domain.getCloudAddressBook("", "").blockingFirst().addressBookList
        assertTrue(books.any { it.name == "Dan" && it.phoneList.any { p -> p.phone.endsWith("12025550123") } })
    }

    @Test
    fun aBlockedNumberIsListedAndUnblocked() {
        AppHost.launch(MainActivity::class.java)
        val domain = PingMeApplication.instance.domain
        domain.addPhoneToBlacklist("12025550199").blockingFirst()
        assertTrue(domain.getBlacklist().blockingFirst().list.contains("12025550199"))
        domain.deletePhoneFromBlacklist("12025550199").blockingFirst()
        assertFalse(domain.getBlacklist().blockingFirst().list.contains("12025550199"))
    }
}
