/*
 * Runs the record DAO's history query for one room when a subscriber subscribes, and emits the
 * resulting CallRecord2 list.
 */
package app.api

import com.mirelor.init.PingMeApplication
import io.reactivex.Observable
import app.record.CallRecord2

class RoomHistoryRepo {

    fun getRoomHistory(roomId: String): Observable<List<CallRecord2>> {
        return Observable.create { emitter ->
            val list =
                PingMeApplication.mApp.recordDaoManager.queryHistory(
                    roomId
                )
            emitter.onNext(list)
        }
    }
}
