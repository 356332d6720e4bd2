/*
 * Wraps account-related domain calls and local settings flags in RxJava observables. Server calls
 * come straight from the application's domain object, while the check-in reminder and silent-mode
 * flags are read, flipped and written back through UserSettingsStore inside Observable.create.
 * Balance data passes through applyBonusText, which changes each BonusVO in place, adding bonus
 * strings and a styled points line before it is emitted. Each property getter builds a new
 * observable on every access, so nothing runs until a caller subscribes.
 */
package app.api

import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import app.dao.manager.UserSettingsStore
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.BonusVO
import com.mirelor.been.CheckInVO
import com.mirelor.been.LogoutVO
import com.mirelor.been.VerificationVO
import com.mirelor.been.VideoBonusVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.SizedColorSpan
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class AccountRepository2 {

    private fun emitLaunchIntent(it: ObservableEmitter<Intent?>) {
        // The !! makes a null launch intent throw inside the create block, and RxJava passes that
        // to the subscriber as onError instead of emitting a null.
        it.onNext(AppUtils.launchIntent()!!)
        it.onComplete()
    }

    private fun toLogoutVO(it: VerificationVO): LogoutVO {
        val vo = LogoutVO()
        return vo
    }

    private fun emitRemainCheckin(
        needToggle: Boolean,
        it: ObservableEmitter<Boolean?>
    ) {
        val info = UserSettingsStore.userSettingsInfo
        if (needToggle) {
            // The stored flag is inverted and the whole settings object written back only when
            // needToggle is true; otherwise the current value is emitted unchanged. A null flag
            // makes the !! throw.
            info.SHOULD_REMAIN_TO_CHECKIN = !info.SHOULD_REMAIN_TO_CHECKIN!!
            UserSettingsStore.userSettingsInfo = info
        }
        // One value is emitted and the stream is not completed.
        it.onNext(info.SHOULD_REMAIN_TO_CHECKIN)
    }

    private fun emitSilentSwitch(it: ObservableEmitter<Boolean?>) {
        val silentOn = UserSettingsStore.isSilentModeOn
        // The new value is written first and then read back from the store, so the emitted value
        // is whatever the store now holds.
        UserSettingsStore.isSilentModeOn = !silentOn!!
        it.onNext(UserSettingsStore.isSilentModeOn)
    }

    private fun applyBonusText(it: BonusVO): BonusVO {
        val checkinbonus = it.getCheckinbonus()
        // Both bonuses are multiplied by 10000 before being placed between the dollar label and
        // the minutes label, so a bonus of 2 appears as 2 × 10000.
        val `val` = it.getVideobonus() * 10000
        it.setCheckInBonusGif(
            ResourceHelper.getString2(R.string.text_label_dollar) + " " + (checkinbonus * 10000) + " " + ResourceHelper.getString2(
                R.string.text_label_minutes
            )
        )
        it.setVideoBonusGif(ResourceHelper.getString2(R.string.text_label_dollar) + " " + `val` + " " + ResourceHelper.getString2(R.string.text_label_minutes))
        // The invite text is set only when either flag is true, and both getters are forced with
        // !!. The "{dollar}" placeholder in the resource string is replaced by the invite bonus.
        if (it.getCanSetInviter()!! || it.getCanInvite()!!) {
            it.setInviteBonusGif(
                ResourceHelper.getString2(R.string.label_invite_bonus_gif).replace(
                    "{dollar}",
                    it.getInviteBonus()
                )
            )
        }

        val text =
            StringBuffer(ResourceHelper.getString2(R.string.text_label_points)).append(": ")
                .append(it.getPoints()).toString()
        it.setSpannableString(SpannableString(text))
        // This span and the next both start at the last space, so they cover that space plus the
        // points value. With a label "Points" the text is "Points: 120", and the range is 7 to 11.
        it.getSpannableString()!!.setSpan(
            AbsoluteSizeSpan(ResourceHelper.getDimensionPixelSize2(R.dimen.text_size_58px)),
            text.lastIndexOf(" "),
            text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The size-and-colour span added next runs from 0 to the first space, so with a one-word
        // label it covers the label and colon. Its INCLUSIVE_EXCLUSIVE flag lets it grow with text
        // inserted at its start.
        it.getSpannableString()!!.setSpan(
            ForegroundColorSpan(ResourceHelper.getColor2(R.color.text_black)),
            text.lastIndexOf(" "),
            text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // 其次，应用SizedColorSpan给前半部分文字
        it.getSpannableString()!!.setSpan(
            SizedColorSpan(
                ResourceHelper.getDimensionPixelSize2(R.dimen.text_size_44px),
                Color.parseColor("#FF8B4C")
            ), 0, text.indexOf(" "), Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return it
    }

    val checkInInfo: Observable<CheckInVO>
        get() = PingMeApplication.mApp.domain.checkIn()

    /**
     * This property is backed by domain.deleteAccount(), so subscribing to it issues that call.
     */
    val verificationStatus: Observable<VerificationVO>
        get() = PingMeApplication.mApp.domain.deleteAccount()

    fun getLaunchIntent(): Observable<Intent?> {
        return Observable.create { it -> emitLaunchIntent(it) }
    }

    val videoBonus: Observable<VideoBonusVO>
        get() = PingMeApplication.mApp.domain.getVideoBonus()

    fun logout(activity: BaseActivity): Observable<LogoutVO> {
        // Each VerificationVO from the activity's fetchVerification is mapped to a LogoutVO after
        // it arrives, so logout emits once per verification emission.
        return activity.fetchVerification().map { it: VerificationVO ->
            toLogoutVO(it)
        }
    }

    fun toggleRemainCheckin(needToggle: Boolean): Observable<Boolean> {
        return Observable.create { it -> emitRemainCheckin(needToggle, it) }
    }

    fun toggleSilentSwitch(): Observable<Boolean?> {
        return Observable.create { it -> emitSilentSwitch(it) }
    }

    /**
     * Each emitted BonusVO is the same object the domain returned, modified by applyBonusText.
     */
    val bonusInfo: Observable<BonusVO>
        get() = PingMeApplication.mApp.domain.getBalanceAndBonus()
            .map { it: BonusVO -> applyBonusText(it) }
}
