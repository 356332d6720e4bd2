/*
 * Exposes call-screen data as observables. Rates, balance and blacklist calls go to the domain
 * object, while unread count, recent calls and contact search read the application's managers
 * inside Observable.create. Contact search merges local contacts matched by phone with cloud
 * contacts. When a single local match is found, the local part widens to every contact sharing
 * that name.
 */
package app.api

import app.view.CallInfoSource
import com.coorchice.library.utils.LogUtils
import com.mirelor.been.QRatesVO
import com.mirelor.been.VerificationVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.ContactConverter
import com.mirelor.utils.FormatUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import app.model.CallRecord
import w6.Contact

class CallInfoRepository : CallInfoSource {

    private fun formatRate(it: String): String {
        return FormatUtils.formatTwoDecimalsFromString(it)
    }

    private fun emitCount(it: ObservableEmitter<Int?>) {
        val count = PingMeApplication.mApp.recentManager.unreadCount
        // The unread count is emitted without completing, so subscribers get one value and the
        // stream stays open.
        it.onNext(count)
    }

    private fun emitList(it: ObservableEmitter<List<CallRecord>>) {
        val airCallList = PingMeApplication.mApp.recentManager.recentList
        it.onNext(airCallList)
        it.onComplete()
    }

    private fun queryContacts(query: String, it: ObservableEmitter<List<Contact>>) {
        val app = PingMeApplication.mApp
        val contactManager = app.contactManager
        val fromSystem = ContactConverter.toContactList(contactManager.findByPhone(query))
        val cloudContacts = ContactConverter.toContactItems(app.cloudContactDaoManager.searchCloudContacts(query))
        // When exactly one local contact matches, its phone starts with the query and its name is
        // not blank, the result becomes every local contact with that name. For example, query
        // "555" hitting only Ann at 5551234 returns all contacts named Ann. In every branch, cloud
        // matches are appended after the local ones without removing duplicates.
        if (fromSystem.size == 1) {
            val contact = fromSystem[0]
            val phone = contact.phone
            if (phone.startsWith(query)) {
                val name = contact.name
                if (!FormatUtils.isBlank(name)) {
                    val cSList = contactManager.findByName(name)
                    LogUtils.i("size " + cSList.size + " cSList " + cSList)
                    val airCallList = ContactConverter.toContactList(cSList)
                    airCallList.addAll(cloudContacts)
                    it.onNext(airCallList)
                } else {
                    fromSystem.addAll(cloudContacts)
                    it.onNext(fromSystem)
                }
            } else {
                fromSystem.addAll(cloudContacts)
                it.onNext(fromSystem)
            }
        } else {
            fromSystem.addAll(cloudContacts)
            it.onNext(fromSystem)
        }
        it.onComplete()
    }

    fun getQRates(toCall: String): Observable<QRatesVO> {
        val rates = PingMeApplication.mApp.domain.checkRates(
            toCall)
        return rates
    }

    fun getVerificationByNumber(phoneNumber: String): Observable<VerificationVO> {
        // This calls deletePhoneFromBlacklist, while getVerificationByPhone calls
        // addPhoneToBlacklist, so keep the two apart when wiring actions.
        return PingMeApplication.mApp.domain
            .deletePhoneFromBlacklist(phoneNumber)
    }

    fun getVerificationByPhone(phoneNumber: String): Observable<VerificationVO> {
        return PingMeApplication.mApp.domain.addPhoneToBlacklist(phoneNumber)
    }

    fun getFormattedBalance(): Observable<String> {
        // The balance string from the domain is reformatted to two decimals by formatRate before
        // it is emitted.
        return PingMeApplication.mApp.domain
            .checkBalance().map { it: String -> formatRate(it) }
    }

    fun getUnreadCount(): Observable<Int> {
        return Observable.create { it -> emitCount(it) }
    }

    fun getSuggestions(): Observable<List<CallRecord>> {
        return Observable.create { it -> emitList(it) }
    }

    fun searchContacts(q: String): Observable<List<Contact>> {
        return Observable.create { it -> queryContacts(q, it) }
    }
}
