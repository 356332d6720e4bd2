/*
 * Hands both the layout and the binding of a phone-entry row to one PhoneEntryProvider. create
 * inflates whatever layout that provider names, and show forwards all its arguments, plus the row
 * view, to the same provider.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import com.mirelor.base.BaseActivity
import com.mirelor.been.Number
import com.mirelor.widget.ViewClickListener
import provider.PhoneEntryProvider
import providerimpl.DefaultPhoneEntryProvider
import recyclerbase.BaseViewHolder

class PhoneEntryHolder(
    activity: BaseActivity,
    view: View
) : BaseViewHolder(activity, view) {
    companion object {
        /**
         * Held in the companion object, so every PhoneEntryHolder renders through this single
         * provider instance and shares any state it keeps.
         */
        private val PROVIDER: PhoneEntryProvider = DefaultPhoneEntryProvider()
        fun getProvider() = PROVIDER
        fun create(activity: BaseActivity): PhoneEntryHolder {
            val view = LayoutInflater.from(activity).inflate(getProvider().provideViewLayout(), null)
            return PhoneEntryHolder(activity, view)
        }
    }

    fun show(
        phone: String,
        containsPhone: Boolean,
        containsName: Boolean,
        clickListener: ViewClickListener,
        tip: String,
        containType: Int,
        number: Number
    ) {
        PROVIDER.show(phone, containsPhone, containsName, clickListener, tip, containType, mItemView, number)
    }
}
