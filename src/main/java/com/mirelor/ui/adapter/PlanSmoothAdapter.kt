/*
 * Shows PlanVO2 groups through PlanViewHolder with a fixed item style, and keeps the plan
 * selection in the groups' plan flags. Index taps reach the scroll listener as an item click with
 * the index. A plan tap clears every plan flag and every group's showDesc, then selects the tapped
 * plan. It then turns on showDesc for the group that now holds a selected plan and reports the
 * plan. getSelectedPlan reads the plan flags back.
 */
package com.mirelor.ui.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mirelor.base.BaseActivity
import com.mirelor.been.PlanBean
import com.mirelor.been.PlanVO2
import com.mirelor.ui.viewHolder.PlanViewHolder
import com.mirelor.widget.OnItemClickListener2

@SuppressLint("NotifyDataSetChanged")
class PlanSmoothAdapter(
    private val activity: BaseActivity,
    val smoothScrollListener: SmoothScrollListener,
    private val itemStyle: Int = PlanViewHolder.getSelectedDefault()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var planList: MutableList<PlanVO2> = ArrayList()

    override fun getItemCount(): Int = planList.size

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PlanViewHolder).bindPlan(planList[position], object : PlanItemListener {
            override fun onIndexClick(index: Int) {
                smoothScrollListener.onItemClick(index)
            }

            override fun onItemClick(plan: PlanBean) {
                // 如果已经选中,直接返回
                if (plan.selected) return
                planList.forEach {
                    it.showDesc = false
                    it.list.forEach { plan -> plan.selected = false }
                }
                plan.selected = true
                // A second pass finds the tapped plan's group by its flag, because the callback
                // receives only the PlanBean and not its group.
                planList.forEach {
                    it.list.forEach { plan ->
                        if (plan.selected) {
                            it.showDesc = true
                        }
                    }
                }
                smoothScrollListener.onPlanSelected(plan)
            }
        }, itemStyle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PlanViewHolder.create(activity)
    }

    /**
     * First group containing a selected plan, or a new PlanVO2 when none is selected.
     */
    fun getSelectedPlan(): PlanVO2 {
        planList.forEach { city ->
            city.list.forEach { plan ->
                if (plan.selected) return city
            }
        }
        return PlanVO2()
    }

    interface PlanItemListener : OnItemClickListener2<PlanBean> {
        fun onIndexClick(index: Int)
    }

    interface SmoothScrollListener : OnItemClickListener2<Int> {
        // 当item被选中的时候
        fun onPlanSelected(plan: PlanBean)
    }
}
