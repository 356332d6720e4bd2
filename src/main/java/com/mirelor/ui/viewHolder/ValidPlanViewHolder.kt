/*
 * Shows one ValidPlanVO as a selectable item: create inflates the layout, then bind styles and
 * fills it for a position and sends clicks to a listener. Selection is not stored here, so the
 * caller must pass the selected index as currentPosition on every bind. Colors and background come
 * from comparing the two positions.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.ValidPlanVO
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.OnItemClickListener
import recyclerbase.BaseViewHolder

class ValidPlanViewHolder(activity: BaseActivity, itemView: View) :
    BaseViewHolder(activity, itemView) {
    /**
     * Passes the item and the position captured at bind time to the listener.
     */
    private fun onPlanClick(
        onItemClickListener: OnItemClickListener<ValidPlanVO>,
        vo: ValidPlanVO,
        position: Int,
        v: View
    ) {
        onItemClickListener.onItemClick(vo, position)
    }

    fun bind(
        position: Int,
        currentPosition: Int,
        vo: ValidPlanVO,
        onItemClickListener: OnItemClickListener<ValidPlanVO>
    ) {
        // Example: bind(3, 3, ...) gives main-colored title, tip and rent on the selected
        // background, while bind(2, 3, ...) gives gray text on the unselected one. Both branches
        // set every styled property, so a reused view never keeps an earlier item's look.
        if (position == currentPosition) {
            mItemView.findViewById<SuperTextView>(R.id.title)
                .setTextColor(ResourceHelper.getColor(R.color.main))
            mItemView.findViewById<SuperTextView>(R.id.tip)
                .setTextColor(ResourceHelper.getColor(R.color.main))
            mItemView.findViewById<SuperTextView>(R.id.rent)
                .setTextColor(ResourceHelper.getColor(R.color.main))
            mItemView.setBackground(ResourceHelper.getDrawable(R.drawable.bg_element_selected))
        } else {
            mItemView.findViewById<SuperTextView>(R.id.title)
                .setTextColor(ResourceHelper.getColor(R.color.gray))
            mItemView.findViewById<SuperTextView>(R.id.tip)
                .setTextColor(ResourceHelper.getColor(R.color.gray))
            mItemView.findViewById<SuperTextView>(R.id.rent)
                .setTextColor(ResourceHelper.getColor(R.color.gray))
            mItemView.setBackground(ResourceHelper.getDrawable(R.drawable.bg_element_unselected))
        }
        // Text is rewritten on every bind, so a reused view shows only this vo's title, tip and
        // rent.
        mItemView.findViewById<SuperTextView>(R.id.title).text = vo.title
        mItemView.findViewById<SuperTextView>(R.id.tip).text = vo.tip
        mItemView.findViewById<SuperTextView>(R.id.rent).text = vo.rent
        // Replaces any earlier click listener and captures this call's vo and position.
        mItemView.setOnClickListener { v: View ->
            onPlanClick(
                onItemClickListener,
                vo,
                position,
                v
            )
        }
    }

    companion object {
        /**
         * Inflates against parent with attachToRoot false, so the XML layout parameters suit that
         * parent while adding the view is left to the caller.
         */
        fun create(activity: BaseActivity, parent: ViewGroup): ValidPlanViewHolder {
            return ValidPlanViewHolder(
                activity,
                LayoutInflater.from(activity)
                    .inflate(R.layout.valid_plan_holder_layout, parent, false)
            )
        }
    }
}
