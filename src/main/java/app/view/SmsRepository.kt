package app.view

import app.dao.manager.UserSettingsStore
import com.mirelor.been.CountryInfo
import com.mirelor.utils.CountryUtils
import io.reactivex.Observable

/** A screen's source of data that sends from the user's selected country. */
interface SmsRepository {

    /** The country the user selected, once. */
    fun getCountryInfo(): Observable<CountryInfo> = Observable.create {
        it.onNext(CountryUtils.getCountryInfo(UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY))
        it.onComplete()
    }
}
