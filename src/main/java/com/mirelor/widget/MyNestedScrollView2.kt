/*
 * A NestedScrollView whose interception of child touch events can be switched off, so children
 * receive whole gestures.
 */
package com.mirelor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

class MyNestedScrollView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) :
    NestedScrollView(context, attrs, defStyleAttr) {

    private var interceptTouchEvents = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // super still sees every event; only its answer is dropped while interception is off.
        val result = super.onInterceptTouchEvent(ev)
        if (!interceptTouchEvents) {
            return false
        }
        return result
    }

    public fun setInterceptTouchEvent(flag: Boolean) {
        interceptTouchEvents = flag
    }
}
