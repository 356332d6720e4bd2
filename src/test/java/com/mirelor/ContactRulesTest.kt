/*
 * Robolectric tests of the contact rules. Cloud contact records become local contacts with a
 * letter key and sort by name. Phone-book rows come back keyed by letter. Address-book records
 * that share a name merge. The contacts tab's cloud view pulls every uploaded page into the local
 * cache. Each privacy tip string carries exactly one policy link span. Every test first calls
 * AppHost.startServer and grantStartPermissions and ends by stopping StandInServer, and the tests
 * that touch app singletons launch MainActivity first.
 */
package com.mirelor

import app.api.ContactRepository
import com.google.android.material.tabs.TabLayout
import com.mirelor.been.CloudContactVO
import com.mirelor.been.PhoneInfo
import com.mirelor.greendao.entry.ContactSession
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.MainActivity
import com.mirelor.utils.ContactConverter
import com.mirelor.utils.NewMsgDialogs
import model.AddressBookEntry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** The rules the contact lists rest on: letters, order, merging by name, paged cloud sync, the privacy tips' link. */
@RunWith(RobolectricTestRunner::class)
class ContactRulesTest {
    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
    }

    @After
    fun tearDown() = StandInServer.stop()

    /**
     * Builds a cloud contact whose id and name are both the given text and whose only phone is
     * that text with a 1 in front, so each input gets its own phone.
     */
    private fun vo(name: String) = CloudContactVO(_id = name, name = name, phoneList = mutableListOf(PhoneInfo("1$name")))

    @Test
    fun cloudContactsGetTheirLetterAndSortByName() {
        val local = ContactRepository().toLocalContacts(listOf(vo("zoe"), vo("7up"), vo("Adam"), vo(" x"), vo("")))
        // A name starting with a letter gets that letter upper-cased as its key; a name starting
        // with a digit or a space gets #.
        assertEquals(listOf("Z", "#", "A", "#"), local.map { it.sortKey })   // the blank name is dropped
        val sorted = local.sortedWith(ContactConverter.ContactOps.SortNameComparator())
        // sortName holds the name lower-cased, and the comparator orders by it: the leading space
        // comes before the digit 7, which comes before any letter.
        assertEquals(listOf(" x", "7up", "adam", "zoe"), sorted.map { it.sortName })
    }

    @Test
    fun phoneBookEntriesAreListedByLetterInNameOrder() {
        AppHost.launch(MainActivity::class.java)
        PingMeApplication.instance.contactManager.saveContacts(listOf(
            ContactSession(null, "zed", "", "3", ""), ContactSession(null, "Amy", "", "1", ""), ContactSession(null, "5th", "", "2", "")))
        val names = setOf("zed", "Amy", "5th")   // the database outlives a test here, so others' rows are left aside
        // blockingFirst waits for the observable's first emission, and the filter keeps only the
        // three rows saved above.
        val entries = ContactRepository().getContactGroups().blockingFirst().filter { it.name in names }
        // The digit-led name comes first under #, then the letter names, each keyed by its
        // capital.
        assertEquals(listOf("5th", "Amy", "zed"), entries.map { it.name })
        assertEquals(listOf("#", "A", "Z"), entries.map { it.sortKey })
    }

    @Test
    fun numbersOfOneNameMergeIntoOneContact() {
        AppHost.launch(MainActivity::class.java)
        fun entry(name: String, phone: String) = AddressBookEntry().apply { this.name = name; this.phone = phone }
        val merged = ContactConverter.mergeRecordsIntoList(listOf(entry("Ann", "1"), entry("Ben", "2"), entry("Ann", "3")))
        assertEquals(listOf("Ann", "Ben"), merged.map { it.name })
        // Three records of two names give two contacts in first-seen order; the merged contact's
        // details hold one phone, the later record's.
        assertEquals(listOf("3"), merged[0].details!!.map { it.phone })
    }

    @Test
    fun theCloudTabSyncsEveryPage() {
        AppHost.launch(MainActivity::class.java)
        // Sixty address books as one JSON array, each named n plus its index and holding one
        // phone.
        val books = (1..60).joinToString(",", "[", "]") { """{"name":"n$it","phoneList":[{"phone":"$it","telCode":"1"}]}""" }
        PingMeApplication.instance.domain.uploadAddressBooks(books).blockingFirst()   // two pages of 50
        val main = AppHost.launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()   // the contacts tab
        // The cloud view exists only once the tab's page is built, so the click waits for it.
        AppHost.runUntil { main.findViewById<android.view.View>(R.id.cloud) != null }
        main.findViewById<android.view.View>(R.id.cloud).performClick()
        val cache = PingMeApplication.instance.cloudContactDaoManager
        // Only names of the form n plus digits are counted, so cached rows left by other tests are
        // ignored; reaching 60 means the second page was fetched as well as the first 50.
        val synced = { cache.search("").count { it.name.matches(Regex("n\\d+")) } }
        AppHost.runUntil { synced() == 60 }
        assertEquals(60, synced())
    }

    @Test
    fun everyContactPrivacyTipLinksThePolicy() {
        val main = AppHost.launch(MainActivity::class.java)
        for (id in intArrayOf(R.string.cancel_address_tip, R.string.un_address_tip, R.string.privacyEnableContact,
                R.string.allow_contact_permission, R.string.commonly_use_agree_tips)) {
            val tip = NewMsgDialogs.buildPrivacyTip(main, id)
            // Each tip text must hold exactly one PrivacyLinkSpan over its whole length.
            assertEquals(1, tip.getSpans(0, tip.length, NewMsgDialogs.PrivacyLinkSpan::class.java).size)
        }
    }
}
