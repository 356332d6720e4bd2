/*
 * Robolectric tests of MainActivity's own jobs. The tab bar must have five tabs matching five
 * ViewPager pages, each with a visible label. Selecting a tab must move the pager and be stored as
 * DEFAULT_INDEX. The menu button must open the side drawer and Back must close it. A newer server
 * version must bring up the upgrade dialog. Every test first starts the server and grants
 * permissions. UI changes land only after looper work, so checks poll with AppHost.runUntil.
 */
package com.mirelor

import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import app.dao.manager.UserSystemInfoHolder
import com.google.android.material.tabs.TabLayout
import com.mirelor.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.time.Duration

/**
 * The start and the main screen's own jobs: its tabs, its side menu, the upgrade dialog.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
    }

    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun launcherReachesMainActivityShowingItsTabs() {
        val main = AppHost.launch(MainActivity::class.java)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(5, tabs.tabCount)
        assertEquals(5, main.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        // each tab shows its word under its mark
        val words = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(android.R.id.text1) }
        assertEquals(listOf("Contacts", "Messages", "Dialer", "Numbers", "Account"), words.map { it.text.toString() })
        assertTrue(words.all { it.visibility == View.VISIBLE })
    }

    @Test
    fun aSelectedTabShowsItsPageAndIsRemembered() {
        val main = AppHost.launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The condition never holds, so the wait runs to its 2000 limit, giving the page switch
        // and the saved index time to settle.
        AppHost.runUntil(2000) { false }
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(1, UserSystemInfoHolder.getUserSystemInfo().DEFAULT_INDEX)
    }

    @Test
    fun theMenuButtonOpensTheSideMenu() {
        AppHost.launch(MainActivity::class.java)
        SignedInUser.setUp(0)
        val main = AppHost.launch(MainActivity::class.java)     // a new start reads the signed-in user
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        // the drawer slides open or shut as its frames are drawn
        val slide = { open: Boolean -> AppHost.runUntil { drawer.computeScroll(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); drawer.isDrawerOpen(Gravity.LEFT) == open } }
        // Ready means the header shows the signed-in number and the invite row is visible; both
        // load after start, so they are polled.
        val shown = { main.findViewById<TextView>(R.id.nav_phone_number).text.contains("2025550150") && main.findViewById<View>(R.id.inviteFriend_holder)?.visibility == View.VISIBLE }
        AppHost.runUntil { shown() }
        main.findViewById<View>(R.id.menu).performClick()
        // slide calls computeScroll and moves the main looper 50 ms on each try until the drawer
        // reaches the wanted state.
        slide(true)
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT))
        // Back closes it; opened again, it shows the number and the account tab keeps its invite rows
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        slide(false)
        main.findViewById<View>(R.id.menu).performClick()
        slide(true)
        // The reopened drawer must still show the header number and the invite row.
        assertTrue(shown())
    }

    @Test
    fun aNewerVersionOnTheServerShowsTheUpgradeDialog() {
        // The server reports version 99.0, so the running build counts as older.
        StandInServer.setLatestVersion("99.0", "http://127.0.0.1/app.apk", 1000)
        AppHost.launch(MainActivity::class.java)
        // The upgrade dialog is told apart by its tv_later view, among dialogs still showing.
        val upgrade = { ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<View>(R.id.tv_later) != null } }
        AppHost.runUntil { upgrade() != null }
        assertTrue(upgrade() != null)
    }
}
