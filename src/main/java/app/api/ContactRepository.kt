/*
 * Supplies contact data to callers as Observables. Three calls go straight to the domain object or
 * the cloud contact DAO. The rest work in memory. getContactGroups and toLocalContacts give each
 * entry a one-character sortKey: an uppercase letter taken from the name, or from its pinyin when
 * the name starts with a Chinese character, or "#" otherwise. filterContacts and
 * searchAccountContacts keep the contacts whose name, phone or detail values match a keyword.
 * TextUtils2 provides the character checks and the pinyin conversion.
 */
package app.api

import android.annotation.SuppressLint
import com.blankj.utilcode.util.LogUtils
import com.mirelor.been.CloudContactList
import com.mirelor.been.CloudContactVO
import com.mirelor.been.VerificationVO
import com.mirelor.greendao.entry.ContactEntity
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.ContactConverter
import app.text.TextUtils2
import io.reactivex.Observable
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import com.mirelor.utils.FormatUtils as StringUtils
import model.AddressBookEntry
import model.Contact
import model.ContactDetail

@SuppressLint("DefaultLocale")
class ContactRepository {

    fun getSyncStatus(): Observable<Any> =
        PingMeApplication.mApp.domain.checkAccountList()

    fun getVerificationByIds(ids: String): Observable<VerificationVO> =
        PingMeApplication.mApp.domain.deleteCallHistory(ids)

    /**
     * Blank names are dropped before letterOf runs, because letterOf reads name[0] and would throw
     * on an empty name.
     */
    fun getContactGroups(): Observable<List<AddressBookEntry>> = Observable.create {
        val contactManager = PingMeApplication.mApp.contactManager
        // each phone-book entry is listed under its name's letter, as the cloud contacts are
        val entries = contactManager.groups.filter { e -> e.name.isNotBlank() }
        entries.forEach { e -> e.sortKey = letterOf(e.name) }
        it.onNext(entries.sortedWith(ContactConverter.ContactOps.NameComparator()))
        it.onComplete()
    }

    fun fetchCloudContacts(sinceTime: String, startTime: String): Observable<CloudContactList> {
        LogUtils.t("===========sinceTime $sinceTime")
        return PingMeApplication.mApp.domain.getCloudAddressBook(sinceTime, startTime)
    }

    /**
     * Contacts with a blank name are skipped and do not appear in the result. For example, "alice"
     * gets "A", "1800" gets "#", and a name starting with a Chinese character gets the uppercased
     * first character of its pinyin.
     */
    fun toLocalContacts(cloudContactList: List<CloudContactVO>): List<ContactEntity> {
        val localContacts = ArrayList<ContactEntity>()
        for (vo in cloudContactList) {
            val chatName = vo.name
            if (StringUtils.isNotBlank(chatName)) {
                val firstCh = chatName[0]
                // The first character can be whitespace even when the whole name is not blank. "
                // Bob", for example, falls through to "#".
                val c = if (StringUtils.isNotBlank(firstCh.toString())) {
                    if (TextUtils2.isChineseChar(firstCh)) {
                        val pinyin = TextUtils2.toPinyin2(chatName)
                        "" + Character.toUpperCase(pinyin[0])
                    } else if (TextUtils2.isAsciiLetter(firstCh)) {
                        "" + Character.toUpperCase(firstCh)
                    } else {
                        "#"
                    }
                } else {
                    "#"
                }
                vo.sortKey = c
                localContacts.add(ContactConverter.toGreenDaoEntry(vo))
            }
        }
        return localContacts
    }

    fun searchLocalContacts(searchKey: String): Observable<List<ContactEntity>> = Observable.create {
        it.onNext(PingMeApplication.mApp.cloudContactDaoManager.search(searchKey))
        it.onComplete()
    }

    /**
     * Only the name match ignores case: both keyword and name are lowercased and trimmed, while
     * the phone is matched as a raw substring. For example, q " Ann " becomes "ann" and matches
     * the name "Joanna".
     */
    fun filterContacts(q: String, list: List<Contact>): Observable<List<Contact>> {
        return Observable.create<List<Contact>> {
            val filterList = ArrayList<Contact>()
            val keyword = q.lowercase(Locale.getDefault()).trim()
            for (contact in list) {
                val isName = contact.name.lowercase(Locale.getDefault()).trim().contains(keyword)
                // the phone is only looked at when the name did not match
                val isPhone = !isName && contact.phone.contains(keyword)
                var isEmail = false
                // contains relies on ContactDetail equality. A probe whose value is the keyword
                // therefore matches only as far as that equality compares value.
                if (contact.details != null && contact.details!!.isNotEmpty()) {
                    val copy = ContactDetail()
                    copy.value = keyword
                    isEmail = contact.details!!.contains(copy)
                }
                if (isName || isPhone || isEmail) {
                    filterList.add(contact)
                }
            }
            it.onNext(filterList)
            it.onComplete()
        }
    }

    /**
     * Before filtering, every contact under "all_contact_list" has isChecked cleared. A missing
     * key in the map yields an empty list. Unlike filterContacts, key is neither lowercased nor
     * trimmed, so a key with uppercase letters can never match the lowercased name.
     */
    fun searchAccountContacts(result: LinkedHashMap<String, List<Contact>>, accountName: String, key: String): Observable<List<Contact>> {
        return Observable.create<List<Contact>> { observer ->
            for (c in result["all_contact_list"] ?: ArrayList()) {
                c.isChecked = false
            }
            val contacts = result[accountName] ?: ArrayList()
            val filterList = ArrayList<Contact>()
            for (c in contacts) {
                val isName = c.name.lowercase(Locale.getDefault()).contains(key)
                // the phone is only looked at when the name did not match
                val isPhone = !isName && c.phone.contains(key)
                var isEmail = false
                if (c.details != null && c.details!!.isNotEmpty()) {
                    val copy = ContactDetail()
                    copy.value = key
                    isEmail = c.details!!.contains(copy)
                }
                if (isName || isPhone || isEmail) {
                    filterList.add(c)
                }
            }
            observer.onNext(filterList)
            observer.onComplete()
        }
    }

    /**
     * The name must be non-empty. The result is an uppercase ASCII letter or "#", for example
     * "bob" gives "B" and "9am" gives "#".
     */
    private fun letterOf(name: String): String {
        val first = if (TextUtils2.isChineseChar(name[0])) TextUtils2.toPinyin2(name)[0] else name[0]
        return if (TextUtils2.isAsciiLetter(first)) Character.toUpperCase(first).toString() else "#"
    }
}
