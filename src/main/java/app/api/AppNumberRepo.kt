/*
 * Wraps domain calls for per-app code numbers and reshapes their results for display. getAppList
 * puts a synthetic "all apps" entry at the head of the account's app list. getNumbersForApp turns
 * each code number into a MelteRex row and records whether any rows resulted. The two verification
 * methods return the domain Observables unchanged, and the virtual-phone and caller-ID handling
 * comes from MelteRexRepo.
 */
package app.api

import com.mirelor.R
import com.mirelor.been.App
import com.mirelor.been.AppListVO
import com.mirelor.been.CodeNumberListVO
import com.mirelor.been.VerificationVO
import com.mirelor.been.MelteRex
import com.mirelor.been.MelteRexListVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.ResourceHelper
import io.reactivex.Observable

class AppNumberRepo : MelteRexRepo() {
    private fun addAllAppOption(listVo: AppListVO): AppListVO? {
        // The "all" entry carries an empty app id and a localized label, and is inserted at index
        // 0 so it is always listed first.
        val all: App = App()
        all.app = ""
        all.name = ResourceHelper.getString(R.string.app_all)
        listVo.appList.add(0, all)
        return listVo
    }

    private fun toMelteRexList(listVo: CodeNumberListVO): MelteRexListVO? {
        val vo: MelteRexListVO = MelteRexListVO()
        for (number in listVo.numbers) {
            val phone: MelteRex = MelteRex()
            // Drops the first telCode.length characters, so phone "15551234" with telCode "1"
            // becomes "5551234".
            phone.phone = number.phone.substring(number.telCode.length)
            phone.telCode = number.telCode
            phone.paymentDate = number.nextPaymentDate
            // monthRent and subRent are both filled from number.subRent.
            phone.monthRent = number.subRent
            phone.subStatus = number.subStatus
            phone.codeRate = number.codeRate
            phone.subRent = number.subRent
            phone.app = number.app
            phone.appName = number.name
            phone.code = number.code
            phone.numberType = number.numberType
            vo.virtualPhones.add(phone)
        }
        // isEmpty is true exactly when listVo.numbers produced no rows.
        vo.isEmpty = vo.virtualPhones.isEmpty()
        return vo
    }

    fun getAppList(): Observable<AppListVO?> {
        return PingMeApplication.mApp.domain.getAppListByAccount()
            .map { listVo -> addAllAppOption(listVo) }
    }

    fun getNumbersForApp(app: String): Observable<MelteRexListVO?> {
        return PingMeApplication.mApp.domain.getCodeNumberList(app)
            .map { listVo -> toMelteRexList(listVo) }
    }

    /**
     * Returns the domain's subscribeVerificationCodePhone result with the same arguments and no
     * mapping.
     */
    fun verifyCode(app: String, number: String): Observable<VerificationVO> {
        return PingMeApplication.mApp.domain.subscribeVerificationCodePhone(app, number)
    }

    fun requestVerificationCode(app: String, number: String): Observable<VerificationVO> {
        // Returns the domain's unsubscribeVerificationCodePhone result unchanged.
        return PingMeApplication.mApp.domain.unsubscribeVerificationCodePhone(app, number)
    }
}
