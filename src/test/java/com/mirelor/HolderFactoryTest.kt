/*
 * Tests the numbers list inside a launched MainActivity. MelteRexListAdapter must create the right
 * view holder for each view type and throw for an unknown one. MelteRexAdapter's row count must
 * follow its data: empty, marked empty, collapsed and expanded. The listener's callbacks do
 * nothing, since only layout and counts are checked.
 */
package com.mirelor.ui.adapter

import android.widget.FrameLayout
import app.phonelist.MelteRexListAdapter
import com.mirelor.AppHost
import com.mirelor.been.MelteRex
import com.mirelor.been.MelteRexListVO
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.viewHolder.AllNumbersViewHolder
import com.mirelor.ui.viewHolder.BannerViewHolder
import com.mirelor.ui.viewHolder.IconTextViewHolder
import com.mirelor.ui.viewHolder.PhoneNumberViewHolder
import com.mirelor.ui.viewHolder.SettingItemViewHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** The numbers list: its row count from the data and the holder each view type gets. */
@RunWith(RobolectricTestRunner::class)
class HolderFactoryTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
        main = AppHost.launch(MainActivity::class.java)
    }

    @After
    fun tearDown() = StandInServer.stop()

    /**
     * Callbacks left empty, since the adapter needs a listener to be built but no call is checked.
     */
    private val listener = object : MelteRexAdapter.MelteRexListener {
        override fun onCallNumber(number: String, originNumber: String) {}
        override fun onAnonymousChanged(isChecked: Boolean) {}
        override fun onVerificationChanged(isChecked: Boolean) {}
    }

    @Test
    fun eachViewTypeDigitGetsItsHolderFamily() {
        val rows = MelteRexListAdapter(main, MelteRexAdapter(main, listener))
        val parent = FrameLayout(main)
        assertTrue(rows.createViewHolder(parent, 0) is IconTextViewHolder)
        assertTrue(rows.createViewHolder(parent, 2) is PhoneNumberViewHolder)
        // Types 0, 2, 0x40, 0x100 and 0x1000 map to five different holder classes.
        assertTrue(rows.createViewHolder(parent, 0x40) is SettingItemViewHolder)
        assertTrue(rows.createViewHolder(parent, 0x100) is BannerViewHolder)
        assertTrue(rows.createViewHolder(parent, 0x1000) is AllNumbersViewHolder)
        // A type beyond those handled makes createViewHolder throw, which runCatching catches.
        assertTrue(runCatching { rows.createViewHolder(parent, 0x10000) }.isFailure)
    }

    @Test
    fun rowsFollowTheData() {
        val adapter = MelteRexAdapter(main, listener)
        assertEquals(0, adapter.itemCount)
        // With no data there are no rows; markEmpty adds one row of view type 0, the type that
        // gets IconTextViewHolder.
        adapter.markEmpty()
        assertEquals(1, adapter.itemCount)
        assertEquals(0, adapter.getItemViewType(0))
        val vo = MelteRexListVO(virtualPhones = MutableList(5) { MelteRex() })
        adapter.setData(vo)
        val collapsed = adapter.itemCount
        vo.showMoreVirtualPhones = true
        // reloadData rebuilds the rows from the same object, so setting showMoreVirtualPhones must
        // add rows for the five numbers.
        adapter.reloadData()
        assertTrue(adapter.itemCount > collapsed)
    }
}
