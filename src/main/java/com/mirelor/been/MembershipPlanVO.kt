/*
 * Pairs a benefits text with a list of plans, both starting empty.
 */
package com.mirelor.been

data class MembershipPlanVO(
    var benefits: String = "",
    var planList: List<ValidPlanVO> = arrayListOf()
)
