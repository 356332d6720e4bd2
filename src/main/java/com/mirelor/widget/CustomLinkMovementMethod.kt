package com.mirelor.widget

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * LinkMovementMethod that handles a touch only when it lands on a link, so a touch elsewhere in
 * the text still reaches the view's own click and long-press listeners.
 */
class CustomLinkMovementMethod : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val layout = widget.layout ?: return false
        val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
        if (buffer.getSpans(offset, offset, ClickableSpan::class.java).isEmpty()) return false
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {
        private var instance: CustomLinkMovementMethod? = null

        @JvmStatic
        fun obtain(): MovementMethod {
            if (instance == null) instance = CustomLinkMovementMethod()
            return instance!!
        }
    }
}
