/*
 * Provides three cold Observables for placing and showing calls: whether a call was started, a
 * CallRecord describing the dialed number, and a bold-styled rate and call-time text. Each public
 * method wraps a private emitter function in Observable.create, so the work runs only on
 * subscription, on the caller's scheduler. The call check tests input, SDK config, SIP account and
 * network in that order before asking the SDK to register the call, and reports failures through
 * onError. The other two read user settings, country data, contacts and string resources, then
 * emit one value and complete.
 */
package app.api

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import app.exception.CallException
import app.exception.PermissionException
import app.dao.manager.UserSettingsStore
import app.model.CallRecord
import app.model.SipAccount
import app.text.TextUtils2
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryInfo
import com.mirelor.been.QRatesVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.NetworkUtils
import com.mirelor.utils.ResourceHelper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.Locale

class CallChecker {
    fun canCall(
        telCode: String,
        number: String,
        activity: BaseActivity,
    ): Observable<Boolean> {
        // Arguments are passed as (number, telCode) to match checkCallAllowed's parameter order.
        return Observable.create { checkCallAllowed(number, telCode, it) }
    }

    private fun checkCallAllowed(
        number: String,
        telCode: String,
        emitter: ObservableEmitter<Boolean>,
    ) {

        // A blank number emits false and returns before any SDK or account check.
        if (FormatUtils.isBlank(number)) {
            emitter.onNext(false)
            return
        }

        val pingMeApplication: PingMeApplication = PingMeApplication.mApp
        //VOIP服务已初始化
        val sdkConfig = pingMeApplication.getSdkConfig()
        // Missing SDK config or SIP account ends the stream with a CallException.
        if (sdkConfig == null) {
            emitter.onError(CallException("pjsua2Service is null"))
            return
        }
        val sipAccount: SipAccount? = pingMeApplication.sipSessionManager.getSipAccount()
        if (sipAccount == null) {
            emitter.onError(CallException("sipAccount has not created"))
            return
        }
        // an account id of -1 completes without placing the call
        if (sipAccount.id != null && sipAccount.id == -1L) {
            emitter.onComplete()
            return
        }
        var callNumber: String? = ""
        // getNetworkType returning "N" means no network; the call key is only built once a network
        // is present.
        if ("N" == NetworkUtils.getNetworkType()) {
            emitter.onError(CallException("NO NETWORK"))
            return
        } else {
            callNumber = FormatUtils.buildCallRecordKey(telCode, number)
            if (FormatUtils.isBlank(callNumber)) {
                emitter.onError(CallException("call number is empty !!!"))
                return
            }
        }

        // 1: call placed, 0: call failed, -1: Bluetooth permission needed
        val call = pingMeApplication.getSdkConfig()?.registerAccount(callNumber)
        // The thrown PermissionException escapes the create callback, which RxJava routes to the
        // subscriber's onError, so the caller receives the permission name to request.
        if (call != null && call == -1) {
            throw PermissionException("android.permission.BLUETOOTH_CONNECT")
        } else if (call != null && call == 0) {
            emitter.onError(CallException("$callNumber call fail"))
        } else if (call != null && call == 1) {
            emitter.onNext(true)
        }
        // Reached after a success, after a failure (where it is ignored because onError already
        // ended the stream), and when call is null or any other value, which completes without an
        // item.
        emitter.onComplete()
    }

    fun lookupNumberInfo(
        telCode: String,
        number: String,
    ): Observable<CallRecord> {
        return Observable.create { emitNumberInfo(telCode, number, it) }
    }

