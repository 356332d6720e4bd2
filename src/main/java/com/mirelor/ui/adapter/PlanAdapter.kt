/*
 * Lists valid plans and keeps one selected row, which starts at position 0. Each bound row
 * receives its own position and the selected position. A click passes the plan to the outer
 * listener, moves the selection to that row and redraws all rows, so the old and new selected rows
 * both update.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.been.ValidPlanVO
import com.mirelor.ui.viewHolder.ValidPlanViewHolder
import com.mirelor.widget.OnItemClickListener
import com.mirelor.widget.OnItemClickListener2

class PlanAdapter(
    private val activity: BaseActivity,
    private var data:List<ValidPlanVO>,
    private var onItemClickListener: OnItemClickListener2<ValidPlanVO>
) : RecyclerView.Adapter<ValidPlanViewHolder>() {
    /**
     * setData does not reset this, so a new list keeps the previous index as its selection.
     */
    private var selectedPosition=0
    fun setData(data: List<ValidPlanVO>){
        this.data=data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ValidPlanViewHolder, position: Int) {
        val vo = data[position]
        holder.bind(position,selectedPosition ,vo,object :OnItemClickListener<ValidPlanVO>{
            override fun onItemClick(item: ValidPlanVO,position: Int) {
                LogUtils.w(item)
                onItemClickListener.onItemClick(item)
                // The position comes from the holder's callback, not from the position captured at
                // bind time.
                selectedPosition=position
                notifyDataSetChanged()
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValidPlanViewHolder {
        return ValidPlanViewHolder.create(activity, parent)
    }
}
