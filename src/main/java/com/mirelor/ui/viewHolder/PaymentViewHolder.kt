/*
 * Fills one payment-history row with four parts: a label chosen from purchaseType and
 * purchaseMethod, a signed total price, a breakdown of amount and gifts, and the local creation
 * time. Labels come from getString2, and money values go through FormatUtils.formatTwoDecimals.
 */
package com.mirelor.ui.viewHolder

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.Payment
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper.Companion.getDimensionPixelSize2
import com.mirelor.utils.ResourceHelper.Companion.getString2
import recyclerbase.BaseViewHolder

class PaymentViewHolder(activity: BaseActivity, view: View) :
    BaseViewHolder(activity, view) {

    fun bind(payment: Payment) {
        LogUtils.w(payment)

        // The size is passed in raw pixels because getDimensionPixelSize2 already returns pixels,
        // so it is not scaled a second time.
        view.findViewById<TextView>(R.id.number).setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getDimensionPixelSize2(2131165190).toFloat()
        )

        // purchaseType is checked first. A recharge is labelled by its payment method, and any
        // unlisted method gets the fallback label. The "invite" and "gifts" methods are examined
        // only when the type is neither "recharge" nor "merge".
        if (payment.purchaseType == "recharge") {
            // Matching is exact and case-sensitive, so "unionpay" would get the fallback recharge
            // label.
            when (payment.purchaseMethod) {
                "wechatpay" -> {
                    view.findViewById<TextView>(R.id.number).text = getString2(2131689909)
                }
                "alipay" -> {
                    view.findViewById<TextView>(R.id.number).text = getString2(2131689899)
                }
                "appleid" -> {
                    view.findViewById<TextView>(R.id.number).text = getString2(2131689900)
                }
                "googlewallet" -> {
                    view.findViewById<TextView>(R.id.number).text = getString2(2131689903)
                }
                "paypal" -> {
                    view.findViewById<TextView>(R.id.number).text = getString2(2131689904)
                }
                "UnionPay" -> {
                    view.findViewById<TextView>(R.id.number).text = getString2(2131689908)
                }
                "ETH" -> {
                    view.findViewById<TextView>(R.id.number).text = getString2(2131689902)
                }
                "TUSD" -> {
                    view.findViewById<TextView>(R.id.number).text = getString2(2131689905)
                }
                "USDC" -> {
                    view.findViewById<TextView>(R.id.number).text = getString2(2131689906)
                }
                "USDT" -> {
                    view.findViewById<TextView>(R.id.number).text = getString2(2131689907)
                }
                "crypto" -> {
                    view.findViewById<TextView>(R.id.number).text =
                        getString2(2131689901)
                }
                else -> {
                    view.findViewById<TextView>(R.id.number).text = getString2(2131689916)
                }
            }
        } else if (payment.purchaseType == "merge") {
            view.findViewById<TextView>(R.id.number).text = getString2(2131689771)
        } else if (payment.purchaseMethod == "invite") {
            view.findViewById<TextView>(R.id.number).text = getString2(2131689710)
        } else if (payment.purchaseMethod == "gifts") {
            view.findViewById<TextView>(R.id.number).text = getString2(2131689664)
        } else {
            view.findViewById<TextView>(R.id.number).text = getString2(2131689475)
        }

        val sb = StringBuffer()
        // The sign comes from the sum of gifts and amount, and the magnitude is formatted
        // separately. For example, amount -5 with gifts 2 gives -3, shown as "-$" followed by the
        // two-decimal form of 3. A zero total shows "+".
        val amount = payment.gifts + payment.amount
        if (amount >= 0) {
            sb.append("+")
        } else {
            sb.append("-")
        }
        sb.append("$").append(FormatUtils.formatTwoDecimals(Math.abs(amount)))
        view.findViewById<TextView>(R.id.price).text = sb.toString()

        // Clearing the buffer lets the same StringBuffer build the breakdown text.
        sb.setLength(0)
        sb.delete(0, sb.length)

        sb
            .append(getString2(2131689483))
            .append(": ")
        // Only a negative amount gets a sign here; a positive amount gets no "+", unlike the price
        // line.
        if (payment.amount < 0) {
            sb.append("-")
        }
        sb
            .append("$")
            .append(FormatUtils.formatTwoDecimals(Math.abs(payment.amount)))
            .append("\n")
        // The gifts line is added only for positive gifts. With zero or negative gifts, the text
        // ends with the newline after the amount.
        if (payment.gifts > 0)
            sb
                .append(getString2(2131689663))
                .append(": $")
                .append(FormatUtils.formatTwoDecimals(payment.gifts))
        view.findViewById<TextView>(R.id.content).text = sb.toString()

        // creationDate is treated as UTC and shown in local time.
        view.findViewById<TextView>(R.id.time).text =
            FormatUtils.utcToLocalTime(payment.creationDate)
    }

    companion object {
        fun create(activity: BaseActivity): PaymentViewHolder {
            return PaymentViewHolder(
                activity,
                LayoutInflater.from(activity).inflate(R.layout.item_history2, null)
            )
        }
    }
}