    private fun emitNumberInfo(
        telCode: String,
        number: String,
        emitter: ObservableEmitter<CallRecord>,
    ) {
        val record = CallRecord()
        val info: CountryInfo =
            CountryUtils.getCountryInfo(UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY)

        // A telCode matching the selected country gives that country's uppercase short name;
        // otherwise saveCountryCode(telCode) runs first and destCountry is read from
        // MY_SELECT_COUNTRY after that call.
        if (info.telCode == telCode) {
            record.destCountry = info.shortName.uppercase(Locale.getDefault())
        } else {
            CountryUtils.saveCountryCode(telCode)

            record.destCountry = UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY
        }

        // The name stays Android's unknownName string unless a contact lookup finds a different
        // name.
        val defaultContactName = ResourceHelper.getString(android.R.string.unknownName)
        record.name = defaultContactName

        // Numbers starting "00", or "011" with at least 12 characters, are shown as typed, with no
        // contact lookup or (+telCode) prefix.
        if (number.startsWith("00")) {
            record.displayText = number
        } else if (number.startsWith("011") && number.length >= 12) {
            record.displayText = number
        } else {
            val contactManager = PingMeApplication.mApp.contactManager
            if (!FormatUtils.isBlank(contactManager.getContactName(telCode, number))) {
                val realName = contactManager.getContactName(telCode, number)
                // A contact name equal to the default unknown name is treated as no contact.
                if (realName == defaultContactName) {
                    record.displayText = "(+" + telCode + ") " + number
                } else {
                    record.name = realName
                    // Example: contact "Ann", telCode "44", number "7700" shows "Ann" above "(+44)
                    // 7700".
                    record.displayText = realName + "\n(+" + telCode + ") " + number
                }
            } else {
                record.displayText = "(+" + telCode + ") " + number
            }
        }

        // The phone is "+", telCode, a space, then the number with all spaces removed: telCode "1"
        // and " 555 1234" give "+1 5551234".
        val stringBuilder = StringBuilder()
        stringBuilder.append("+")
        stringBuilder.append(telCode)
        stringBuilder.append(" ")
        stringBuilder.append(number.trim().replace(" ", ""))
        record.phone = stringBuilder.toString()

        emitter.onNext(record)
        emitter.onComplete()
    }

    fun getRateText(qRatesVO: QRatesVO): Observable<SpannableString> {
        return Observable.create { emitRateText(qRatesVO, it) }
    }

    private fun emitRateText(
        qRatesVO: QRatesVO,
        emitter: ObservableEmitter<SpannableString>,
    ) {
        // The stored count for the destination picks the label: 114 virtual number, 116 local
        // number, anything else default number; 200 also shows unlimited call time below.
        val defaultNumberCount: Int =
            UserSettingsStore.getDefaultNumberCount(qRatesVO.destNum)

        val myUserCallingDirectionStr: String?
        when (defaultNumberCount) {
            114 -> myUserCallingDirectionStr =
                ResourceHelper.getString(R.string.my_call_use_virtual)

            116 -> myUserCallingDirectionStr =
                ResourceHelper.getString(R.string.my_call_use_local)

            else -> myUserCallingDirectionStr =
                ResourceHelper.getString(R.string.my_call_default_number)
        }

        // Chinese locales join the label words with no space.
        val space = if (TextUtils2.isChineseLocale()) "" else " "

        val rateStringBuffer = StringBuffer(ResourceHelper.getString(R.string.call_rates))
        // Builds "<rates><space><label>:$<rate to four decimals>/<minute>", a newline, then "<call
        // time>:" followed by the time part.
        rateStringBuffer.append(space).append(myUserCallingDirectionStr).append(":").append("$")
            .append(FormatUtils.formatFourDecimals(qRatesVO.rates)).append("/")
            .append(ResourceHelper.getString(R.string.plan_minute)).append("\n")
            .append(ResourceHelper.getString(R.string.call_time)).append(":")

        if (defaultNumberCount == 200) {
            rateStringBuffer.append(" ")
                .append(ResourceHelper.getString(R.string.plan_unlimited))
        } else {
            // seconds is converted to milliseconds before formatDuration.
            rateStringBuffer.append(
                FormatUtils.formatDuration(
                    java.lang.Long.valueOf(
                        qRatesVO.seconds * 1000L
                    )
                )
            )
        }

        val rateText = rateStringBuffer.toString()


        val result = SpannableString(rateText)

        // The first bold span runs from the first "$" up to the first newline, covering the price;
        // the second runs from the last ":" to the end, covering the call time.
        result.setSpan(
            StyleSpan(Typeface.BOLD),
            rateText.indexOf("$"),
            rateText.indexOf("\n"),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        result.setSpan(
            StyleSpan(Typeface.BOLD),
            rateText.lastIndexOf(":"),
            rateText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        emitter.onNext(result)
        emitter.onComplete()
    }
}
