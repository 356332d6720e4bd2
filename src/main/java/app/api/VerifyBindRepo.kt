/*
 * Verifies emailed or texted codes on the server, and then either checks that the address or
 * number is available or binds it to the account. The verify…AndRoute methods chain code
 * validation to either the availability check or a binding request, chosen by checkOnly. The
 * verifyAndBind… methods chain validation to an update call, and map any emitted result to true.
 * After binding a phone, a pending-upload flag is set and a local broadcast is sent.
 */
package app.api

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastManagerFactory
import app.dao.manager.UserSettingsStore
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

class VerifyBindRepo {

    fun checkEmailAvailable(email: String): Observable<Boolean> {
        return PingMeApplication.mApp.domain.createAccountByEmail(email)
    }

    fun checkPhoneAvailable(phone: String): Observable<Boolean> {
        return PingMeApplication.mApp.domain.createAccountByPhone(phone)
    }

    fun verifyEmailAndRoute(
        verifyid: String,
        activationcode: String,
        email: String,
        checkOnly: Boolean
    ): Observable<Boolean> {
        return PingMeApplication.mApp.domain
            .validateEmailCode(verifyid, activationcode)
            .flatMap {
                // This runs only after validation emits. A validation error skips the second
                // request and reaches the subscriber directly.
                if (checkOnly) {
                    checkEmailAvailable(email)
                } else {
                    requestEmailBinding(email)
                }
            }
    }

    fun verifyPhoneAndRoute(
        verifyid: String,
        activationcode: String,
        phone: String,
        checkOnly: Boolean
    ): Observable<Boolean> {
        // Phone validation also sends the phone number, unlike email validation.
        return PingMeApplication.mApp.domain
            .validateCode(verifyid, activationcode, phone)
            .flatMap {
                if (checkOnly) {
                    checkPhoneAvailable(phone)
                } else {
                    requestPhoneBinding(phone)
                }
            }
    }

    fun requestEmailBinding(email: String): Observable<Boolean> {
        return PingMeApplication.mApp.domain.setAccountEmail(email)
    }

    fun requestPhoneBinding(phone: String): Observable<Boolean> {
        return PingMeApplication.mApp.domain.setPhone(phone)
    }

    fun verifyAndBindEmail(verifyid: String, activationcode: String, email: String): Observable<Boolean> {
        return PingMeApplication.mApp.domain
            .validateEmailCode(verifyid, activationcode)
            .flatMap {
                // Whatever updateEmail emits is replaced by true below, so only an error reports
                // failure.
                PingMeApplication.mApp.domain.updateEmail(email)
            }
            .map { true }
    }

    fun verifyAndBindPhone(verifyid: String, activationcode: String, phone: String): Observable<Boolean> {
        return PingMeApplication.mApp.domain
            .validateCode(verifyid, activationcode, phone)
            .flatMap {
                PingMeApplication.mApp.domain.updatePhone(phone)
            }
            .map {
                // The flag is set before the broadcast. LocalBroadcastManager delivers the intent
                // only to receivers registered with it inside this app process.
                UserSettingsStore.isUploadPending = true
                val intent = Intent()
                intent.action = "com.mirelor.service.ContactSyncService.uploadContact"
                BroadcastManagerFactory.getInstance(PingMeApplication.mApp).sendBroadcast(intent)
                true
            }
    }

}
