package app.contract

import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.mirelor.ui.fragment.DialerFragment

/**
 * What the main screen's pager asks of its tabs: their count, pages, tab views and state.
 */
interface TabPagerContract {
    fun createTabView(tabLayout: TabLayout, position: Int): TabLayout.Tab

    fun getTabState(): DialerFragment.DialerStateListener?

    fun isTabEnabled(position: Int): Boolean = true

    fun getCount(): Int

    fun getItem(position: Int): Fragment
}
