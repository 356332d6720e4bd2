/*
 * Passes cloud address book calls straight to the domain object: one creates or updates the book
 * under an id, the other fetches it for the given times after logging sinceTime.
 */
package app.api

import com.coorchice.library.utils.LogUtils
import com.mirelor.been.CloudContactList
import com.mirelor.been.VerificationVO
import com.mirelor.init.PingMeApplication
import io.reactivex.Observable

class CloudSyncRepository {

    fun verifyAddressBook(addressBook: String, id: String): Observable<VerificationVO> =
        PingMeApplication.mApp.domain.createOrUpdateCloudAddressBook(addressBook, id)

    fun fetchCloudContacts(sinceTime: String, startTime: String): Observable<CloudContactList> {
        LogUtils.i("===========sinceTime $sinceTime")
        return PingMeApplication.mApp.domain.getCloudAddressBook(sinceTime, startTime)
    }
}
