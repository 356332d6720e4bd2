package app.api

import app.dao.manager.UserSystemInfoHolder
import com.mirelor.been.UserSystemInfo
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * The splash screen's start: the device's stored system info, and the device's rover account made
 * by the server and saved as the user session.
 */
class SystemInfoApi {

    fun getSystemInfo(): Observable<UserSystemInfo> =
        Observable.fromCallable { UserSystemInfoHolder.getUserSystemInfo() }

    /** Gives the new account's callpin once the session is saved. */
    fun createAccount(): ObservableSource<String> {
        val domain = PingMeApplication.mApp.domain
        return domain.restoreAccount("", "").map {
            domain.saveAccount(it, false)
            it.callpin
        }
    }
}
