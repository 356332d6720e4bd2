/*
 * Builds a header item whose standard and economic labels are filled once at construction, each
 * with a localized name over a US$ unit line; there is no bind step.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.utils.ResourceHelper
import recyclerbase.BaseViewHolder

class RateHeadViewHolder(activity: BaseActivity, view: View) :
    BaseViewHolder(activity, view) {
    companion object {
        /**
         * Inflates with a null parent, so the layout parameters on the XML root are not applied to
         * the view.
         */
        fun create(activity: BaseActivity): RateHeadViewHolder {
            return RateHeadViewHolder(
                activity,
                LayoutInflater.from(activity).inflate(R.layout.item_rate_head, null)
            )
        }
    }

    /**
     * Each label is the name, a line break, then "(US$/", the plantilla_g string and ")".
     */
    init {
        mItemView.findViewById<TextView>(R.id.standard)
            .setText(ResourceHelper.getString(R.string.standard) + "\n(US$/" + ResourceHelper.getString(R.string.plantilla_g) + ")")

        mItemView.findViewById<TextView>(R.id.economic)
            .setText(ResourceHelper.getString(R.string.economic) + "\n(US$/" + ResourceHelper.getString(R.string.plantilla_g) + ")")
    }
}
