/*
 * Forwards a date and next-page token to getBillService().getBillList and returns its observable.
 */
package app.api

import app.core.Resolvable
import com.mirelor.been.BillListVO
import io.reactivex.Observable

class BillRepository : Resolvable {

    fun getBillList(
        date: String,
        nextPage: String
    ): Observable<BillListVO> {
        return getBillService().getBillList(date, nextPage)
    }
}
