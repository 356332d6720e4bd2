/*
 * Builds the observables behind placing a call: a rates line shown before dialing, the dial
 * itself, the caller display record and a cancel report. makeCall runs dialCall inside
 * Observable.create, which checks the SDK config, the SIP account and the network in that order.
 * It then turns the call details into a session tag, passes it to registerAccount and maps the
 * result to a value or an error. getCallInfo parses the number with libphonenumber and looks up a
 * contact name to choose the display text.
 */
package app.api

import com.mirelor.utils.FormatUtils as StringUtils
import android.Manifest
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.QRatesVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.NetworkUtils
import com.mirelor.utils.ResourceHelper
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.google.i18n.phonenumbers.PhoneNumberUtil
import app.permission.request.PermissionChecker
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import logging.Logger
import app.exception.CallException
import app.exception.PermissionException
import app.model.CallRecord

class CallManager {

    private fun emitDefaultText(it: ObservableEmitter<SpannableString>) {
        // Null input makes buildRateSpan show a zero rate and the dynamic-time label, and the text
        // is emitted without completing.
        val text = buildRateSpan(null)
        it.onNext(text)
    }

    private fun formatRateText(vo: QRatesVO): SpannableString {
        return buildRateSpan(vo)
    }

    @Throws(PermissionException::class)
    private fun dialCall(
        srcCall: String,
        telCode: String,
        destCall: String,
        destTel: String,
        country: String,
        destCountry: String,
        isLineType: Boolean,
        it: ObservableEmitter<Boolean>
    ) {
        var tip = srcCall
        // A blank source number emits false and returns before onComplete, so the subscriber sees
        // no completion on this path.
        if (FormatUtils.isBlank(srcCall)) {
            it.onNext(false)
            return
        }

        val app = PingMeApplication.mApp
        if (app.getSdkConfig() == null) {
            it.onError(CallException("Service is null"))
            return
        }

        val account = app.sipSessionManager.currentAccount
        if (account == null) {
            it.onError(CallException("sipAccount has not created"))
            return
        }

        // A null account id does not skip dialing; the network check and dial below run for it as
        // for any id other than -1.
        val numberId = account.id
        // an account id of -1 only completes without dialing
        if (numberId == null || numberId.toLong() != -1L) {
            // A network type of "N" ends the call with an error before any session tag is built.
            if (NetworkUtils.networkType() == "N") {
                it.onError(CallException("NO NETWORK"))
                return
            } else {
                tip = FormatUtils.buildSessionTag(
                    srcCall,
                    telCode,
                    destCall,
                    destTel,
                    country,
                    destCountry,
                    isLineType
                )
                Logger.log("call -> $tip")
                if (FormatUtils.isBlank(tip)) {
                    it.onError(CallException("call number is empty !!!"))
                    return
                }
            }

            // A result of 1 emits true, 0 emits an error and -1 throws. A null or any other value
            // emits nothing, so the subscriber only receives onComplete.
            val result: Int? = app.getSdkConfig()?.registerAccount(tip)
            if (result != null && result == 1) {
                it.onNext(true)
            } else if (result != null && result == -1) {
                // The exception leaves the create block, where RxJava catches it and delivers it
                // to the subscriber as onError.
                throw PermissionException(Manifest.permission.BLUETOOTH_CONNECT)
            } else if (result != null && result == 0) {
                it.onError(CallException("$tip call fail"))
            }
        }
        // After an onError above, this call has no effect, since the emitter has already
        // terminated.
        it.onComplete()
    }

