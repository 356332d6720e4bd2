/*
 * Shows a focusable popup with four action views below an anchor view. Each tap is forwarded to a
 * UserActionListener together with the popup and the user it was built for. The constructor sets
 * the two left labels according to which of the user's phone and email are non-blank, and always
 * wires the right and top views. Every click handler dismisses the popup before calling the
 * listener.
 */
package com.mirelor.widget

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.mirelor.R
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import app.model.UserInfo

/**
 * Passes true as PopupWindow's focusable flag, so the popup takes focus while it is shown.
 */
class UserActionPopup(contentView: View, widthPixels: Int, heightPixels: Int, userSession: UserInfo, listener: UserActionListener) : PopupWindow(contentView, widthPixels, heightPixels, true) {
    /**
     * The first two callbacks have empty defaults, so an implementer must provide only the third
     * and fourth.
     */
    interface UserActionListener {
        fun onFirstAction(popupWindow: PopupWindow, userSession: UserInfo) {}
        fun onSecondAction(popupWindow: PopupWindow, userSession: UserInfo) {}
        fun onThirdAction(popupWindow: PopupWindow?, userSession: UserInfo?)
        fun onFourthAction(popupWindow: PopupWindow?, userSession: UserInfo?)
    }

    companion object {
        fun showAnchored(view: View, customView: View, userSession: UserInfo, listener: UserActionListener) {
            val popup = UserActionPopup(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, userSession, listener)
            popup.animationStyle = 2130772004
            popup.isTouchable = true
            // The interceptor returns false, so nothing is consumed here and every touch event
            // goes on to the popup's normal handling.
            popup.setTouchInterceptor { v: View?, event: MotionEvent? -> passTouchThrough(v, event) }
            // Places the popup below the anchor view.
            popup.showAsDropDown(view)
        }

        private fun passTouchThrough(v: View?, event: MotionEvent?): Boolean {
            return false
        }
    }

    init {
        // All four views must exist in contentView's layout, because the lookups are used without
        // null checks.
        val aContent = contentView.findViewById<MyTextView>(R.id.leftFirst)
        val bContent = contentView.findViewById<MyTextView>(R.id.leftSecond)
        val cContent = contentView.findViewById<MyTextView>(R.id.right)
        val dContent = contentView.findViewById<MyTextView>(R.id.top)
        // The top view is wired before the label logic and always leads to onFourthAction.
        dContent.setOnClickListener { v: View -> onDActionClick(listener, userSession, v) }

        val belovedRelation = ResourceHelper.getString2(2131689975)
        val notBelovedRelation = ResourceHelper.getString2(2131690073)
        val blockRelation = ResourceHelper.getString2(2131690071)
        val unBlockRelation = ResourceHelper.getString2(2131689974)

        // Only email: beloved/block. Only phone: notBeloved/unBlock. Both:
        // notBeloved/block. Neither: the two left views keep their layout text and get no
        // listener. In every branch A goes to onFirstAction and B to onSecondAction; only the
        // labels differ.
        if (!StringUtils.isBlank(userSession.phone) || !StringUtils.isBlank(userSession.email)) {
            // The outer test ensures at least one of phone and email is non-blank, so these three
            // branches cover every case and the last test is always true when reached.
            if (StringUtils.isBlank(userSession.phone) && !StringUtils.isBlank(userSession.email)) {
                aContent.text = belovedRelation
                aContent.setOnClickListener { v: View -> onPrimaryAActionClick(listener, userSession, v) }
                bContent.text = blockRelation
                bContent.setOnClickListener { v: View -> onPrimaryBActionClick(listener, userSession, v) }
            } else if (!StringUtils.isBlank(userSession.phone) && StringUtils.isBlank(userSession.email)) {
                aContent.text = notBelovedRelation
                aContent.setOnClickListener { v: View -> onSecondaryAActionClick(listener, userSession, v) }
                bContent.text = unBlockRelation
                bContent.setOnClickListener { v: View -> onSecondaryBActionClick(listener, userSession, v) }
            } else if (!StringUtils.isBlank(userSession.phone) && !StringUtils.isBlank(userSession.email)) {
                aContent.text = notBelovedRelation
                aContent.setOnClickListener { v: View -> onNeitherAActionClick(listener, userSession, v) }
                bContent.text = blockRelation
                bContent.setOnClickListener { v: View -> onNeitherBActionClick(listener, userSession, v) }
            }
        }
        // Wired in every case, unlike the two left views.
        cContent.setOnClickListener { v: View -> onCActionClick(listener, userSession, v) }
    }

    private fun onDActionClick(listener: UserActionListener, userSession: UserInfo, v: View) {
        // Dismissing first means the popup is already closed when the listener runs.
        dismiss()
        // Passes this popup and the user captured at construction, so this callback's nullable
        // parameters never receive null from this class.
        listener.onFourthAction(this, userSession)
    }

    private fun onPrimaryAActionClick(listener: UserActionListener, userSession: UserInfo, v: View) {
        dismiss()
        listener.onFirstAction(this, userSession)
    }

    private fun onPrimaryBActionClick(listener: UserActionListener, userSession: UserInfo, v: View) {
        dismiss()
        listener.onSecondAction(this, userSession)
    }

    private fun onSecondaryAActionClick(listener: UserActionListener, userSession: UserInfo, v: View) {
        dismiss()
        listener.onFirstAction(this, userSession)
    }

    private fun onSecondaryBActionClick(listener: UserActionListener, userSession: UserInfo, v: View) {
        dismiss()
        listener.onSecondAction(this, userSession)
    }

    private fun onNeitherAActionClick(listener: UserActionListener, userSession: UserInfo, v: View) {
        dismiss()
        listener.onFirstAction(this, userSession)
    }

    private fun onNeitherBActionClick(listener: UserActionListener, userSession: UserInfo, v: View) {
        dismiss()
        listener.onSecondAction(this, userSession)
    }

    private fun onCActionClick(listener: UserActionListener, userSession: UserInfo, v: View) {
        dismiss()
        listener.onThirdAction(this, userSession)
    }
}
