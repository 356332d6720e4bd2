/*
 * Keeps the local SMS and chat store in step with the server and reads conversations from it.
 * syncChats reads a stored flag and fetches either the full chat list or the SMS list for a saved
 * date. It writes the result locally, then reloads all local conversations newest first and
 * records the newest paid message's date for the next fetch. sendChatMessage removes a
 * conversation locally and, for the "_SMS_" type, also on the server.
 */
package app.api

import android.annotation.SuppressLint
import app.dao.manager.UserSettingsStore
import com.mirelor.been.ChatListVO
import com.mirelor.been.NormalSmsListVO
import com.mirelor.been.SmsVO
import com.mirelor.been.VerificationVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils as StringUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource

@SuppressLint("DefaultLocale")
open class SmsChatApi {

    private fun saveChat(from: String, to: String, type: String, it: ObservableEmitter<Any>) {
        PingMeApplication.mApp.messageDaoManager.deleteConversation(from, to, type)
        it.onNext(Any())
    }

    private fun mapSmsResult(
        type: String,
        from: String,
        to: String,
        result: Any,
    ): ObservableSource<Any> {
        // Only the "_SMS_" type triggers the server-side deleteSms, with an empty first argument.
        // Other types just emit a placeholder after the local delete.
        return if (type == "_SMS_") {
            // 普通短信
            PingMeApplication.mApp.domain.deleteSms("", from, to).cast(Any::class.java)
        } else {
            Observable.just(Any())
        }
    }

    /**
     * 查询所有会话列表
     */
    private fun loadSmsList(it: ObservableEmitter<List<SmsVO>>) {
        val chats = PingMeApplication.mApp.messageDaoManager.searchSms("").toMutableList()

        if (chats.isEmpty()) {
            it.onNext(chats)
        } else {
            // Sorted newest first, and markFreeSms relies on that order.
            chats.sortWith { o1, o2 -> o2.date.compareTo(o1.date) }
            it.onNext(chats)
        }
        it.onComplete()
    }

    private fun loadChatList(it: ObservableEmitter<Boolean>) {
        it.onNext(UserSettingsStore.shouldGetChatList)
    }

    private fun fetchChatRooms(needSync: Boolean): ObservableSource<Any> =
        if (needSync) {
            // True fetches the whole chat list with argument 4. False fetches the SMS list,
            // passing the date markFreeSms last stored.
            PingMeApplication.mApp.domain.getChatList(4).cast(Any::class.java)
        } else {
            PingMeApplication.mApp.domain.getSmsList(UserSettingsStore.myLastUpDataSmsListDate).cast(Any::class.java)
        }

    private fun handleChatResult(result: Any): Boolean {
        return when (result) {
            is ChatListVO -> { // 同步聊天记录到本地
                if (result.chatList.isNotEmpty()) {
                    result.chatList.forEach {
                        PingMeApplication.mApp.messageDaoManager.saveChatMessage(it)
                    }
                }
                // Clearing the flag makes the next syncChats take the SMS-list path. This branch
                // returns false.
                UserSettingsStore.shouldGetChatList = false
                false
            }
            is NormalSmsListVO -> {
                var lastDate = ""
                var latestRoomId = ""
                result.smsList.forEach { sms ->
                    // 没有 smsId 时由号码、accountId 和时间生成
                    if (StringUtils.isBlank(sms.smsId)) {
                        // Int addition wraps on overflow. For example, a string hash of 100 and a
                        // date hash of 5 give the id "105".
                        val hash = (sms.from + sms.to + sms.accountId).hashCode() + StringUtils.getDateHash(sms.date)
                        sms.smsId = hash.toString()
                    }

                    // lastDate holds the previous message's room id. Consecutive messages of one
                    // room therefore share a single insertChatRoom call, while a room id that
                    // returns after another room is inserted again.
                    if (sms.getRoomId() != lastDate) {
                        latestRoomId = PingMeApplication.mApp.messageDaoManager.insertChatRoom(sms)
                    }
                    lastDate = sms.getRoomId()
                    PingMeApplication.mApp.messageDaoManager.saveIncomingSms(sms, latestRoomId)
                }
                true
            }
            else -> {
                // Any other result type becomes an error inside map, which ends the syncChats
                // stream.
                throw IllegalArgumentException("no result")
            }
        }
    }


    /**
     * The flag from handleChatResult is not used, so every sync path reloads the full local list.
     */
    private fun syncChatRooms(
        it: Boolean,
    ): ObservableSource<List<SmsVO>> = getSmsList2().map { list -> markFreeSms(list) }

    private fun markFreeSms(list: List<SmsVO>): List<SmsVO> {
        for (sq in list) {
            // Because the list is newest first, the first non-free message is the newest paid one.
            // If every message is free, the stored date is left unchanged.
            if (!sq.isFree) { // 标志最新的一条收费短信
                UserSettingsStore.myLastUpDataSmsListDate = sq.date
                break
            }
        }

        return list
    }

    /**
     * 获取电话号码验证状态
     */
    fun getVerification(phoneNumber: String): Observable<VerificationVO> {
        return PingMeApplication.mApp.domain.addPhoneToBlacklist(phoneNumber)
    }

    fun getVerificationPhone(phoneNumber: String): Observable<VerificationVO> {
        return PingMeApplication.mApp.domain.deletePhoneFromBlacklist(phoneNumber)
    }

    fun sendChatMessage(from: String, to: String, type: String): Observable<Any> {
        return Observable.create<Any> { saveChat(from, to, type, it) }.flatMap { mapSmsResult(type, from, to, it) }
    }

    fun getSmsList2(): Observable<List<SmsVO>> {
        return Observable.create(this::loadSmsList)
    }


    /**
     * 先从服务器获取聊天记录 然后从本地查询
     */
    fun syncChats(): Observable<List<SmsVO>> {
        return Observable.create(this::loadChatList)
            .flatMap { it: Boolean ->
                fetchChatRooms(it)
            }.map { handleChatResult(it) }.flatMap { syncChatRooms(it) }
    }

    fun searchChatRooms(q: String): Observable<List<SmsVO>> {
        // Unlike getSmsList2, the search result is emitted as the store returns it, without
        // sorting.
        return Observable.fromCallable<List<SmsVO>> { PingMeApplication.mApp.messageDaoManager.searchSms(q) }
    }

}
