/*
 * Serves a fixed list of HostFragment pages to an UpdateAwarePagerAdapter, which reports through
 * the given listener once an update finishes.
 */
package com.mirelor.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.coorchice.library.utils.LogUtils
import com.mirelor.widget.UpdateAwarePagerAdapter
import com.mirelor.widget.UpdateAwarePagerAdapter.OnUpdateFinishedListener
import recyclerbase.HostFragment

class FragmentTabAdapter(
    fm: FragmentManager,
    private val fragments: List<HostFragment>,
    onUpdateFinishedListener: OnUpdateFinishedListener
) : UpdateAwarePagerAdapter(
    fm, onUpdateFinishedListener
) {
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        LogUtils.i("position : " + position)
        // The position indexes the list directly, and each call logs the position requested.
        return fragments[position]
    }
}
