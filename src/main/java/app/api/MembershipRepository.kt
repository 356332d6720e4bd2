package app.api

import com.mirelor.been.MembershipPlanVO
import com.mirelor.been.TipListVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

class MembershipRepository {
    fun getPlanList(): Observable<MembershipPlanVO> = PingMeApplication.mApp.domain.getMembershipPlanList()

    /** Buys or renews the membership plan [type] from the balance. */
    fun subscribe(type: Int): Observable<TipListVO> = PingMeApplication.mApp.domain.getSubscribeMembership(type)
}
