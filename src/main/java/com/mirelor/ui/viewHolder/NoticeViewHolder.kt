/*
 * Holds a single text cell. Factory.create inflates cell_notice with no parent, and bindText only
 * sets the text view's string, with no listeners or other state, so rebinding just replaces the
 * text.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import recyclerbase.BaseViewHolder

class NoticeViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    fun bindText(text: String) {
        getContentView().findViewById<TextView>(R.id.text).setText(text)
    }


    companion object Factory {
        fun create(activity: BaseActivity): NoticeViewHolder {
            val contentView: View = LayoutInflater.from(activity).inflate(
                R.layout.cell_notice,
                null
            )
            return NoticeViewHolder(
                activity,
                contentView
            )
        }
    }

}
