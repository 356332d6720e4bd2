/*
 * Pager adapter for the main screen's tabs that forwards page count, page fragments, tab
 * enablement, the current tab's dialer state listener and tab view creation to a single tab
 * contract object.
 */
package com.mirelor.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.mirelor.base.BaseActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.fragment.DialerFragment
import com.mirelor.widget.UpdateAwarePagerAdapter
import app.contract.TabPagerContract as MainTabsContract
import app.phonelist.MainPagerAdapter as MainTabsPresenter

class MainPagerAdapter(
    fm: FragmentManager,
    private val activity: BaseActivity,
    private val mainContract: MainActivity.AccountListener,
    onUpdateFinishedListener: UpdateAwarePagerAdapter.OnUpdateFinishedListener
) :
    UpdateAwarePagerAdapter(fm, onUpdateFinishedListener) {
    /**
     * Built once from the activity and the account listener, and every query below reads from it.
     */
    private val tabAdapter: MainTabsContract = MainTabsPresenter(activity, mainContract)

    override fun getCount(): Int {
        return tabAdapter.getCount()
    }

    override fun getItem(position: Int): Fragment {
        return tabAdapter.getItem(position)
    }

    fun isTabAvailable(position: Int): Boolean {
        return tabAdapter.isTabEnabled(position)
    }

    /**
     * Returns whatever the contract gives, including null.
     */
    fun getCurrentTabListener(): DialerFragment.DialerStateListener? {
        return tabAdapter.getTabState()
    }

    fun getTabView(tabLayout: TabLayout, position: Int): TabLayout.Tab {
        return tabAdapter.createTabView(tabLayout,position)
    }
}
