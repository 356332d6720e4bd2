package com.mirelor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A MyTextView that remembers where it was last touched (touchX/touchY, raw screen coordinates),
 * so a popup menu opened by its long press can appear at the finger. In image style (a bubble
 * that shows pictures) it drops its padding; text style puts the padding back.
 */
open class OperationHolder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MyTextView(context, attrs) {
    var touchX = 0
        private set
    var touchY = 0
        private set
    private var textPadding: IntArray? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchX = event.rawX.toInt()
            touchY = event.rawY.toInt()
        }
        return super.onTouchEvent(event)
    }

    fun setLongClickListener(listener: View.OnLongClickListener) {
        setOnLongClickListener(listener)
    }

    fun setImageStyle() {
        if (textPadding == null) textPadding = intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)
        setPadding(0, 0, 0, 0)
    }

    fun setNoImageStyle() {
        val p = textPadding ?: return
        setPadding(p[0], p[1], p[2], p[3])
    }
}
