package app.api

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastManagerFactory
import app.dao.manager.UserSettingsStore
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

class VerifyBindRepo {

    fun checkEmailAvailable(email: String): Observable<Boolean> {
        return PingMeApplication.instance.domain.checkEmail(email)
    }

    fun checkPhoneAvailable(phone: String): Observable<Boolean> {
        return PingMeApplication.instance.domain.checkPhone(phone)
    }

    /**
     * The second call starts only after the code check emits, and the check's value is ignored. If
     * the check errors, no availability check or bind request is made. checkOnly picks an
     * availability check over a bind request.
     */
    fun verifyEmailAndRoute(
        verifyid: String,
        activationcode: String,
        email: String,
        checkOnly: Boolean
    ): Observable<Boolean> {
        return PingMeApplication.instance.domain
            .verifyEmailCode(verifyid, activationcode)
            .flatMap {
                if (checkOnly) {
                    checkEmailAvailable(email)
                } else {
                    requestEmailBinding(email)
                }
            }
    }

    /**
     * Same flow as the email version. Here the phone is also sent with the code check.
     */
    fun verifyPhoneAndRoute(
        verifyid: String,
        activationcode: String,
        phone: String,
        checkOnly: Boolean
    ): Observable<Boolean> {
        return PingMeApplication.instance.domain
            .verifyPhoneCode(verifyid, activationcode, phone)
            .flatMap {
                if (checkOnly) {
                    checkPhoneAvailable(phone)
                } else {
                    requestPhoneBinding(phone)
                }
            }
    }

    fun requestEmailBinding(email: String): Observable<Boolean> {
        return PingMeApplication.instance.domain.requestBindEmail(email)
    }

    fun requestPhoneBinding(phone: String): Observable<Boolean> {
        return PingMeApplication.instance.domain.requestBindPhone(phone)
    }

    /**
     * The value bindEmail returns is discarded, and each emission is mapped to true.
     */
    fun verifyAndBindEmail(verifyid: String, activationcode: String, email: String): Observable<Boolean> {
        return PingMeApplication.instance.domain
            .verifyEmailCode(verifyid, activationcode)
            .flatMap {
                PingMeApplication.instance.domain.bindEmail(email)
            }
            .map { true }
    }

    fun verifyAndBindPhone(verifyid: String, activationcode: String, phone: String): Observable<Boolean> {
        return PingMeApplication.instance.domain
            .verifyPhoneCode(verifyid, activationcode, phone)
            .flatMap {
                PingMeApplication.instance.domain.bindPhone(phone)
            }
            .map {
                // This runs only after the phone bind emits, and the email path has no such step.
                // The pending flag is set before the upload broadcast goes out.
                UserSettingsStore.isUploadPending = true
                val intent = Intent()
                intent.action = "com.mirelor.service.ContactSyncService.uploadContact"
                BroadcastManagerFactory.getInstance(PingMeApplication.instance).sendBroadcast(intent)
                true
            }
    }

}
