/*
 * Holds a static description cell. Factory.create inflates cell_describe with no parent and wraps
 * it. There is no bind method, so the layout's own content is shown unchanged.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import com.mirelor.R
import com.mirelor.base.BaseActivity
import recyclerbase.BaseViewHolder

class DescribeViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    companion object Factory {
        fun create(activity: BaseActivity): DescribeViewHolder {
            val contentView: View = LayoutInflater.from(activity).inflate(
                R.layout.cell_describe,
                null
            )
            return DescribeViewHolder(
                activity,
                contentView
            )
        }
    }
}
