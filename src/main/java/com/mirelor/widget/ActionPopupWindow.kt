/*
 * Builds and shows a focusable, full-screen popup window around a BasePopup builder's view.
 * showPopup first calls builder.show(), then takes the builder's view and orientation and
 * constructs the window. The window's init wires the dismiss buttons, hands itself to the builder
 * through setPopupLayout, and only then calls builder.initViews. The window is anchored to
 * builder.decorView: at the bottom for Vertical and at the left for Horizontal, each with its own
 * animation style.
 */
package com.mirelor.widget

import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import com.mirelor.R
import app.dialog.BasePopup

/**
 * The final true passes focusable to PopupWindow, so the window takes focus while it is shown.
 */
class ActionPopupWindow(
    contentView: View,
    width: Int,
    height: Int, private val builder: BasePopup, type: PopupDirection
) : PopupWindow(contentView, width, height, true) {

    init {
        contentView.findViewById<View>(R.id.firstButton).setOnClickListener { dismissOnFirstButton(this, it) }

        // Only horizontal layouts have secondButton looked up, so vertical layouts need not
        // contain that id.
        if (type == PopupDirection.Horizontal) {
            contentView.findViewById<View>(R.id.secondButton).setOnClickListener { dismissOnSecondButton(this, it) }
        }
        // The builder receives this window before initViews runs, so listeners set up there can
        // reach the window.
        builder.setPopupLayout(this)

        builder.initViews()
    }


    companion object PopupShowHelper {

        private fun dismissOnFirstButton(popup: ActionPopupWindow, view: View) {
            popup.dismiss()
        }

        private fun dismissOnSecondButton(popup: ActionPopupWindow, view: View) {
            popup.dismiss()
        }

        fun showPopup(builder: BasePopup) {
            builder.show()

            val view = builder.view
            val window = ActionPopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, builder, builder.orientation)

            window.isTouchable = true
            // Returning false leaves every touch unconsumed, so it goes on to normal dispatch.
            window.setTouchInterceptor { v, event -> ignoreTouch(v, event) }

            if (builder.orientation == PopupDirection.Vertical) {
                window.animationStyle = 2131755573
                window.showAtLocation(builder.decorView, Gravity.BOTTOM, 0, 0)
            } else {
                window.animationStyle = 2131755574
                window.showAtLocation(builder.decorView, Gravity.LEFT, 0, 0)
            }
        }

        private fun ignoreTouch(v: View, event: MotionEvent): Boolean {
            return false
        }
    }

    /**
     * The direction decides both which buttons get listeners and where the window appears.
     */
    enum class PopupDirection {
        Vertical, Horizontal
    }
}
