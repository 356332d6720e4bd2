/*
 * Profile operations. shareIntent emits a share Intent built by AppUtils. updateProfile forwards
 * the eight address fields, in the same order, to domain.setProfile.
 */
package app.api

import android.content.Intent
import com.mirelor.been.ProfileVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AppUtils
import io.reactivex.Observable

class ProfileRepository {

    /**
     * This is a getter, so each read creates a new Observable, and the Intent is only built when
     * someone subscribes.
     */
    val shareIntent: Observable<Intent>
        get() = Observable.create {
            it.onNext(AppUtils.shareIntent())
            it.onComplete()
        }

    fun updateProfile(
        firstName: String,
        lastName: String,
        address: String,
        city: String,
        province: String,
        country: String,
        regionCode: String,
        postalCode: String
    ): Observable<ProfileVO> {
        return PingMeApplication.mApp.domain.setProfile(
            firstName,
            lastName,
            address,
            city,
            province,
            country,
            regionCode,
            postalCode
        )
    }
}
