/*
 * Binds one row of a subscription history list, showing the phone number with its dialing code, a
 * label chosen by the record's type, the charge and the time. A type 100 record can show a restore
 * button that hands the record back through an optional callback.
 */
package com.mirelor.ui.viewHolder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.Subscription
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.MyTextView
import com.mirelor.widget.OperationHolder
import com.mirelor.widget.ResultCallback

import recyclerbase.BaseViewHolder
import com.mirelor.utils.FormatUtils as TextChecks

@SuppressLint("SetTextI18n")
class SubscriptionViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    companion object {
        fun create(activity: BaseActivity): SubscriptionViewHolder {
            val view: View = LayoutInflater.from(activity).inflate(R.layout.item_history, null)
            return SubscriptionViewHolder(activity, view)
        }
    }

    fun bindSubscription(item: Subscription, restoreCallback: ResultCallback<Subscription>?) {
        LogUtils.w(item)
        view.findViewById<TextView>(R.id.number).text = "(${item.telCode})${item.phone}"
        // Both views are hidden on every bind, so a recycled row never keeps a restore button from
        // an earlier record. Only the type 100 branch shows restore again.
        view.findViewById<OperationHolder>(R.id.holder).visibility = View.GONE
        view.findViewById<MyTextView>(R.id.restore).visibility = View.GONE
        // Types 1, 2, 3, 5, 6 and 7 each have their own label. Type 4 and any other value fall
        // through to the default label.
        when (item.type) {
            1 -> view.findViewById<TextView>(R.id.content).text = ResourceHelper.getString(2131690559)
            2 -> view.findViewById<TextView>(R.id.content).text = ResourceHelper.getString(2131689784)
            3 -> view.findViewById<TextView>(R.id.content).text = ResourceHelper.getString(2131690182)
            5 -> view.findViewById<TextView>(R.id.content).text = ResourceHelper.getString(2131689894)
            6 -> view.findViewById<TextView>(R.id.content).text = ResourceHelper.getString(2131689992)
            7 -> view.findViewById<TextView>(R.id.content).text = ResourceHelper.getString(2131689779)
            100 -> {
                view.findViewById<TextView>(R.id.content).text = ResourceHelper.getString(2131690066)
                // The button appears only when FormatUtils.hasText accepts planId. Otherwise the
                // row stays without it.
                if (TextChecks.hasText(item.planId)) {
                    view.findViewById<MyTextView>(R.id.restore).visibility = View.VISIBLE
                    view.findViewById<MyTextView>(R.id.restore).setOnClickListener { onRestoreClick(restoreCallback, item, it) }
                }
            }
            else -> view.findViewById<TextView>(R.id.content).text = ResourceHelper.getString(2131690569)
        }
        // charge passes through a string template first, so its string form is what gets formatted
        // to two decimals, and the result is then prefixed with a dollar sign.
        view.findViewById<TextView>(R.id.price).text = "\$" + StringUtils.formatTwoDecimalsFromString("${item.charge}")
        view.findViewById<TextView>(R.id.time).text = StringUtils.utcToLocalTime(item.date)
    }

    private fun onRestoreClick(restoreCallback: ResultCallback<Subscription>?, subscription: Subscription, view: View) {
        LogUtils.t("restore")
        // With a null callback, the tap is only logged.
        restoreCallback?.onResult(subscription)
    }
}
