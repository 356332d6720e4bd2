package com.mirelor.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/** The main screen's TabLayout, named in its layout. */
class MainTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TabLayout(context, attrs) {

    /** The main pager adapter's listener, under the name the main screen uses. */
    fun interface OnUpdateFinishedListener : UpdateAwarePagerAdapter.OnUpdateFinishedListener
}
