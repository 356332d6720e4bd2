/*
 * Forwards plan queries, plan changes and plan subscription to the shared domain object, returning
 * its Observables without changes.
 */
package app.api

import com.mirelor.been.ChangePlanListVo
import com.mirelor.been.ChangePlanSucVO
import com.mirelor.been.PlanListVO
import com.mirelor.been.SubscribeVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

class PlanApi {


    fun changePlan(briveTo: String, planId: String, type: String): Observable<ChangePlanSucVO> {
        return PingMeApplication.mApp.domain.changePlan(briveTo, planId, type)
    }

    fun getPlanList(briveTo: String): Observable<PlanListVO> {
        return PingMeApplication.mApp.domain.getManagePlanList(briveTo)
    }


    fun getPlanListByCode(code: String, type: String): Observable<PlanListVO> {
        // This is a different call from getPlanList above. This one queries by code and type
        // through the domain's getPlanList, while the other goes through getManagePlanList by
        // briveTo.
        return PingMeApplication.mApp.domain.getPlanList(code, type)
    }

    fun getChangePlanList(briveTo: String, planId: String): Observable<ChangePlanListVo> {
        return PingMeApplication.mApp.domain.preChangePlan(briveTo, planId)
    }

    /**
     * 订阅流程
     */
    fun subscribePlan(code: String, type: String, telCode: String, number: String, planId: String): Observable<SubscribeVO> {
        // The domain expects telCode and number first, then code, type and planId, which differs
        // from this method's parameter order.
        return PingMeApplication.mApp.domain.subscribeMelteRex(telCode, number, code, type, planId)
    }

}
