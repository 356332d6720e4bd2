/*
 * Forwards the membership screen's plan-list and subscribe requests to the application's domain,
 * looked up on each call, and returns its Observables unmapped.
 */
package app.api

import com.mirelor.been.MembershipPlanVO
import com.mirelor.been.TipListVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

/** The membership screen's calls, passed to the application domain. */
class MembershipRepository {

    fun getPlanList(): Observable<MembershipPlanVO> =
        PingMeApplication.mApp.domain.getMembershipPlanList()

    fun subscribe(productId: Int): Observable<TipListVO> =
        PingMeApplication.mApp.domain.getSubscribeMembership(productId)
}