    private fun buildCallInfo(
        country: String,
        code: String,
        number: String,
        bName: String,
        it: ObservableEmitter<CallRecord>
    ) {
        val callInfo = CallRecord()
        callInfo.destCountry = country
        var phoneNumber: PhoneNumber? = null
        try {
            val util = PhoneNumberUtil.getInstance()
            // code and number are parsed together, with destCountry as the default region. A parse
            // failure leaves phoneNumber null, which rules out the country-code branches below.
            phoneNumber = util.parse(code + number, callInfo.destCountry)
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }

        var oName = ResourceHelper.getString2(android.R.string.unknownName)
        callInfo.name = oName
        // Numbers beginning with "00", or with "011" and at least 12 characters, are shown exactly
        // as typed with no contact lookup. For example, "01144123456789" has 14 characters and
        // takes this branch, while "011123" does not.
        if (number.startsWith("00") || (number.startsWith("011") && number.length >= 12)) {
            callInfo.displayText = number
        } else if (number.startsWith("+")) {
            var yName = oName
            // For numbers starting with "+", a contact name is looked up only when READ_CONTACTS
            // is granted. Without it, the name stays the unknown label and only the number is
            // shown.
            if (PermissionChecker.hasPermission(
                    PingMeApplication.mApp,
                    Manifest.permission.READ_CONTACTS
                )
            ) {
                yName = PingMeApplication.mApp.contactManager
                    .getContactName(code, number)
            }
            if (yName != oName) {
                oName = yName
                callInfo.name = oName
                callInfo.displayText = "$oName\n$number"
            } else {
                callInfo.displayText = number
            }
        } else if (phoneNumber != null && !FormatUtils.isBlank(code)) {
            // This lookup runs with no permission check. If the found name differs from the
            // unknown label but is empty, the caller name bName is shown above "(+country code)
            // number" when present; otherwise only that line is shown.
            val xName = PingMeApplication.mApp.contactManager
                .getContactName(code, number)
            if (xName != oName) {
                oName = xName
                callInfo.name = oName
                if (StringUtils.isEmpty(oName)) {
                    if (StringUtils.isEmpty(bName)) {
                        callInfo.displayText = "(+" + phoneNumber.countryCode + ") " + number
                    } else {
                        callInfo.displayText = bName + "\n" + "(+" + phoneNumber.countryCode + ") " + number
                    }
                } else {
                    callInfo.displayText = "$oName\n(+" + phoneNumber.countryCode + ") " + number
                }
            } else {
                callInfo.displayText = "(+" + phoneNumber.countryCode + ") " + number
            }
        } else if (phoneNumber != null && !FormatUtils.isBlank(code)) {
            callInfo.displayText = "(+" + phoneNumber.countryCode + ") " + number
        } else {
            callInfo.displayText = code + number
        }

        // The stored phone has all spaces removed and is prefixed with "+code " or, when the code
        // is empty, with a single space. For example, code "1" and number " 555 0100 " give "+1
        // 5550100".
        val txtNum = number.trim().replace(" ", "")
        callInfo.phone = if (StringUtils.isEmpty(code)) " $txtNum" else "+$code $txtNum"
        it.onNext(callInfo)
        it.onComplete()
    }

    private fun buildRateSpan(vo: QRatesVO?): SpannableString {
        val builder = StringBuffer(ResourceHelper.getString2(R.string.text_label_rates))
        builder.append(":$")
        // A null vo formats a rate of 0 with four decimals. A real vo also supplies its seconds,
        // converted to milliseconds for formatDuration.
        builder.append(FormatUtils.formatFourDecimals(vo?.rates ?: 0f))
        builder.append("/").append(ResourceHelper.getString2(R.string.text_label_min)).append("\n")
        builder.append(ResourceHelper.getString2(R.string.text_label_allowed_time)).append(":")
        if (vo != null) {
            builder.append(FormatUtils.formatDuration(vo.seconds * 1000L))
        } else builder.append(" ").append(
            ResourceHelper.getString2(R.string.label_dynamic)
        )
        val text = builder.toString()
        val spanText = SpannableString(text)
        val span1 = StyleSpan(Typeface.BOLD) // 设置粗体
        // The first bold span runs from the "$" up to the newline, covering the rate and
        // per-minute unit. The second runs from the last ":" to the end, covering the allowed-time
        // value. The ranges use the first "$" and the last ":", so a label containing either
        // character moves them.
        spanText.setSpan(span1, text.indexOf("$"), text.indexOf("\n"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val span2 = StyleSpan(Typeface.BOLD) // 设置粗体
        spanText.setSpan(span2, text.lastIndexOf(":"), text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanText
    }

    fun getRateText(
        destCall: String,
        destTel: String,
        dynamicRate: Boolean
    ): Observable<SpannableString> {
        // With dynamicRate the text is built locally with no request; otherwise the server rates
        // for the destination are fetched and formatted.
        return if (dynamicRate) {
            Observable.create { it: ObservableEmitter<SpannableString> -> emitDefaultText(it) }
        } else {
            PingMeApplication.mApp.domain
                .getCallbackRates(destCall, destTel).map { vo: QRatesVO ->
                    formatRateText(vo)
                }
        }
    }

    fun makeCall(
        srcCall: String,
        telCode: String,
        destCall: String,
        destTel: String,
        country: String,
        destCountry: String,
        isLineType: Boolean,
        activity: BaseActivity
    ): Observable<Boolean> {
        return Observable.create<Boolean> { it: ObservableEmitter<Boolean> ->
            dialCall(
                srcCall,
                telCode,
                destCall,
                destTel,
                country,
                destCountry,
                isLineType,
                it
            )
        }
    }

    fun getCallInfo(
        number: String,
        telCode: String,
        country: String,
        callerName: String
    ): Observable<CallRecord> {
        return Observable.create { it: ObservableEmitter<CallRecord> ->
            buildCallInfo(
                country,
                telCode,
                number,
                callerName,
                it
            )
        }
    }

    fun reportCall(
        destNum: String,
        callNum: String,
        callId: String
    ): Observable<Void> {
        // The destination number, calling number and call id are passed unchanged to
        // domain.cancelCall.
        return PingMeApplication.mApp.domain
            .cancelCall(destNum, callNum, callId)
    }
}
