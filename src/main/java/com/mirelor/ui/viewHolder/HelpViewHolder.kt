/*
 * Renders one tip row: optional link-capable text with a chosen gravity, and an optional check
 * icon whose look is picked by checkType. Every visible property is set on each bind, so recycled
 * rows do not carry over earlier state.
 */
package com.mirelor.ui.viewHolder

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.MyTextView
import com.mirelor.widget.ViewClickListener
import recyclerbase.BaseViewHolder

class HelpViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    companion object Factory {
        fun create(activity: BaseActivity): HelpViewHolder {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.item_tip_layout, null)
            return HelpViewHolder(activity, view)
        }
    }

    fun bind(
        clickListener: ViewClickListener,
        tip: SpannableString,
        gravity: Int,
        checkType: Int
    ) {
        containerView.findViewById<TextView>(R.id.tip).gravity = gravity
        // Exact equality is used, so a combined value such as Gravity.LEFT or CENTER_VERTICAL
        // takes the else branch and gets zero padding. Resetting padding there keeps recycled rows
        // from keeping the left-gravity insets.
        if (gravity == Gravity.LEFT) {
            containerView.findViewById<TextView>(R.id.tip).setPadding(
                ResourceHelper.getDimensionPixelSize2(2131165218), 0,
                ResourceHelper.getDimensionPixelSize2(2131165218), 0
            )
        } else {
            containerView.findViewById<TextView>(R.id.tip).setPadding(0, 0, 0, 0)
        }

        if (StringUtils.isEmpty(tip)) {
            containerView.findViewById<TextView>(R.id.tip).visibility = View.GONE
        } else {
            containerView.findViewById<TextView>(R.id.tip).visibility = View.VISIBLE
            containerView.findViewById<TextView>(R.id.tip).text = tip
            // LinkMovementMethod is what makes ClickableSpans inside the tip react to taps.
            containerView.findViewById<TextView>(R.id.tip).movementMethod = LinkMovementMethod.getInstance()
        }

        // checkType -1 hides the check. 0 shows one drawable, and any other value shows a second
        // drawable tinted with a resource colour.
        if (checkType == -1) {
            containerView.findViewById<MyTextView>(R.id.check).visibility = View.GONE
        } else {
            containerView.findViewById<MyTextView>(R.id.check).visibility = View.VISIBLE
            if (checkType == 0) {
                containerView.findViewById<MyTextView>(R.id.check)
                    .setDrawable(2131231010)
            } else {
                containerView.findViewById<MyTextView>(R.id.check)
                    .setDrawable(2131558910)
                containerView.findViewById<MyTextView>(R.id.check).setDrawableTint(ResourceHelper.getColor(2131099674))
            }
            // A click listener is attached only when the check is visible.
            containerView.findViewById<MyTextView>(R.id.check).setOnClickListener {
                handleClick(clickListener, it)
            }
        }

    }


    private fun handleClick(
        clickListener: ViewClickListener,
        it: View?
    ) {
        clickListener.onClick(it)
    }
}
