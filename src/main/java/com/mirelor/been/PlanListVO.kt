/*
 * Wraps a list of PlanVO entries with a phone-setup flag and profile status.
 */
package com.mirelor.been

data class PlanListVO(
    //false 不需要设置手机号，需要为true
    var needSetPhone: Boolean = false,
    //用户状态
    var profileStatus: Int = 0,
    var planList: List<PlanVO> = ArrayList()
) {
}
