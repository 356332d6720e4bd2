/*
 * Shows a list of PlanVO2 groups, one ChoosePlanViewHolder per group, and tracks which plan is
 * chosen through the selected flags on the groups and their plans. Each bind gives the holder a
 * wrapper listener. Toggle, index and detail events pass straight through to the caller's
 * listener. A selection first clears every group's and every plan's flag, then flags the chosen
 * pair, then forwards the event. getSelectedPlan reads the plan flags back, and the adapter makes
 * no notify call after a selection.
 */
package com.mirelor.ui.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mirelor.base.BaseActivity
import com.mirelor.been.PlanBean
import com.mirelor.been.PlanVO2
import com.mirelor.ui.viewHolder.ChoosePlanViewHolder

/**
 * 选择充值的方案
 */
@SuppressLint("NotifyDataSetChanged")
class ChoosePlanAdapter(private val activity: BaseActivity, val listener: ChoosePlanListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The caller assigns or edits this list directly, and assigning it does not refresh the view.
     */
    var planList: MutableList<PlanVO2> = mutableListOf()

    override fun getItemCount() = planList.size

    override fun getItemViewType(position: Int) = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ChoosePlanViewHolder).bind(planList[position], object : ChoosePlanListener {
            override fun onToggle(checked: Boolean) {
                listener.onToggle(checked)
            }

            override fun onIndexClick(index: Int) {
                listener.onIndexClick(index)
            }

            override fun onDetailClick(planBean: PlanBean, planVO2: PlanVO2) {
                listener.onDetailClick(planBean, planVO2)
            }

            // Clearing everything before setting leaves only the chosen plan and its group
            // flagged; e.g. picking plan 2 of group B unflags plan 1 of group A if that was
            // selected before.
            override fun onPlanSelected(planBean: PlanBean, planVO2: PlanVO2) {
                planList.forEach {
                    it.selected = false
                    it.list.forEach { plan ->
                        plan.selected = false
                    }
                }
                planBean.selected = true
                planVO2.selected = true
                listener.onPlanSelected(planBean, planVO2)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ChoosePlanViewHolder.create(activity)
    }

    /**
     * Looks only at plan flags and returns the first group holding a selected plan; when none is
     * selected it returns a new PlanVO2 instead of null, so callers must tell the empty case from
     * its contents.
     */
    fun getSelectedPlan(): PlanVO2 {
        planList.forEach { city ->
            city.list.forEach { plan ->
                if (plan.selected) return city
            }
        }
        return PlanVO2()
    }

    interface ChoosePlanListener {
        fun onToggle(checked: Boolean)
        fun onIndexClick(index: Int)
        fun onDetailClick(planBean: PlanBean, planVO2: PlanVO2)
        fun onPlanSelected(planBean: PlanBean, planVO2: PlanVO2)
    }
}
