/*
 * Wraps account-level calls in RxJava Observables and keeps no state of its own. Most methods hand
 * back the Observable from the domain object on PingMeApplication.mApp unchanged. A few build the
 * value themselves from the recent manager, the message DAO or a share Intent. handshake adds its
 * own step: it inspects the handshake result, can turn it into a ForceUpgradeException error, and
 * delivers the outcome on the UI scheduler.
 */
package app.api

import android.content.Intent
import com.mirelor.base.BaseActivity
import com.mirelor.been.BannerAdsVo
import com.mirelor.been.BlackListVO
import com.mirelor.been.HandShakingVO
import com.mirelor.been.LogoutVO
import com.mirelor.been.UpgradeVo
import com.mirelor.been.VerificationVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AppUtils
import io.reactivex.Observable
import logging.Logger
import app.rx.SchedulerProvider
import app.exception.ForceUpgradeException

class AccountRepository {

    /**
     * The block runs at subscription, not when this method is called, so the count read is the one
     * current when someone subscribes.
     */
    fun getUnreadCount(): Observable<Int> = Observable.create<Int> {
        it.onNext(PingMeApplication.mApp.recentManager.unreadCount)
    }

    fun getVerification(): Observable<VerificationVO> =
        PingMeApplication.mApp.domain.updateBaseInfo()

    fun createShareIntent(): Observable<Intent> = Observable.create<Intent> {
        val shareIntent: Intent = AppUtils.shareIntent()
        shareIntent.putExtra(Intent.EXTRA_TEXT, "")
        it.onNext(shareIntent)
        it.onComplete()
    }

    fun getBannerAds(): Observable<BannerAdsVo> =
        PingMeApplication.mApp.domain.getAdConfig()

    fun getBlackList(): Observable<BlackListVO> =
        PingMeApplication.mApp.domain.getBlacklist()

    fun getTextValue(): Observable<String> =
        PingMeApplication.mApp.domain.getRegisterBonus()

    /**
     * Emits the message DAO's pending count once and then completes.
     */
    fun getUnreadTotal(): Observable<Int> = Observable.create<Int> {
        it.onNext(PingMeApplication.mApp.messageDaoManager.countPending())
        it.onComplete()
    }

    fun getUpgradeInfo(): Observable<UpgradeVo> =
        PingMeApplication.mApp.domain.getUpgradeInfo()

    /**
     * The check needs the exact string "yes", so "Yes" or "YES" does not trigger it. A throw
     * inside flatMap reaches subscribers as onError with ForceUpgradeException instead of the
     * value.
     */
    fun handshake(): Observable<HandShakingVO> = PingMeApplication.mApp.domain.getHandShaking()
        .flatMap { vo ->
            if (vo.needforceupgrade == "yes") {
                throw ForceUpgradeException(2131689645, vo.upgradelink)
            }
            if (vo.needforcelogout == "yes") {
                // a forced logout is not acted on here
            }
            Observable.just(vo)
        }
        .observeOn(SchedulerProvider.ui())
        .doFinally {}

    /**
     * The verification result itself is dropped: each item it emits becomes a new, empty LogoutVO.
     */
    fun logout(activity: BaseActivity): Observable<LogoutVO> =
        activity.fetchVerification().map { LogoutVO() }

    fun getPhoneVerification(): Observable<VerificationVO> =
        PingMeApplication.mApp.domain.deleteAccount()

    fun registerPushTokens(
        firebaseToken: String,
        umToken: String,
        hwToken: String,
        gtToken: String
    ): Observable<VerificationVO> {
        Logger.log("fb: $firebaseToken\num: $umToken\nkw: $hwToken\ngt: $gtToken")
        return PingMeApplication.mApp.domain.uploadPushToken(
            firebaseToken, umToken, hwToken, gtToken
        )
    }
}
