/*
 * Carries one plan's price, period, discount and description lists, Serializable so it can be
 * passed whole, with equality keyed on planId alone.
 */
package com.mirelor.been

import java.io.Serializable

data class PlanBean(
    var planId: String = "0",
    //套餐金额
    var planRent: String = "",
    var chargeType: String = "",
    //套餐类型名称
    var countryName: String = "",
    //计费周期
    var planRentPeriod: String = "",
    //副标题名称
    var planSubRentPeriod: String = "",
    //优惠信息
    var discount: String = "",
    //客户端使用识别是否被选中
    var selected: Boolean = false,
    //客户端使用判断是否为当前使用套餐
    var isCurrentPlan: Boolean = false,
    var planDescList: List<PlanDesc> = listOf(),
    var planOption: String = "",
    //next payment date
    var nextPaymentDate: String = ""
) : Serializable {

    //套餐只按 planId 判断是否相同
    override fun equals(other: Any?): Boolean = other is PlanBean && planId == other.planId

    /**
     * Hashes planId only, matching equals, so two beans differing in other fields collapse to one
     * in sets and maps.
     */
    override fun hashCode(): Int = planId.hashCode()

    companion object {
        private const val serialVersionUID = 1L
    }
}
