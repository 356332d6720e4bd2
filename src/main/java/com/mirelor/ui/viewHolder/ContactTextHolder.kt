/*
 * Holds one row whose only bound content is a single TextView; create inflates the row and
 * bindText writes a string into it.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import recyclerbase.BaseViewHolder

class ContactTextHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {
    companion object {
        fun create(activity: BaseActivity, parent: ViewGroup): ContactTextHolder {
            // Inflating against parent with attachToRoot false applies the parent's layout params
            // without adding the view to it now.
            val view = LayoutInflater.from(activity).inflate(2131493139, parent, false)
            return ContactTextHolder(activity, view)
        }
    }
    fun bindText(string: String) {
        mItemView.findViewById<TextView>(R.id.text).text = string
    }
}
