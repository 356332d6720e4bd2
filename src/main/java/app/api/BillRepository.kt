package app.api

import com.mirelor.init.PingMeApplication
import com.mirelor.been.BillListVO
import io.reactivex.Observable

class BillRepository {

    fun getBillList(
        date: String,
        nextPage: String
    ): Observable<BillListVO> {
        // Both arguments go unchanged to the bill service.
        return PingMeApplication.mApp.domain.getBillList(date, nextPage)
    }
}
