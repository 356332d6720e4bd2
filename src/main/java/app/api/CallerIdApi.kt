/*
 * Builds the user's caller-ID text from stored settings and forwards rate queries to the shared
 * domain object. getCallerId reads the settings each time it is subscribed. It fails with
 * IllegalStateException in anonymous mode or when the stored number cannot be parsed.
 */
package app.api

import app.dao.manager.UserSettingsStore
import com.mirelor.R
import com.mirelor.been.QRatesVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.PhoneUtils
import com.mirelor.utils.ResourceHelper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class CallerIdApi {

    private fun buildCallerId(emitter: ObservableEmitter<String>) {
        val settings = UserSettingsStore.userSettingsInfo
        if (settings.SET_ANONYMOUS) {
            emitter.onError(IllegalStateException("set anonymous"))
            emitter.onComplete()
        } else {
            val mCallerId = PhoneUtils.parsePhoneNumber(settings.MY_CALLER_ID)
            if (mCallerId != null) {
                // Country code 44 and national number 2079460000 give "<caller id label>: (+44)
                // 2079460000".
                emitter.onNext(
                    "${ResourceHelper.getString(R.string.sip_caller_id)}: (+${mCallerId.countryCode}) ${mCallerId.nationalNumber}"
                )
            } else {
                emitter.onError(IllegalStateException("no found validNumber"))
            }
        }
    }

    fun getCallerId(): Observable<String> {
        return Observable.create(this::buildCallerId)
    }

    fun getRates(toCall: String, tariffId: String): Observable<QRatesVO> {
        return PingMeApplication.mApp.domain.queryRates(toCall, tariffId)
    }

}
