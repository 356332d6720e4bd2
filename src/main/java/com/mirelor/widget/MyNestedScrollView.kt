/*
 * A NestedScrollView that turns off overscroll effects and hides both scroll bars at construction,
 * leaving scrolling itself unchanged.
 */
package com.mirelor.widget

import android.content.Context
import android.util.AttributeSet

import androidx.core.widget.NestedScrollView

class MyNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) :
    NestedScrollView(context, attrs, defStyleAttr) {

    init {
        overScrollMode = OVER_SCROLL_NEVER

        setHorizontalScrollBarEnabled(false)
        setVerticalScrollBarEnabled(false)
    }
}
