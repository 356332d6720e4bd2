/*
 * Forwards the three steps of phone and email verification to the shared domain object and returns
 * its Observables unchanged.
 */
package app.api

import app.view.RemoteApi
import com.mirelor.been.PreRequestToVerifyVO
import com.mirelor.been.RequestToVerifyVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

class PhoneVerifyApi : RemoteApi {


    /**
     * 预验证
     */
    fun requestPreVerify(telCode: String): Observable<PreRequestToVerifyVO> {
        return PingMeApplication.mApp.domain.preRequestToVerify(telCode)
    }

    /**
     * 发起验证
     */
    fun requestVerify(countrycode: String, needCaptcha: Int, teleCode: String, phone: String): Observable<RequestToVerifyVO> {
        // Arguments go through in the same order and form, and needCaptcha stays an Int as
        // received.
        return PingMeApplication.mApp.domain.requestToVerify(countrycode, needCaptcha, teleCode, phone)
    }


    /**
     * 发起邮件验证
     */
    fun requestEmailVerify(email: String): Observable<RequestToVerifyVO> {
        return PingMeApplication.mApp.domain.requestEmailVerification(email)
    }
}
