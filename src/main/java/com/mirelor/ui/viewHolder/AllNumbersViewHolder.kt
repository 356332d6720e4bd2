/*
 * Wraps an inflated row in which a LinearLayout forwards taps to a caller-supplied
 * ViewClickListener and a TextView shows text set by the caller.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.widget.ViewClickListener
import recyclerbase.BaseViewHolder

class AllNumbersViewHolder(activity: BaseActivity, view: View) :
    BaseViewHolder(activity, view) {

    /**
     * Each call replaces any earlier click handler on the allNumbers layout. The listener receives
     * the tapped layout view, not the holder.
     */
    fun bindAllNumbers(clickListener: ViewClickListener) {
        view.findViewById<LinearLayout>(R.id.allNumbers)
            .setOnClickListener { view -> dispatchClick(clickListener, view) }
    }

    fun setContent(text: String) {
        view.findViewById<TextView>(R.id.content).text = text
    }

    private fun dispatchClick(clickListener: ViewClickListener, view: View) {
        clickListener.onClick(view)
    }

    companion object {
        /**
         * The layout is inflated without a parent, so layout attributes on its XML root are not
         * applied by inflation.
         */
        fun create(activity: BaseActivity): AllNumbersViewHolder {
            return AllNumbersViewHolder(
                activity,
                LayoutInflater.from(activity).inflate(2131493012, null)
            )
        }
    }

}
