/*
 * Forwards two requests to the application-wide domain object and returns its Observables
 * unchanged: the app list, and the phone list for a code and app pair.
 */
package app.api

import com.mirelor.been.AppListVO
import com.mirelor.been.VerificationSMSCodeVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

class AppVerifyApi {

    fun getAppList(): Observable<AppListVO> {
        return PingMeApplication.mApp.domain.getAppList()
    }

    fun getVerificationSmsCode(code: String, app: String): Observable<VerificationSMSCodeVO> {
        return PingMeApplication.mApp.domain.getVerificationCodePhoneList(code, app)
    }
}
