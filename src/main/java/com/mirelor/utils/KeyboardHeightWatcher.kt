package com.mirelor.utils

import android.graphics.Rect
import android.view.View

/**
 * Tells a screen when the soft keyboard opens or closes: the keyboard counts as shown while the
 * visible part of the root view is more than a quarter shorter than the root.
 */
object KeyboardHeightWatcher {
    interface OnKeyboardListener {
        fun onKeyboardShown()
        fun onKeyboardHidden()
    }

    @JvmStatic fun attachWithListener(root: View, listener: OnKeyboardListener) {
        var shown = false
        val frame = Rect()
        root.viewTreeObserver.addOnGlobalLayoutListener {
            root.getWindowVisibleDisplayFrame(frame)
            val height = root.rootView.height
            val nowShown = height > 0 && height - frame.bottom > height / 4
            if (nowShown != shown) {
                shown = nowShown
                if (shown) listener.onKeyboardShown() else listener.onKeyboardHidden()
            }
        }
    }
}
