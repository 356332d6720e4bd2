/*
 * Groups a named set of plan entries with flags for showing descriptions, showing the plan list
 * and selection, and supports Java serialization.
 */
package com.mirelor.been

import java.io.Serializable

data class PlanVO2(
    var urlDict: HashMap<String, String> = hashMapOf(),
    var planName: String="",
    var list: List<PlanBean> = arrayListOf(),
    var showDesc: Boolean = false,
    var showPlanList: Boolean = false,
    var selected: Boolean = false,
    var chargeType: String = "",
    var discount: String = "",
    var planBriefList:List<PlanBriefBean> = emptyList(),
    var popular:String="",
    //每个套餐 额度选项
    var planOption: String = "",
    var countryName:String ="",
):Serializable {
    companion object {
        /**
         * A fixed version id keeps stored forms readable; writing only succeeds if every element
         * type held is also Serializable.
         */
        private const val serialVersionUID = 1L
    }
}
