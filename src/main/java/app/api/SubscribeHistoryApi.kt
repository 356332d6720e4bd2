/*
 * Forwards two calls to the shared domain object: a paged verification-phone list by ym and
 * nextPage, and a resubscription for a history id and date.
 */
package app.api

import com.mirelor.been.SubscribeVO
import com.mirelor.been.VerificationPhoneVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

class SubscribeHistoryApi {


    fun getVerificationPhoneList(ym: String, nextPage: String): Observable<VerificationPhoneVO> {
        return PingMeApplication.mApp.domain.getVerificationPhoneList(ym, nextPage)
    }

    fun getSubscribeDetail(historyId: String, date: String): Observable<SubscribeVO> {
        return PingMeApplication.mApp.domain.resubscribeVerificationCodePhone(historyId, date)
    }
}
