/*
 * Shows a phone number as a tappable SuperTextView row and restyles it according to whether the
 * number is marked as receiving. The init block attaches a ripple adjuster once per holder.
 * bindNumber sets title visibility, text, the click handler, colors, background and drawable on
 * every call. Styling is applied in layers: first a branch chosen by the receive flag, then
 * changes passed as the second of four lambdas to NewMsgDialogs.invokeThirdCallback, with the
 * other three lambdas left empty.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.widget.ViewClickListener
import recyclerbase.BaseViewHolder

open class PhoneNumberHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    companion object {
        fun create(activity: BaseActivity): PhoneNumberHolder {
            val view = LayoutInflater.from(activity).inflate(2131493031, null)
            return PhoneNumberHolder(activity, view)
        }
    }

    init {
        // Done in init rather than in bindNumber, so the adjuster is added once per view instead
        // of on every rebind.
        mItemView.findViewById<SuperTextView>(R.id.content).addAdjuster(RippleRevealAdjuster(2131099727))
    }

    fun bindNumber(
        number: String,
        receive: Boolean,
        openAd: Boolean,
        clickListener: ViewClickListener,
    ) {
        // Both branches set visibility explicitly, so a reused view never keeps the title state
        // from an earlier number.
        if (openAd) {
            mItemView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
        } else {
            mItemView.findViewById<TextView>(R.id.title).visibility = View.GONE
        }
        mItemView.findViewById<SuperTextView>(R.id.content).text = number
        // A view keeps only one click listener, so each bind replaces the previous one with a
        // listener that calls the current clickListener.
        mItemView.findViewById<SuperTextView>(R.id.content).setOnClickListener {
            clickListener.onClick(it)
        }
        // The receive branch sets text color, show state true, background and drawable but no
        // stroke color. The other branch sets text color, show state false, stroke color and
        // background, and sets its drawable only inside a lambda.
        if (receive) {
            mItemView.findViewById<SuperTextView>(R.id.content).setTextColor(ResourceHelper.getColor2(2131099913))
            mItemView.findViewById<SuperTextView>(R.id.content).setShowState(true)
            mItemView.findViewById<SuperTextView>(R.id.content).setBackgroundResource(ScreenUtils.getBackgroundRes())
            mItemView.findViewById<SuperTextView>(R.id.content).setDrawable(
                ResourceHelper.getDrawable2(
                    2131558909
                )
            )

            // Only the second lambda has a body. If it runs, it replaces the drawable set just
            // above and adds a stroke color.
            NewMsgDialogs.invokeThirdCallback({
            }, {
                mItemView.findViewById<SuperTextView>(R.id.content).setDrawable(ResourceHelper.getDrawable2(2131558911))
                mItemView.findViewById<SuperTextView>(R.id.content).setStrokeColor(ResourceHelper.getColor2(2131099923))
            }, {
            }, {
            })
        } else {
            mItemView.findViewById<SuperTextView>(R.id.content).setTextColor(ResourceHelper.getColor2(2131099669))
            mItemView.findViewById<SuperTextView>(R.id.content).setShowState(false)
            mItemView.findViewById<SuperTextView>(R.id.content).setStrokeColor(ResourceHelper.getColor2(2131099814))
            mItemView.findViewById<SuperTextView>(R.id.content).setBackgroundResource(2131099913)
            // If the second lambda runs, it sets show state back to true, overriding the false set
            // above, and assigns a drawable.
            NewMsgDialogs.invokeThirdCallback({
            }, {
                mItemView.findViewById<SuperTextView>(R.id.content).setShowState(true)
                mItemView.findViewById<SuperTextView>(R.id.content).setDrawable(
                    ResourceHelper.getDrawable2(
                        2131558960
                    )
                )
            }, {
            }, {
            })
        }
        // This call follows either branch. When its second lambda runs, it overrides the text
        // color chosen by the receive flag.
        NewMsgDialogs.invokeThirdCallback({
        }, {
            mItemView.findViewById<SuperTextView>(R.id.content).setTextColor(ResourceHelper.getColor2(2131099674))
        }, {
        }, {
        })

    }
}
