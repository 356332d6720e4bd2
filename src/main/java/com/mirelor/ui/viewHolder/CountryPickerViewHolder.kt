/*
 * Shows one country string in a SuperTextView and passes taps, with the tapped view, to a
 * ViewClickListener. create inflates with a null parent, so the root gets its layout params only
 * when the RecyclerView attaches it. bind sets a new click listener on each call, replacing the
 * one from the previous item.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.widget.ViewClickListener
import recyclerbase.BaseViewHolder

class CountryPickerViewHolder(activity: BaseActivity, view: View) :
    BaseViewHolder(activity, view) {
    companion object Factory {
        fun create(activity: BaseActivity): CountryPickerViewHolder {
            val view = LayoutInflater.from(activity)
                .inflate(2131493030, null)
            return CountryPickerViewHolder(activity, view)
        }
    }

    fun bind(s: String, clickListener: ViewClickListener) {
        containerView.findViewById<SuperTextView>(R.id.content).text = s
        containerView.findViewById<SuperTextView>(R.id.content).setOnClickListener {
            handleClick(clickListener, it)
        }
    }

    private fun handleClick(
        clickListener: ViewClickListener,
        it: View?
    ) {
        clickListener.onClick(it)
    }
}
