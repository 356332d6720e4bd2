/*
 * Forwards area-code and number lookups to the shared domain object. Number results get an isEmpty
 * flag, set from their numbers list, before they are emitted.
 */
package app.api

import com.mirelor.been.AreaCodeTreeVO
import com.mirelor.been.NewNumberVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

class NewNumberApi {

    /**
     * 标记号码列表是否为空
     */
    private fun markEmptyNumbers(it: NewNumberVO): NewNumberVO {
        // An empty numbers list sets isEmpty to true, and any other list sets it to false.
        it.isEmpty = it.numbers.isEmpty()
        return it
    }

    fun getAreaCodeTree(): Observable<AreaCodeTreeVO> {
        return PingMeApplication.mApp.domain.getAreaCodeTree()
    }

    fun getNewNumbers(telCode: String, code: String, type: String, areaCode: String): Observable<NewNumberVO> {
        return PingMeApplication.mApp.domain.getBriveTo(telCode, code, type, areaCode)
            .map(this::markEmptyNumbers)
    }
}
