package app.view

import com.mirelor.been.ConfigVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

/** The verification screens' server calls beside their own: the selected country and the server's config. */
interface RemoteApi : SmsRepository {

    fun getConfig(): Observable<ConfigVO> = PingMeApplication.mApp.domain.getConfig()
}
