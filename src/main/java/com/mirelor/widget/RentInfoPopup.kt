/*
 * Shows a full-screen modal popup with phone, sub-rent and code-rate text, plus close and confirm
 * actions. show() inflates the layout, builds the popup and anchors it at the bottom of the
 * activity's decor view. The init block wires the two buttons and fills the three text fields from
 * the constructor arguments. Close dismisses the popup directly, while confirm only hands the
 * popup to the listener, so dismissing after a confirm is up to the listener.
 */
package com.mirelor.widget

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.coorchice.library.SuperTextView
import com.mirelor.R

/**
 * The final true passed to PopupWindow makes the window focusable, so it takes key and touch focus
 * while it is shown.
 */
class RentInfoPopup(contentView: View, width: Int, height: Int, phone: String, subRent: String, codeRate: String, listener: PopupConfirmListener) : PopupWindow(contentView, width, height, true) {
    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(listener: PopupConfirmListener, popupWindow: PopupWindow, v: View) {
        // Does not dismiss; the listener receives the popup so it can decide whether and when to
        // close it.
        listener.onConfirm(popupWindow)
    }

    interface PopupConfirmListener {
        fun onConfirm(popupWindow: PopupWindow)
    }

    companion object {
        fun show(activity: Activity, phone: String, subRent: String, codeRate: String, listener: PopupConfirmListener) {
            val customView = LayoutInflater.from(activity).inflate(2131493107, null)
            val popupWindow = RentInfoPopup(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, phone, subRent, codeRate, listener)
            popupWindow.animationStyle = 2130772004
            popupWindow.isTouchable = true
            // onTouchOutside always returns false, so the interceptor never consumes an event and
            // every touch goes through the popup's normal handling.
            popupWindow.setTouchInterceptor { view, event -> onTouchOutside(view, event) }
            val decor = activity.getWindow().decorView
            popupWindow.showAtLocation(decor, Gravity.BOTTOM, 0, 0)
        }

        private fun onTouchOutside(view: View?, event: MotionEvent?): Boolean {
            return false
        }
    }

    init {
        contentView.findViewById<View>(R.id.close).setOnClickListener { v: View -> onCloseClick(v) }
        // this is the popup being constructed, and the listener receives it when the button is
        // clicked.
        contentView.findViewById<MyTextView>(R.id.ok).setOnClickListener { v: View -> onConfirmClick(listener, this, v) }
        contentView.findViewById<SuperTextView>(R.id.etPhone).setText(phone)
        contentView.findViewById<SuperTextView>(R.id.etSubRent).setText(subRent)
        contentView.findViewById<SuperTextView>(R.id.etCodeRate).setText(codeRate)
    }
}
