package app.view

import app.dao.manager.UserSettingsStore
import com.mirelor.been.ConfigVO
import com.mirelor.been.CountryInfo
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.CountryUtils
import io.reactivex.Observable

/**
 * What the verification screens read beside their own calls: the server's config and the country
 * the user picked (the device's country until one is picked).
 */
interface RemoteApi {
    fun getConfig(): Observable<ConfigVO> = PingMeApplication.mApp.domain.getConfig()

    fun getCountryInfo(): Observable<CountryInfo> = Observable.fromCallable {
        CountryUtils.getCountryInfo(UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY)
    }
}
