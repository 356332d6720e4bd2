/*
 * Forwards verification-code SMS, number locking, SMS sending and subscription calls to the shared
 * domain object. Only the SMS list is changed on the way, with its dates rewritten to local time
 * in place.
 */
package app.api

import com.mirelor.been.LockVerificationVO
import com.mirelor.been.VerificationVO
import com.mirelor.been.VerifySmsListVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils as StringUtils
import io.reactivex.Observable

class SmsVerifyApi {

    /**
     * 服务器返回的时间是UTC时间，需要转成系统时间
     */
    private fun formatSmsDates(
        it: VerifySmsListVO,
    ): VerifySmsListVO {
        // Each date string is replaced by the result of StringUtils.utcToLocalTime, and the same
        // VerifySmsListVO is returned for the map step.
        it.smsList.forEach { sms ->
            sms.date = StringUtils.utcToLocalTime(sms.date)
        }
        return it
    }

    fun getVerifySmsList(app: String, number: String): Observable<VerifySmsListVO> {
        return PingMeApplication.mApp.domain.getVerificationCodeSms(app, number)
            .map(this::formatSmsDates)
    }

    fun lockVerification(
        app: String,
        number: String,
        code: String,
        lastNumber: String,
        lastApp: String,
        supportPhoneNumberType: Boolean,
        verifiedLimit: Int,
    ): Observable<LockVerificationVO> {
        // All seven arguments pass through in the order received.
        return PingMeApplication.mApp.domain.lockVerificationCodePhone(
            app,
            number,
            code,
            lastNumber,
            lastApp,
            supportPhoneNumberType,
            verifiedLimit,
        )
    }

    /**
     * 短信发送
     */
    fun sendSms(from: String, to: String, text: String, app: String): Observable<VerificationVO> {
        return PingMeApplication.mApp.domain.sendAppSms(from, to, text, app)
    }

    fun getVerification(app: String, number: String): Observable<VerificationVO> {
        // getVerification calls the domain's subscribeVerificationCodePhone for the app and
        // number.
        return PingMeApplication.mApp.domain.subscribeVerificationCodePhone(app, number)
    }
}
