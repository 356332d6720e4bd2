/*
 * Wraps the shared domain object for call, payment, SMS and subscription history, and for
 * blacklist add and remove calls. Call and subscription results pass through a map step that
 * rewrites phone numbers in place before subscribers see them. The other methods return the domain
 * Observable as is.
 */
package app.api

import com.mirelor.R
import com.mirelor.been.CallListVO
import com.mirelor.been.NormalSmsListVO
import com.mirelor.been.PaymentListVO
import com.mirelor.been.SubscribeVO
import com.mirelor.been.SubscriptionVO
import com.mirelor.been.VerificationVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import io.reactivex.Observable
import app.text.TextUtils2

class CallHistoryApi {

    /**
     * 格式化号码
     */
    private fun formatCallNumbers(it: CallListVO): CallListVO {
        // Edits each call record in place and returns the same CallListVO, so the map step in
        // getCallList emits the modified object.
        it.callList.forEach { call ->
            if (!call.destNum.startsWith("+")) {
                call.destNum = "+${call.destNum}"
            }

            // The caller number takes one of three forms. A blank number becomes the localized
            // unlisted-number label, a number TextUtils2.isSpecialNumber accepts is kept as is
            // without a plus, and any other number gets a plus unless it already has one.
            call.srcNum = if (StringUtils.isBlank(call.srcNum)) {
                ResourceHelper.getString(R.string.unlisted_number)
            } else if (TextUtils2.isSpecialNumber(call.srcNum)) {
                call.srcNum
            } else {
                if (!call.srcNum.startsWith("+")) "+${call.srcNum}" else call.srcNum
            }
        }
        return it
    }


    /**
     * 处理电话号码前缀问题
     */
    private fun formatSubscriptionTelCodes(it: SubscriptionVO): SubscriptionVO {
        // The same in-place rule applies to country codes: "44" becomes "+44", and "+44" stays as
        // it is.
        it.list.forEach { subscription ->
            if (!subscription.telCode.startsWith("+")) {
                subscription.telCode = "+${subscription.telCode}"
            }
        }
        return it
    }

    fun getVerification(phoneNumber: String): Observable<VerificationVO> {
        return PingMeApplication.mApp.domain.addPhoneToBlacklist(phoneNumber)
    }

    /**
     * 查询号码的验证状态
     */
    fun getPhoneVerification(phoneNumber: String): Observable<VerificationVO> {
        return PingMeApplication.mApp.domain.deletePhoneFromBlacklist(phoneNumber)
    }

    /**
     * 获取通话记录
     */
    fun getCallList(date: String, tag: Int): Observable<CallListVO> {
        return PingMeApplication.mApp.domain.getCallHistory(date, tag)
            .map(this::formatCallNumbers)
    }

    /**
     * 获取收费记录
     */
    fun getPaymentList(date: String, limit: Int): Observable<PaymentListVO> {
        return PingMeApplication.mApp.domain.getPaymentList(date, limit)
    }

    /**
     * 获取普通短信记录
     */
    fun getNormalSmsList(date: String, limit: Int): Observable<NormalSmsListVO> {
        return PingMeApplication.mApp.domain.getNormalSmsList(date, limit)
    }


    /**
     * 获取订阅列表
     */
    fun getSubscriptions(date: String, tag: Int): Observable<SubscriptionVO> {
        return PingMeApplication.mApp.domain.getSubscriptionList(date, tag)
            .map(this::formatSubscriptionTelCodes)
    }

    /**
     * 订阅
     */
    fun getSubscribe(historyId: String, date: String): Observable<SubscribeVO> {
        return PingMeApplication.mApp.domain.resubscribeMelteRex(historyId, date)
    }
}
