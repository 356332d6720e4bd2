/*
 * Provides message data as Observables and implements SmsRepository. SMS, profile and speech calls
 * go to the domain object. Stored messages are read through messageDaoManager. getMelteRexMap
 * builds a map from numbers to tel codes out of the user session, the user settings and the cache
 * store. Each create block runs at subscription time.
 */
package app.api

import app.dao.manager.UserSettingsStore
import app.view.SmsRepository
import com.mirelor.been.CountryInfo
import com.mirelor.been.ProfileVO
import com.mirelor.been.SmsIdVO
import com.mirelor.been.SpeechToTextVO
import com.mirelor.been.VerificationVO
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.FormatUtils
import io.reactivex.Observable

class MessageRepository : SmsRepository {

    /**
     * Builds a one-element JSON array holding the message id and its timestamp converted to UTC
     * text, for example [{"smsId":"42","date":"..."}]. It then flatMaps that string into
     * domain.deleteSms, passing two empty strings.
     */
    fun sendSmsMessage(message: MessageVO): Observable<VerificationVO> {
        return Observable.create<String> {
            it.onNext("[{\"smsId\":\"" + message.id + "\",\"date\":\"" +
                FormatUtils.toUtcTime(FormatUtils.formatDateTime(message.timeStamp.toLong())) + "\"}]")
        } .flatMap { PingMeApplication.mApp.domain.deleteSms(it, "", "") }
    }

    fun getMessageAt(roomId: String, i: Int): Observable<MessageVO> =
        Observable.create<MessageVO> {
            val message = PingMeApplication.mApp.messageDaoManager.getMessageAt(roomId, i)
            // A missing message surfaces as an onError with IllegalArgumentException, since RxJava
            // 2 does not allow null in onNext.
            if (message == null) {
                throw IllegalArgumentException("position out of range")
            }
            it.onNext(message)
        }

    override fun getCountryInfo(): Observable<CountryInfo> {
        return super<SmsRepository>.getCountryInfo()
    }

    /**
     * With containsDefault true and a non-blank user phone, the map holds only that phone, mapped
     * to the tel code of the selected country. In every other case each number from
     * getMelteRexList becomes a key. Its value is an empty list when containsDefault is true. When
     * it is false, the value is the number's list from getSmsTelCodeMap, or an empty list if the
     * number is absent there.
     */
    fun getMelteRexMap(containsDefault: Boolean): Observable<HashMap<String, List<String>>> =
        Observable.create {
            val phoneMap = HashMap<String, List<String>>()
            val userInfo = PingMeApplication.mApp.userSessionManager.queryUser()
            if (containsDefault && !FormatUtils.isBlank(userInfo.phone)) {
                val defaultPhone: String = UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY
                val telCode = CountryUtils.findCountry(defaultPhone).telCode
                phoneMap[userInfo.phone] = mutableListOf(telCode)
            } else {
                val briveToList = PingMeApplication.mApp.cacheDaoManager.cacheStore.getMelteRexList()
                val smsTelCodeMap = PingMeApplication.mApp.cacheDaoManager.cacheStore.getSmsTelCodeMap()
                for (number in briveToList) {
                    if (containsDefault) {
                        phoneMap[number] = ArrayList()
                    } else {
                        if (smsTelCodeMap.containsKey(number)) {
                            val value = smsTelCodeMap[number]!!
                            phoneMap[number] = value
                        } else {
                            phoneMap[number] = ArrayList()
                        }
                    }
                }
            }
            it.onNext(phoneMap)
        }

    fun getMessages(roomId: String, position: Int, isNew: Boolean): Observable<List<MessageVO>> =
        Observable.create {
            it.onNext(PingMeApplication.mApp.messageDaoManager.loadMessages(roomId, position, isNew))
        }

    fun getProfile(): Observable<ProfileVO> =
        PingMeApplication.mApp.domain.getProfile()

    fun sendSmsId(text: String, fromNumber: String, toNumber: String, type: String, smsId: String): Observable<SmsIdVO> =
        PingMeApplication.mApp.domain.sendSms(fromNumber, toNumber, text, type, smsId)

    fun speechToText(url: String, language: String): Observable<SpeechToTextVO> =
        PingMeApplication.mApp.domain.speechToText(url, language)
}
