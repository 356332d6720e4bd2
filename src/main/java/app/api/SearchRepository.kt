/*
 * Searches cloud contacts. On each subscription it refreshes the cloud contact DAO manager, then
 * emits the search result for the key and completes.
 */
package app.api

import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

class SearchRepository {

    fun searchChats(searchKey: String): Observable<List<ContactEntity>> {
        return Observable.create<List<ContactEntity>> {
            val app: PingMeApplication = PingMeApplication.mApp
            app.cloudContactDaoManager.refresh()
            it.onNext(app.cloudContactDaoManager.search(searchKey))
            it.onComplete()
        }
    }
}
