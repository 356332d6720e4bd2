/*
 * Binds one verification-number row: the number with its country code, a status line chosen by the
 * record type, the app name, the price and the local time. bind first hides the operation holder
 * and the restore button and clears the status text, so a reused row shows only what the current
 * record sets. For type 100 with a valid next payment date, a restore button is revealed. Tapping
 * it passes the record to the optional ResultCallback through onRestore.
 */
package com.mirelor.ui.viewHolder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.date.DateChecks
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.VerificationPhone
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.MyTextView
import com.mirelor.widget.OperationHolder
import com.mirelor.widget.ResultCallback
import recyclerbase.BaseViewHolder

class VerificationHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    companion object {
        fun create(activity: BaseActivity): VerificationHolder {
            val view =
                LayoutInflater.from(activity).inflate(2131493045, null)
            return VerificationHolder(activity, view)
        }
    }

    /**
     * The suppression covers the text built by concatenation for the number and price views.
     */
    @SuppressLint("SetTextI18n")
    fun bind(vo: VerificationPhone, callback: ResultCallback<VerificationPhone>?) {
        LogUtils.w(vo)
        // removePrefix strips telCode only when phone starts with it. For example, "447700900123"
        // with telCode "44" gives "7700900123", while a phone without that prefix is shown whole
        // after the code.
        val phone = vo.phone.removePrefix(vo.telCode)
        val telCode = vo.telCode
        LogUtils.t(phone, telCode)
        mItemView.findViewById<TextView>(R.id.number).text = "(+$telCode)" + phone
        // The operation holder is hidden on each bind, and nothing in this holder makes it visible
        // again.
        mItemView.findViewById<OperationHolder>(R.id.holder).visibility = View.GONE
        mItemView.findViewById<MyTextView>(R.id.restore).visibility = View.GONE
        // Content is cleared first; type values other than 1, 2 and 100 leave it empty.
        mItemView.findViewById<TextView>(R.id.content).text = ""
        when (vo.type) {
            1 -> {
                mItemView.findViewById<TextView>(R.id.content).text = ResourceHelper.getString2(2131690716)
            }
            2 -> {
                mItemView.findViewById<TextView>(R.id.content).text = ResourceHelper.getString2(2131689784)
            }
            100 -> {
                mItemView.findViewById<TextView>(R.id.content).text = ResourceHelper.getString2(2131690226)
                // Restore is offered only for type 100 with a date that passes isValidDate. In
                // every other case it stays hidden by the reset above.
                if (DateChecks.isValidDate(vo.nextPaymentDate)) {
                    mItemView.findViewById<MyTextView>(R.id.restore).visibility = View.VISIBLE
                    // The listener is replaced on each bind and captures this bind's vo and
                    // callback.
                    mItemView.findViewById<MyTextView>(R.id.restore).setOnClickListener {
                        onRestore(callback, vo, it)
                    }

                }

            }
        }
        mItemView.findViewById<SuperTextView>(R.id.appName).text = vo.name
        // The charge is turned into a string, formatted by formatTwoDecimalsFromString, and
        // prefixed with a dollar sign.
        mItemView.findViewById<TextView>(R.id.price).text = "$" + StringUtils.formatTwoDecimalsFromString(vo.charge.toString())
        mItemView.findViewById<TextView>(R.id.time).text = StringUtils.utcToLocalTime(vo.date)
    }

    private fun onRestore(
        callback: ResultCallback<VerificationPhone>?,
        vo: VerificationPhone,
        view: View,
    ) {
        LogUtils.t("restore")
        // With a null callback, a restore tap only writes the log line.
        if (callback != null) {
            callback.onResult(vo)
        }
    }

}
