/*
 * Base repository for the user's virtual phone numbers, extended by AppNumberRepo. Domain results
 * pass through map or doOnNext steps that write to UserSettingsStore: the missed-call forward
 * flag, the voicemail flag, and the caller ID in MY_CALLER_ID. syncVirtualPhones reconciles that
 * caller ID with each freshly fetched phone list, and getVerification clears it when the number it
 * unsubscribes is the current one.
 */
package app.api

import app.dao.manager.UserSettingsStore
import app.model.UserInfo
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.PlanListVO
import com.mirelor.been.UserSettingsInfo
import com.mirelor.been.VerificationVO
import com.mirelor.been.MelteRexListVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import io.reactivex.Observable

open class MelteRexRepo {
    private fun syncVirtualPhones(phoneList: MelteRexListVO): MelteRexListVO? {
        LogUtils.w(phoneList)
        val userInfo: UserInfo = PingMeApplication.mApp.userSessionManager.queryUser()
        if (!FormatUtils.isBlank(userInfo.getPhone())) {
            // Example: telCode "1" and local number "5551234" give "(+1)5551234".
            phoneList.myOwnPhone = "(+" + userInfo.getTelCode() + ")" + userInfo.getLocalNumber()
        }
        phoneList.myOwnHint = ResourceHelper.getString(R.string.my_caller_id_hint)
        // Any nonzero forwardStatus or voicemailStatus turns the matching flag on.
        if (phoneList.forwardStatus == 0) {
            UserSettingsStore.isForwardMissedCallTag = false
        } else {
            UserSettingsStore.isForwardMissedCallTag = true
        }
        if (phoneList.voicemailStatus == 0) {
            UserSettingsStore.isVoiceMailEnabled = false
        } else {
            UserSettingsStore.isVoiceMailEnabled = true
        }
        val info: UserSettingsInfo = UserSettingsStore.userSettingsInfo
        // With no caller ID and not anonymous, the account phone is chosen, else the first virtual
        // telCode+phone, else anonymous mode; when anonymous with no caller ID, nothing changes.
        if (FormatUtils.isBlank(info.MY_CALLER_ID)) {
            if (!info.SET_ANONYMOUS) {
                if (FormatUtils.isBlank(userInfo.getPhone())) {
                    if (phoneList.virtualPhones.size > 0) {
                        info.MY_CALLER_ID = phoneList.virtualPhones.get(0).telCode +
                                phoneList.virtualPhones.get(0).phone
                    } else {
                        info.SET_ANONYMOUS = true
                    }
                } else {
                    info.MY_CALLER_ID = userInfo.getPhone()
                }
                UserSettingsStore.userSettingsInfo = info
            }
        } else {
            // A caller ID matching a virtual phone's telCode+phone marks that row through
            // selectIndex and leaves the settings unchanged.
            if (!info.SET_ANONYMOUS) {
                var find = false
                for (i in phoneList.virtualPhones.indices) {
                    val myTelCodeCallerIdTemp: String =
                        (phoneList.virtualPhones.get(i).telCode +
                                phoneList.virtualPhones.get(i).phone)
                    if (myTelCodeCallerIdTemp.equals(info.MY_CALLER_ID)) {
                        find = true
                        phoneList.selectIndex = i
                        break
                    }
                }
                // A caller ID that is neither a listed virtual phone nor the account phone falls
                // back to the first virtual phone, then the account phone, then an empty ID with
                // anonymous mode.
                if (!find && (userInfo.getPhone() != info.MY_CALLER_ID)) {
                    if (phoneList.virtualPhones.size > 0) {
                        info.MY_CALLER_ID = phoneList.virtualPhones.get(0).telCode +
                                phoneList.virtualPhones.get(0).phone
                    } else {
                        if (!FormatUtils.isBlank(userInfo.getPhone())) {
                            info.MY_CALLER_ID = userInfo.getPhone()
                        } else {
                            info.MY_CALLER_ID = ""
                            info.SET_ANONYMOUS = true
                        }
                    }

                    UserSettingsStore.userSettingsInfo = info
                }
            }
        }
        LogUtils.w(info)
        return phoneList
    }

    private fun saveForwardStatus(b: Boolean): Unit {
        UserSettingsStore.isForwardMissedCallTag = b
    }

    private fun saveVoicemailStatus(b: Boolean): Unit {
        UserSettingsStore.isVoiceMailEnabled = b
    }

    private fun clearCallerIdIfMatch(
        telCode: String,
        phone: String,
        vo: VerificationVO,
    ): VerificationVO {
        val info: UserSettingsInfo = UserSettingsStore.userSettingsInfo
        // Compares against telCode+phone concatenated, the same form MY_CALLER_ID is stored in.
        if (info.MY_CALLER_ID == (telCode + phone)) {
            info.MY_CALLER_ID = ""
            UserSettingsStore.userSettingsInfo = info
        }
        return vo
    }

    fun getPlanList(briveTo: String): Observable<PlanListVO> {
        return PingMeApplication.mApp.domain.getManagePlanList(briveTo)
    }

    fun getVirtualPhones(): Observable<MelteRexListVO?> {
        return PingMeApplication.mApp.domain.getVirtualPhones()
            .map { phoneList -> syncVirtualPhones(phoneList) }
    }

    fun updateMissedCall(checkType: Int): Observable<Boolean> {
        // doOnNext stores each Boolean the domain emits as the forward flag, whatever checkType
        // was sent.
        return PingMeApplication.mApp.domain.setForward(checkType)
            .doOnNext { b -> saveForwardStatus(b) }
    }

    fun updateVoicemail(checkType: Int): Observable<Boolean> {
        return PingMeApplication.mApp.domain.setVoicemail(checkType)
            .doOnNext { b -> saveVoicemailStatus(b) }
    }

    fun getVerification(telCode: String, phone: String): Observable<VerificationVO?> {
        // Calls the domain's unsubscribeMelteRex, then clears a matching caller ID before passing
        // the response on.
        return PingMeApplication.mApp.domain.unsubscribeMelteRex(telCode, phone)
            .map { vo -> clearCallerIdIfMatch(telCode, phone, vo) }
    }
}
