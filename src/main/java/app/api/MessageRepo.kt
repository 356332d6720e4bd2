/*
 * Connects the message screens to the remote domain API and the local message DAO. DAO reads are
 * wrapped in Observable.create, so they run on whatever thread subscribes. getDialogList merges
 * server results with local storage: each returned message id is saved locally, and the saved
 * messages are added to the same response object. getZipInfo builds three label strings for a
 * conversation header, from resources, contacts and the phone numbers.
 */
package app.api

import com.mirelor.R
import com.mirelor.been.DialogListVO
import com.mirelor.been.ProfileVO
import com.mirelor.been.SmsIdVO
import com.mirelor.been.SpeechToTextVO
import com.mirelor.been.VerificationVO
import com.mirelor.been.ZipVO
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import app.text.TextUtils2
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MessageRepo {

    fun verifySmsMessage(message: MessageVO): Observable<VerificationVO> {
        // This builds a JSON array with one object, for example [{"smsId":"42","date":"<UTC
        // time>"}], where the date is the message timestamp formatted and then converted to UTC.
        // The id and date are appended without escaping.
        return Observable.create<String> { emitter ->
            val data = StringBuffer("[{\"smsId\":\"")
                .append(message.id).append('"')
                .append(",\"date\":\"")
                .append(FormatUtils.toUtcTime(FormatUtils.formatDateTime(message.timeStamp)))
                .append("\"}]")
            emitter.onNext(data.toString())
        }.flatMap {
            // The built string is passed to deleteSms with two empty strings. Whatever that call
            // emits, or its error, becomes this method's result.
            PingMeApplication.mApp.domain.deleteSms(it, "", "")
        }
    }

    fun getMessages(
        roomId: String,
        firstTimeStamp: Int,
        isUp: Boolean
    ): Observable<List<MessageVO>> {
        // The list comes straight from loadMessages. roomId, firstTimeStamp and isUp are passed
        // through unchanged, and the query runs when a subscriber subscribes.
        return Observable.create { emitter ->
            val list =
                PingMeApplication.mApp.messageDaoManager.loadMessages(
                    roomId, firstTimeStamp, isUp
                )
            emitter.onNext(list)
        }
    }

    fun getMessage(roomId: String, position: Int): Observable<MessageVO> {
        return Observable.create { emitter ->
            val message =
                PingMeApplication.mApp.messageDaoManager.getMessageAt(
                    roomId, position
                )
            // A null lookup becomes an IllegalArgumentException thrown inside create, which RxJava
            // delivers to onError rather than to the caller.
            if (message == null) {
                throw IllegalArgumentException("position out of range")
            }
            emitter.onNext(message)
        }
    }

    fun getDialogList(
        ownTelCode: String,
        ownNumber: String,
        ownFullNumber: String,
        otherTelCode: String,
        otherNumber: String,
        otherFullNumber: String,
        ym: String,
        startTime: String
    ): Observable<DialogListVO> {
        // Only the full numbers, ym and startTime go to the server. The split tel-code and number
        // pairs are used only when each message is saved locally.
        return PingMeApplication.mApp.domain
            .getDialogList(ownFullNumber, otherFullNumber, ym, startTime)
            .map {
                // Messages are appended in dialogList order, and ids whose save returns null are
                // skipped. The same DialogListVO instance that the server returned is emitted, now
                // with messageList filled.
                for (msgId in it.dialogList) {
                    val messageVO =
                        PingMeApplication.mApp.messageDaoManager
                            .saveDialogMessage(
                                msgId, ownTelCode, ownNumber, ownFullNumber,
                                otherTelCode, otherNumber, otherFullNumber
                            )
                    if (messageVO != null) {
                        it.messageList.add(messageVO)
                    }
                }
                it
            }
    }

    fun getLastYm(roomId: String): Observable<String> {
        return Observable.create { emitter ->
            val ym =
                PingMeApplication.mApp.messageDaoManager
                    .getFirstMonth(roomId)
            // error() throws IllegalStateException, so a blank month ends the stream with onError
            // instead of emitting.
            if (FormatUtils.isBlank(ym)) {
                error("get last ym error")
            }
            emitter.onNext(ym)
        }
    }

    fun parseTimeString(time: String): String {
        return FormatUtils.getPreviousMonth(time)
    }

    fun formatYearMonth(time: String): String {
        // The text is parsed to a timestamp and formatted as a four-digit year, a dash and a
        // two-digit month. Locale.US keeps the digits ASCII, and the default time zone decides
        // which month a boundary timestamp falls in.
        return SimpleDateFormat(
            "yyyy-MM", Locale.US
        ).format(
            Date(
                FormatUtils.parseDateToTimeStamp(
                    time
                )
            )
        )
    }

    fun getProfile(): Observable<ProfileVO> {
        return PingMeApplication.mApp.domain.getProfile()
    }

    fun getZipInfo(
        fromTelCode: String,
        fromNumber: String,
        toTelCode: String,
        toNumber: String,
        fromApp: Boolean,
        mOtherFullNumber: String
    ): Observable<ZipVO> {
        return Observable.create {
            val vo = ZipVO()
            if (fromApp) {
                // For app messages, tag1 is the app name plus the message label and tag2 is empty.
                vo.tag1 =
                    "${ResourceHelper.getString2(R.string.app_name)} ${ResourceHelper.getString2(R.string.message)}"
                vo.tag2 = ""
                // A toNumber of "Me" shows the call-center label instead of a number. Only the
                // first two branches check this; the valid-number branch always shows "+code
                // number".
                if (toNumber == "Me") {
                    vo.tag3 =
                        "${ResourceHelper.getString2(R.string.extra)}${ResourceHelper.getString2(R.string.call_center)}"
                } else {
                    vo.tag3 =
                        "${ResourceHelper.getString2(R.string.extra)} +$toTelCode$toNumber"
                    // If either toNumber or toTelCode is blank, parentheses are removed from tag3.
                    if (FormatUtils.isBlank(toNumber) || FormatUtils.isBlank(toTelCode)) {
                        vo.tag3 = vo.tag3.replace("(", "").replace(")", "")
                    }
                }
            } else {
                // A sender whose number is not valid is labelled with mOtherFullNumber and gets no
                // second line.
                if (!TextUtils2.isValidNumber(fromNumber)) {
                    vo.tag1 = mOtherFullNumber
                    vo.tag2 = ""
                    if (toNumber == "Me") {
                        vo.tag3 =
                            "${ResourceHelper.getString2(R.string.extra)}${ResourceHelper.getString2(R.string.call_center)}"
                    } else {
                        vo.tag3 =
                            "${ResourceHelper.getString2(R.string.extra)} +$toTelCode$toNumber"
                        if (FormatUtils.isBlank(toNumber) || FormatUtils.isBlank(
                                toTelCode
                            )
                        ) {
                            vo.tag3 = vo.tag3.replace("(", "").replace(")", "")
                        }
                    }
                } else {
                    // For a valid sender, tag1 comes from the contact name lookup for that tel
                    // code and number.
                    vo.tag1 =
                        PingMeApplication.mApp.contactManager.getContactName(fromTelCode, fromNumber)

                    // "Anonymous" (any letter case) is shown as it is. Any other number is shown
                    // as "(+code) number", for example "(+1) 5551234".
                    vo.tag2 =
                        if (!"Anonymous".equals(fromNumber, true))
                            "(+$fromTelCode) $fromNumber"
                        else fromNumber
                    vo.tag3 =
                        "${ResourceHelper.getString2(R.string.extra)} +$toTelCode$toNumber"
                    if (FormatUtils.isBlank(toNumber) || FormatUtils.isBlank(toTelCode)) {
                        vo.tag3 = vo.tag3.replace("(", "").replace(")", "")
                    }
                }
            }
            it.onNext(vo)
        }
    }

    /**
     * The domain call takes its arguments in a different order: fromNumber, toNumber, text, type,
     * smsId.
     */
    fun sendSms(text: String, fromNumber: String, toNumber: String, type: String, smsId: String): Observable<SmsIdVO> {
        return PingMeApplication.mApp.domain.sendSms(fromNumber, toNumber, text, type, smsId)
    }

    fun speechToText(url: String, language: String): Observable<SpeechToTextVO> {
        return PingMeApplication.mApp.domain.speechToText(url, language)
    }
}
