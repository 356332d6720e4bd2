/*
 * Drives one chat screen. It keys the room by sender, channel marker and recipient, loads and
 * pages messages from MessageRepo into a MessageView, and sends text and images. Failures reported
 * by local broadcast are shown as dialogs. Server dialog history is pulled month by month through
 * RxJava chains that share two mutable fields, yearMonth and startTime, and the ChatRoomInfo row
 * cached under roomId(), so each run reads the cursor the previous run wrote. Most work goes
 * through the activity's subscribe helpers, with callbacks kept as companion functions that take
 * the presenter explicitly, and registerReceiver and unregisterReceiverSafely must bracket the
 * time in which send results should reach the screen.
 */
package com.mirelor.mvpframework.presenter

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.ChatRoomInfo
import com.mirelor.been.DialogListVO
import com.mirelor.been.ImageMediaVO
import com.mirelor.been.ProfileVO
import com.mirelor.been.SmsIdVO
import com.mirelor.been.SpeechToTextVO
import com.mirelor.been.VerificationVO
import com.mirelor.been.ZipVO
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.service.SendImageService
import com.mirelor.ui.activity.ChatRoomActivity
import com.mirelor.ui.activity.RechargeActivity
import com.mirelor.utils.AppUtils
import com.mirelor.utils.NotificationHelper as NotificationHelper3
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.blankj.utilcode.util.LogUtils
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.MessageDialogBuilder
import app.view.MessageView
import app.api.MessageRepo
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import logging.Logger
import io.reactivex.schedulers.Schedulers
import app.rx.SchedulerProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.exception.ApiException as ApiFailureException
import app.exception.SmsSendException as FirstTollFreeMsgException
import app.exception.NoNetworkException as NoConnectedNetworkException
import recyclerbase.BasePresenter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class ChatRoomPresenter(activity: BaseActivity, private val fromTelCode: String,private val fromNumber: String, private val otherFullNumber: String,
                        private val toTelCode: String, private val toNumber: String,private val ownFullNumber: String, private val isPush : Boolean, private val isTeam: Boolean
                        )
    : BasePresenter<MessageView>(activity) {

    /**
     * Paging cursor inside the current month, taken from the last DialogListVO.nextStartTime;
     * blank means the server returned no further cursor, which resolveYearMonth and
     * updateRoomInfoFromDialogs both treat as a distinct case.
     */
    private var startTime = ""
    /**
     * Month key last passed to getDialogList, set by buildZipForYm; blank until the first
     * dialog-list load.
     */
    private var yearMonth = ""

    private val messageRepo = MessageRepo()

    /**
     * Clears any notification for this room using the hashCode of the same key string roomId()
     * builds, or of the app name plus " Team" for team rooms, so the id only matches if
     * notifications were posted with that exact string.
     */
    init {
        if(!isTeam) {
            val builder = StringBuffer()
            builder.append(fromTelCode).append(fromNumber)
            if (isPush) builder.append("_Free_") else builder.append("_SMS_")
            builder.append(toTelCode).append(toNumber)
            NotificationHelper3.cancelNotification(builder.toString().hashCode())
        }else{
            NotificationHelper3.cancelNotification((ResourceHelper.getString(R.string.app_name) + " Team").hashCode())
        }
    }

    fun isPushRoom() : Boolean{
        return isPush
    }

    fun loadDialogList() {
        LogUtils.t("getDialogList")
        if (!isViewAttached) return
        // Push rooms have no server dialog history here, so the page is shown at once with false
        // and an empty list.
        if (isPush) {
            view?.showMessagePage(false, ArrayList())
            return
        }
        activity.subscribeKeyed("getDialogList",buildDialogListObservable(), { onDialogListLoaded(this, it) },
        { onDialogListError(this, it) })
    }
    /**
     * Resolves which month and cursor to fetch, requests one page of dialogs, moves the cached end
     * time, and starts again through loadMessagesIfEmpty while the page has no messages. The loop
     * ends on a non-empty messageList or on an error, such as the range check in buildZipForYm
     * failing.
     */
    private fun buildDialogListObservable(): Observable<DialogListVO> {
        return Observable.create(ObservableOnSubscribe<String> { emitCurrentEndTime(this, it) })
            .map { resolveYearMonth(this, it) }
            .flatMap { fetchLastYmIfBlank(this, it) }
            .map { buildZipForYm(this, it) }
            .flatMap { requestDialogsForZip(this, it) }
            .map { updateRoomInfoFromDialogs(this, it) }
            .flatMap { loadMessagesIfEmpty(this, it) }
    }
    /**
     * offset doubles as the display mode in onMessagesLoaded: -1 appends, -2 shows from position 0
     * and triggers the history check, and any other value shows the list at that position. Errors
     * are only logged.
     */
    @SuppressLint("CheckResult")
    fun loadMessages(offset: Int, reset: Boolean) {
        if (!isViewAttached) return
        messageRepo.getMessages(roomId(), offset, reset)
            .subscribeOn(Schedulers.io())
            .observeOn(SchedulerProvider.ui()).subscribe(
                { onMessagesLoaded(offset, this, it) },
                { logMessagesError(it) })
    }

    /**
     * The result goes to onInitChatRoomInfo, which reattaches the view first if it has been
     * dropped.
     */
    fun initChatRoomInfo() {
        if (!isViewAttached) return
        activity.subscribeKeyed("initChatRoomInfo", messageRepo.getZipInfo(fromTelCode,fromNumber,toTelCode,toNumber,isTeam, otherFullNumber),
            { onInitChatRoomInfo(this, it) }, { logInitError(it) })
    }

    fun sendMessage(text: String) {
        if (!isViewAttached || StringUtils.isBlank(text)) return
        // Filled on the UI thread by the map step so that doOnNext and doOnError, which run later,
        // can address the local row created by emitMessage.
        var messageId = ""
        activity.subscribeWithRetain("sendMessage", Observable.create(ObservableOnSubscribe<MessageVO> { emitMessage(this, text, it) })
            .observeOn(SchedulerProvider.ui())
            .map { vo ->
                val id = vo.id
                messageId = id
                view?.setRefreshing2(true)
                id
            }
            .observeOn(Schedulers.io())
            .flatMap { sendSmsRequest(this, text, it) }
            .doOnNext{
                LogUtils.w(it)
                // On success the row gets status 18 and the time returned in SmsIdVO; on failure
                // it gets status 16 before the error reaches onSendMessageError.
                PingMeApplication.getInstance().messageDaoManager.setMessageStatusAndTime(messageId, 18,it.time)  }
            .doOnError { PingMeApplication.getInstance().messageDaoManager.setMessageStatus(messageId, 16)}
        , { onSendComplete(this, it) }, { onSendMessageError(this, it) }, true)
    }
    /**
     * Only creates the local message row, with status 17 and the image path; the upload is handed
     * to SendImageService by onImageSent, and its outcome arrives through the broadcast receiver
     * rather than this chain.
     */
    @SuppressLint("CheckResult")
    fun sendImage(file: ImageMediaVO) {
        LogUtils.w(file)
        if (!isViewAttached) return
        Observable.create(ObservableOnSubscribe<MessageVO> { emitImageMessage(this, file, it) })
            .subscribeOn(Schedulers.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe({ onImageSent(this, file, it) }, { onSendImageError(this, it) })
    }

    /**
     * Listens for the four local broadcasts handled by receiver; each call should be matched by
     * unregisterReceiverSafely, which removes the same receiver instance.
     */
    fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.mirelor.service.send_message_success")
        filter.addAction("com.mirelor.service.first_toll_free_failure_error")
        filter.addAction("com.mirelor.service.api_failure_exception")
        filter.addAction("com.mirelor.service.no_connected_network_exception")
        LocalBroadcastManager.getInstance(PingMeApplication.getInstance()).registerReceiver(receiver, filter)
    }

    fun unregisterReceiverSafely() {
        // Any failure while unregistering is only logged.
        try{ LocalBroadcastManager.getInstance(PingMeApplication.getInstance()).unregisterReceiver(receiver) }catch (e: Throwable){ LogUtils.t(e.message) }
    }

    /**
     * The view's loading state is finished before the request starts, and showLoading3 is called
     * on both the success and the error path.
     */
    fun showProfile() {
        if (!isViewAttached) return
        view?.onLoadingFinished()
        activity.subscribeWithRetain("getProfile", messageRepo.getProfile(),
            { onProfileLoaded(this, it) }, { onProfileError(this, it) }, true)
    }

    /**
     * Maps each action to a view update or a dialog. For the three failure actions the extra
     * "com.mirelor.service.exception" must hold the matching exception type; a missing or
     * differently typed extra makes the cast throw inside onReceive, and a null action throws at
     * the !! check.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action!!) {
                "com.mirelor.service.send_message_success" -> view?.setRefreshing2(false)
                "com.mirelor.service.first_toll_free_failure_error" -> {
                    val exception = intent.getSerializableExtra("com.mirelor.service.exception") as FirstTollFreeMsgException
                    onTollFreeException(this@ChatRoomPresenter,  exception)
                }
                "com.mirelor.service.no_connected_network_exception" -> {
                    val exception = intent.getSerializableExtra("com.mirelor.service.exception") as NoConnectedNetworkException
                    onNoNetworkException(this@ChatRoomPresenter,  exception)
                }
                "com.mirelor.service.api_failure_exception" ->{
                    val exception = intent.getSerializableExtra("com.mirelor.service.exception") as ApiFailureException
                    onApiException(this@ChatRoomPresenter, exception)
                }
            }
        }
    }

    /**
     * Joins sender code and number, a "_Free_" or "_SMS_" marker, then recipient code and number.
     * For example, codes "1" and "44" with numbers "23" and "67" in an SMS room give
     * "123_SMS_4467". Cache lookups, local message queries, emitChatKey and the notification id in
     * init all use this exact format.
     */
    fun roomId() = StringBuilder().also {
        it.append(fromTelCode).append(fromNumber)
        if (isPush) it.append("_Free_") else it.append("_SMS_")
        it.append(toTelCode).append(toNumber)
    }.toString()

    /**
     * Not offered for push rooms. The request sent is messageRepo.verifySmsMessage(message), and
     * showLoading3 runs on both outcomes.
     */
    fun deleteMessage(message: MessageVO) {
        if (!isViewAttached || isPush) return
        view?.hideLoading()
        activity.subscribeKeyed("deleteMessage", messageRepo.verifySmsMessage(message), {
            onDeleteMessageSuccess(this, it)
        }, {
            onDeleteMessageError(this, it)
        })
    }
    /**
     * Deletes the local row by id, then rebuilds the room key and passes the message that
     * getMessage returns for that key and position to view.showMessage. Errors are only logged.
     */
    fun deleteChatRoomHistoryItem(position: Int, message: MessageVO) {
        if (!isViewAttached) return
        activity.subscribeWithRetain("deleteChatRoomHistoryItem", Observable.create(ObservableOnSubscribe<Any> { emitDeleteMessage(message, it) })
            .flatMap { chatKeyObservable(this,it) }
            .flatMap { fetchMessagesAt(this,position,it) }
        , { onDeleteChatRoomItem(this, it) }, { logFailure(it) }, true)
    }

    /**
     * Results and API errors are both delivered to showSpeechText at the same position, so the
     * view can update that item either way.
     */
    fun speechToText(url: String, language: String, position: Int) {
        if (!isViewAttached) return
        activity.subscribeWithRetain("speechToText", messageRepo.speechToText(url,language), { onSpeechTextLoaded(this, position, it) },
            { onSpeechTextError(url, this, position, it) }, true, 200101)
    }

    /**
     * Shown only while ChatRoomActivity is the top activity; the dialog text and the link opened
     * by the positive button both come from e.result.
     */
    private fun showTollFreeFailure(e: FirstTollFreeMsgException) {
        if (!AppUtils.isActivityOnTop(ChatRoomActivity::class.java.simpleName)) return
        LogUtils.w(e)
        MessageDialogBuilder(activity).setMessage(e.result.content)
            .setPositiveButton(2131690186, DialogInterface.OnClickListener { dialog, which -> openLinkAndDismiss(this, e, dialog, which) }, false)
            .setNegativeButton(R.string.later, null).create().show()
    }

    /**
     * Skipped when the chat screen is not on top or the activity is finishing, so no dialog is
     * opened on a closing window.
     */
    private fun showNoNetwork(e: NoConnectedNetworkException) {
        if (!AppUtils.isActivityOnTop(ChatRoomActivity::class.java.simpleName)) return
        if (!activity.isFinishing) {
            AlertDialogBuilder(activity).setIcon(2131558633).setMessageRes(2131690515)
                .setConfirmListener(DialogInterface.OnClickListener { dialog, which -> dismissOnly(dialog, which) }).create().show()
        }
    }

    /**
     * Return codes 300002 and 400001 get a titled dialog with a "later" button and a button that
     * opens RechargeActivity; any other code gets a single confirm dialog with the exception
     * message.
     */
    private fun showApiError(a: ApiFailureException) {
        if (!AppUtils.isActivityOnTop(ChatRoomActivity::class.java.simpleName)) return
        if (!activity.isFinishing) {
            // these return codes point to a balance problem, so offer the recharge page
            if (a.returnCode != 300002 && a.returnCode != 400001) {
                AlertDialogBuilder(activity).setIcon(2131558633).setMessage(a.message)
                    .setConfirmListener(DialogInterface.OnClickListener { dialog, which -> dismissDialog(this, dialog, which) }).create().show()
            } else {
                AlertDialogBuilder(activity).setIcon(2131558634).setTitle(ResourceHelper.getString(2131689706)).setMessage(a.message)
                    .setNegativeButton(R.string.later, DialogInterface.OnClickListener { dialog, which -> onCancelRetry(this, dialog, which) })
                    .setPositiveButton(2131689910, DialogInterface.OnClickListener { dialog, which -> onRechargeClick(this, dialog, which) })
                    .create().show()
            }
        }
    }

    /**
     * Returns the last second of the month containing s, in the same "yyyy-MM-dd HH:mm:ss" form.
     * Callers pass the first of a month at 00:00:00: adding one month gives the first of the next
     * month, and setting SECOND to -1 relies on Calendar's lenient default to roll back to
     * 23:59:59 on the last day. December rolls over into January of the next year the same way.
     * The result is stored as an end time and compared as a string in decideNextPage.
     */
    private fun monthEndOf(s: String): String {
        val cal: Calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        cal.time = sdf.parse(s)
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1)
        cal.set(Calendar.SECOND, cal.get(Calendar.SECOND)-1)
        return sdf.format(cal.time)
    }

    /**
     * Builds a ZipVO from the first shown message's time and the cached room range, and fetches
     * earlier server pages through loadZipRange until that loop stops. It then saves the range as
     * the room's ChatRoomInfo, reloads messages from offset 0 and appends them. loadCurrentHistory
     * turns on local counting in loadZipRange. Errors, including the IllegalStateException from
     * decideNextPage, are only logged, and then nothing is saved.
     */
    private fun checkHistoryList(loadCurrentHistory: Boolean,
                                 timeStamp: Long) {
        activity.subscribeKeyed("checkHistoryList", Observable.create(ObservableOnSubscribe<ZipVO> {
            emitZipForTime(this, timeStamp, it)
        })
            .flatMap { loadRangeForZipPage(this, loadCurrentHistory, it) }
            .doOnNext { saveChatRoomHistory(this, it) }
            .flatMap { loadRangeForZip(this, it) },
            { onHistoryLoaded(this, it) }, { logFailure(it) })
    }

    /**
     * One round of the history loop. With b true the local messages are counted; otherwise -1 is
     * used. resolveStartOffset may replace the count with 100, and decideNextPage then either ends
     * with vo or fetches another server page and calls back here. b is passed unchanged through
     * every round.
     */
    private fun loadZipRange(vo: ZipVO, ym: String, startTime: String, b:Boolean): Observable<ZipVO> {
        return Observable.create(ObservableOnSubscribe<Boolean> {  emitBoolean(b,it) })
            .flatMap { countMessagesIfNeeded(this, it) }
            .map { resolveStartOffset(ym, it) }
            .flatMap { decideNextPage(vo, startTime, this, ym, b, it) }
    }

    /**
     * Decides on the count it. A count of 1 throws. A count of 20 or more ends the loop with vo. A
     * negative count fetches only while the cursor, or the month end of ym when the cursor is
     * blank, is later as a string than vo.tag2, the cached start time. Counts of 0 and 2 to 19
     * always fetch. After a fetch, loadEarlierDialogs or loadEarlierDialogsFallback picks the next
     * month and cursor.
     */
    private fun decideNextPage(vo: ZipVO, startTime: String, presenter: ChatRoomPresenter, ym: String, b: Boolean, it: Int): ObservableSource<ZipVO> {
        if (it == 1) throw IllegalStateException("没有更前的数据了")
        if (it >= 20) return Observable.just(vo)
        // a negative count means the local messages were not counted
        if (it < 0) {
            if (!StringUtils.isBlank(startTime) && startTime > vo.tag2 || StringUtils.isBlank(startTime) && presenter.monthEndOf("$ym-01 00:00:00") > vo.tag2) {
                LogUtils.t("mToTelCode ${presenter.toTelCode} mToNumber ${presenter.toNumber} mOwnFullNumber ${presenter.ownFullNumber} mFromTelCode ${presenter.fromTelCode} mFromNumber ${presenter.fromNumber} mOtherFullNumber ${presenter.otherFullNumber}")
                return presenter.messageRepo.getDialogList(presenter.toTelCode, presenter.toNumber, presenter.ownFullNumber, presenter.fromTelCode, presenter.fromNumber, presenter.otherFullNumber,ym, startTime)
                    .flatMap { t -> loadEarlierDialogs(presenter, vo, ym, b, t) }
            }
            return Observable.just(vo)
            }
        LogUtils.t("mToTelCode ${presenter.toTelCode} mToNumber ${presenter.toNumber} mOwnFullNumber ${presenter.ownFullNumber} mFromTelCode ${presenter.fromTelCode} mFromNumber ${presenter.fromNumber} mOtherFullNumber ${presenter.otherFullNumber}")
        return presenter.messageRepo.getDialogList(presenter.toTelCode, presenter.toNumber, presenter.ownFullNumber,presenter.fromTelCode,presenter.fromNumber,presenter.otherFullNumber,ym,startTime)
            .flatMap { t -> loadEarlierDialogsFallback(presenter, vo, ym, b, t) }
    }

    companion object {
        /**
         * Starts the dialog-list chain with the end time cached for this room, which
         * updateRoomInfoFromDialogs wrote on the previous run.
         */
        private fun emitCurrentEndTime(presenter: ChatRoomPresenter, emitter: ObservableEmitter<String>) {
            emitter.onNext(PingMeApplication.getInstance().cacheDaoManager.findChatRoomInfo(presenter.roomId()).endTime)
        }

        /**
         * Picks the month key. It is blank when neither a month nor an end time is known, so
         * fetchLastYmIfBlank asks the server. When a month is set but the cursor is blank, it is
         * yearMonth passed through parseTimeString. Otherwise it is the cached end time formatted
         * to a month if present, or else the current yearMonth. A blank cursor takes precedence
         * over a present end time.
         */
        private fun resolveYearMonth(presenter: ChatRoomPresenter, it: String): String {
            LogUtils.t("it $it mYm ${presenter.yearMonth} mStartTime ${presenter.startTime}")
            return when {
                StringUtils.isBlank(presenter.yearMonth) && StringUtils.isBlank(it) -> ""
                StringUtils.isBlank(presenter.startTime) && !StringUtils.isBlank(presenter.yearMonth) -> presenter.messageRepo.parseTimeString(presenter.yearMonth)
                !StringUtils.isBlank(it) -> presenter.messageRepo.formatYearMonth(it)
                else -> presenter.yearMonth
            }
        }

        /**
         * Only a blank key causes a server call, getLastYm for this room.
         */
        private fun fetchLastYmIfBlank(presenter: ChatRoomPresenter, it: String): ObservableSource<String> {
            LogUtils.t("it $it")
            return if (!StringUtils.isBlank(it)) Observable.just(it) else presenter.messageRepo.getLastYm(presenter.roomId())
        }

        /**
         * Months that compare lower, as strings, than shiftMonth of the current UTC timestamp by 4
         * fail the require with IllegalArgumentException, which ends the chain in
         * onDialogListError and so also stops the loop from loadMessagesIfEmpty. An accepted month
         * is remembered in yearMonth and stored with the current cursor as tag1 and tag2.
         */
        private fun buildZipForYm(presenter: ChatRoomPresenter, it: String): ZipVO {
            require(!(it < StringUtils.shiftMonth(StringUtils.getUtcTimestamp(), 4))) { "$it out of the range of the SQL db which storing the sms" }
            val vo = ZipVO()
            presenter.yearMonth = it
            vo.tag1 = it
            vo.tag2 = presenter.startTime
            LogUtils.w(vo)
            return vo
        }

        /**
         * tag1 (month) and tag2 (cursor) are the last two arguments; the "to" values are passed
         * before the "from" values, the same order as in decideNextPage.
         */
        private fun requestDialogsForZip(presenter: ChatRoomPresenter, it: ZipVO): ObservableSource<DialogListVO> {
            LogUtils.t("mToTelCode ${presenter.toTelCode} mToNumber ${presenter.toNumber} mOwnFullNumber ${presenter.ownFullNumber} mFromTelCode ${presenter.fromTelCode} mFromNumber ${presenter.fromNumber} mOtherFullNumber ${presenter.otherFullNumber} tag1 ${it.tag1} tag2 ${it.tag2}")
            return presenter.messageRepo.getDialogList(presenter.toTelCode,presenter.toNumber,presenter.ownFullNumber,presenter.fromTelCode,presenter.fromNumber,presenter.otherFullNumber,it.tag1,it.tag2)
        }

        /**
         * Saves the new cursor in startTime and moves the cached end time. It goes to the last
         * dialog's date when the page has dialogs; otherwise to the new cursor, or to the last
         * second of yearMonth when the cursor is blank. The next emitCurrentEndTime reads this
         * value.
         */
        private fun updateRoomInfoFromDialogs(presenter: ChatRoomPresenter, it: DialogListVO): DialogListVO {
            LogUtils.w(it)
            presenter.startTime = it.nextStartTime
            val chatRoomInfo = PingMeApplication.getInstance().cacheDaoManager.findChatRoomInfo(presenter.roomId())
            LogUtils.w(chatRoomInfo)
            if (it.dialogList.isEmpty()) {
                if (StringUtils.isBlank(presenter.startTime)) {
                    chatRoomInfo.endTime = presenter.monthEndOf(presenter.yearMonth + "-01 00:00:00")
                } else {
                    chatRoomInfo.endTime = presenter.startTime
                }
            } else {
                chatRoomInfo.endTime = it.dialogList[it.dialogList.size - 1].date
            }
            LogUtils.w(chatRoomInfo)
            PingMeApplication.getInstance().cacheDaoManager.saveChatRoomInfo(chatRoomInfo)
            return it
        }

        /**
         * An empty messageList restarts the whole chain, which then sees the updated fields and
         * cached end time; a non-empty one goes on to onDialogListLoaded.
         */
        private fun loadMessagesIfEmpty(presenter: ChatRoomPresenter, it: DialogListVO): ObservableSource<DialogListVO> {
            LogUtils.w(it)
            return if (it.messageList.isEmpty()) presenter.buildDialogListObservable() else Observable.just(it)
        }
        private fun onDialogListLoaded(presenter: ChatRoomPresenter, vo: DialogListVO) {
            presenter.view?.showMessagePage(true, vo.messageList)
        }

        /**
         * The error is shown, and the page is shown with false and an empty list, as for a push
         * room.
         */
        private fun onDialogListError(presenter: ChatRoomPresenter, it: Throwable) {
            presenter.view?.onError(it)
            presenter.view?.showMessagePage(false, ArrayList())
        }

        private fun logFailure(it: Throwable) {
            Logger.e(it)
        }

        private fun logMessagesError(it: Throwable) {
            LogUtils.k(it)
        }

        /**
         * mode is the offset that was given to loadMessages.
         */
        private fun onMessagesLoaded(mode: Int, presenter: ChatRoomPresenter, messages: List<MessageVO>) {
            when (mode) {
                -1 -> presenter.view?.appendMessages(messages)
                -2 -> {
                    presenter.view?.showMessagesAt(messages, 0)
                    // The history check starts at messages[0], so a room with no local messages
                    // has none.
                    if (!presenter.isPush && messages.isNotEmpty()) {
                        // Fewer than 20 shown messages makes checkHistoryList count local messages
                        // on each round of its loop.
                        val loadCurrentHistory = messages.size < 20
                        val timeStamp = messages[0].timeStamp
                        presenter.checkHistoryList(loadCurrentHistory, timeStamp.toLong())
                    }
                }
                else -> presenter.view?.showMessagesAt(messages, mode)
            }
        }

        private fun onInitChatRoomInfo(presenter: ChatRoomPresenter, vo: ZipVO) {
            // Reattaching casts the activity to ChatRoomActivity, which throws if the presenter
            // was built with another activity type.
            if (presenter.view == null ) presenter.attachView(presenter.activity as ChatRoomActivity)
            presenter.view?.showZip(vo, presenter.isPush, presenter.isTeam)
        }

        private fun logInitError(it: Throwable) {
            LogUtils.k(it)
        }

        private fun onProfileLoaded(presenter: ChatRoomPresenter, vo: ProfileVO) {
            presenter.view?.showLoading3()
            presenter.view?.showProfile(vo)
        }

        private fun onProfileError(presenter: ChatRoomPresenter, it: Throwable) {
            presenter.view?.showLoading3()
            presenter.view?.onError(it)
        }

        /**
         * Creates the local row with -1L as the first argument, the room's channel marker, the
         * current time, empty text and the image path; file.getPath() must be non-null, or !!
         * throws.
         */
        private fun emitImageMessage(presenter: ChatRoomPresenter, file: ImageMediaVO, it: ObservableEmitter<MessageVO>) {
            val type = if(presenter.isPush)  "_Free_" else "_SMS_"
            it.onNext(PingMeApplication.getInstance().messageDaoManager.createMessage(-1L, type, presenter.fromTelCode,presenter.fromNumber,presenter.otherFullNumber,presenter.toTelCode,presenter.toNumber,presenter.ownFullNumber,System.currentTimeMillis(),"",file.getPath()!!,presenter.isPush,
                        true,17,presenter.isTeam,false,"","",""))
        }

        private fun onImageSent(presenter: ChatRoomPresenter, file: ImageMediaVO, messageVO: MessageVO) {
            presenter.view?.setRefreshing2(true)
            LogUtils.w(messageVO)
            // The Bundle carries the file, both full numbers, the channel as "push" or "sms", and
            // smsId, the id of the local row just created.
            val intent = Bundle()
            intent.putParcelable("file", file)
            intent.putString("fromNumber",presenter.fromTelCode+presenter.fromNumber)
            intent.putString("toNumber",presenter.toTelCode + presenter.toNumber)
            intent.putString("type",if (presenter.isPush) "push" else "sms")
            intent.putString("smsId",messageVO.id)
            SendImageService.start(presenter.activity, intent)
        }

        private fun onSendImageError(presenter: ChatRoomPresenter, it: Throwable) {
            LogUtils.w(it)
            presenter.view?.setRefreshing2(false)
        }

        /**
         * Emits the same string that roomId() returns.
         */
        private fun emitChatKey(presenter: ChatRoomPresenter, it: ObservableEmitter<String>) {
            val type = if(presenter.isPush)  "_Free_" else "_SMS_"
            it.onNext("${presenter.fromTelCode}${presenter.fromNumber}${type}${presenter.toTelCode}${presenter.toNumber}")
        }

        private fun chatKeyObservable(presenter: ChatRoomPresenter, it: Any): ObservableSource<String> {
            return Observable.create(ObservableOnSubscribe<String> { emitChatKey(presenter, it) })
        }

        /**
         * i is the list position given to deleteChatRoomHistoryItem.
         */
        private fun fetchMessagesAt(presenter: ChatRoomPresenter, i: Int,  it: String): ObservableSource<MessageVO> {
            return  presenter.messageRepo.getMessage(it, i)
        }

        private fun onDeleteChatRoomItem(presenter: ChatRoomPresenter, vo: MessageVO) {
            presenter.view?.showMessage(vo)
        }

        /**
         * Text counterpart of emitImageMessage: the same arguments without a media path, again
         * with status 17.
         */
        private fun emitMessage(presenter: ChatRoomPresenter, text: String, it: ObservableEmitter<MessageVO>) {
            val type = if(presenter.isPush)  "_Free_" else "_SMS_"
            it.onNext(PingMeApplication.getInstance().messageDaoManager.createMessageWithoutMedia(-1L,type,presenter.fromTelCode,presenter.fromNumber,presenter.otherFullNumber,presenter.toTelCode,presenter.toNumber,presenter.ownFullNumber,System.currentTimeMillis(),text,presenter.isPush,
                true,17,presenter.isTeam,false,"","",""))
        }

        /**
         * it is the local message id from the map step; numbers are sent as code plus number, and
         * the type as "push" or "sms".
         */
        private fun sendSmsRequest(presenter: ChatRoomPresenter, text: String, it: String): ObservableSource<SmsIdVO> {
            return presenter.messageRepo.sendSms(text,presenter.toTelCode+presenter.toNumber,presenter.fromTelCode+presenter.fromNumber,if(presenter.isPush) "push" else "sms",it)
        }

        private fun onSendComplete(presenter: ChatRoomPresenter, vo: SmsIdVO) {
            presenter.view?.setRefreshing2(false)
        }

        private fun onSendMessageError(presenter: ChatRoomPresenter, it: Throwable) {
            presenter.view?.onError(it)
            presenter.view?.setRefreshing2(false)
        }


        private fun onDeleteMessageSuccess(presenter: ChatRoomPresenter, vo: VerificationVO) {
            presenter.view?.showLoading3()
        }

        private fun onDeleteMessageError(presenter: ChatRoomPresenter, it: Throwable) {
            presenter.view?.showLoading3()
            presenter.view?.onError(it)
        }

        private fun onCancelRetry(presenter: ChatRoomPresenter, dialog: DialogInterface, which: Int) {
            presenter.view?.showLoading3()
        }

        private fun onRechargeClick(presenter: ChatRoomPresenter, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            RechargeActivity.start(presenter.activity, ResourceHelper.getString(R.string.later))
        }

        private fun dismissOnly(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
        
        /**
         * The emitted Any is only a signal for the next step; the local delete has already
         * happened by then.
         */
        private fun emitDeleteMessage(message: MessageVO, it: ObservableEmitter<Any>) {
            PingMeApplication.getInstance().messageDaoManager.deleteMessage(message.id)
            it.onNext(Any())
        }

        private fun onTollFreeException(presenter: ChatRoomPresenter, e: FirstTollFreeMsgException) {
            presenter.showTollFreeFailure(e)
        }
        private fun onNoNetworkException(presenter: ChatRoomPresenter, e: NoConnectedNetworkException) {
            presenter.showNoNetwork(e)
        }
        private fun onApiException(presenter: ChatRoomPresenter,  a: ApiFailureException) {
            presenter.showApiError(a)
        }

        private fun dismissDialog(presenter: ChatRoomPresenter, di: DialogInterface, which: Int) {
            di.dismiss()
        }
        private fun openLinkAndDismiss(presenter: ChatRoomPresenter, exception: FirstTollFreeMsgException, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            AppUtils.openUrl(presenter.activity, exception.result.link)
        }
        private fun onSpeechTextLoaded(presenter: ChatRoomPresenter, position: Int, it: SpeechToTextVO) {
            presenter.view?.showSpeechText(it,position)
        }

        /**
         * Only ApiFailureException produces a placeholder result, whose text is "#Error-Notice#"
         * followed by the message and whose url is the original, so the view can show the error at
         * that position; other errors are only logged.
         */
        private fun onSpeechTextError(url: String, presenter: ChatRoomPresenter, position: Int, it: Throwable) {
            LogUtils.k(it)
            if (it is ApiFailureException) {
                val vo = SpeechToTextVO()
                vo.text = "#Error-Notice#" + it.message
                vo.url = url
                presenter.view?.showSpeechText(vo, position)
            }
        }

        /**
         * tag1 is the message timestamp converted to a UTC time string, and tag2 and tag3 are the
         * cached start and end times; saveChatRoomHistory later stores tag1 as the new start time.
         */
        private fun emitZipForTime(presenter: ChatRoomPresenter,timeStamp: Long, emitter: ObservableEmitter<ZipVO>) {
            val chatRoomInfo = PingMeApplication.getInstance().cacheDaoManager.findChatRoomInfo(presenter.roomId())
            val dateTime = StringUtils.toUtcTime(StringUtils.formatDateTime(timeStamp))
            val vo = ZipVO()
            vo.tag1 = dateTime
            vo.tag2 = chatRoomInfo.startTime
            vo.tag3 = chatRoomInfo.endTime
            LogUtils.w(vo)
            emitter.onNext(vo)
        }

        private fun loadRangeForZipPage(presenter: ChatRoomPresenter, loadCurrentHistory: Boolean, it: ZipVO): ObservableSource<ZipVO> {
            // The month comes from tag1 and the cursor starts blank; local counting is turned on
            // when fewer than 20 messages were shown or when no start time is cached yet.
            return presenter.loadZipRange(it, presenter.messageRepo.formatYearMonth(it.tag1), "",loadCurrentHistory || StringUtils.isBlank(it.tag2))
        }

        /**
         * Ignores the ZipVO and reloads this room's messages from offset 0 with reset;
         * onHistoryLoaded appends the result.
         */
        private fun loadRangeForZip(presenter: ChatRoomPresenter, it: ZipVO): ObservableSource<List<MessageVO>> {
            return presenter.messageRepo.getMessages(presenter.roomId(),0,true)
        }

        private fun onHistoryLoaded(presenter: ChatRoomPresenter, it: List<MessageVO>) {
            presenter.view?.appendMessages(it)
        }
        private fun emitBoolean(b: Boolean, it: ObservableEmitter<Boolean>) {
            it.onNext(b)
        }

        /**
         * -1 tells decideNextPage that nothing was counted.
         */
        private fun countMessagesIfNeeded(presenter: ChatRoomPresenter, it: Boolean): ObservableSource<Int> {
            return if (it) {
                presenter.messageRepo.getMessages(presenter.roomId(), 0, true).map(List<MessageVO>::size)
            } else
                Observable.just(-1)
        }

        /**
         * For months not later, as strings, than shiftMonth(currentMonth, 4), the count is
         * replaced by 100, which is at least 20, so decideNextPage stops there; later months keep
         * the real count.
         */
        private fun resolveStartOffset(ym: String, u: Int): Int {
           return  if (ym > StringUtils.shiftMonth(StringUtils.currentMonth, 4)) u else 100
        }

        /**
         * Replaces the cached ChatRoomInfo with a new one that holds only roomId, tag1 as the
         * start time and tag3 as the end time.
         */
        private fun saveChatRoomHistory(presenter: ChatRoomPresenter, vo: ZipVO) {
            LogUtils.w(vo)
            val chatRoomInfo =  ChatRoomInfo().also {
                it.roomId = presenter.roomId()
                it.startTime = vo.tag1
                it.endTime = vo.tag3
            }
            PingMeApplication.getInstance().cacheDaoManager.saveChatRoomInfo(chatRoomInfo)
        }
        /**
         * With a cursor in the response, the same month continues from it; without one,
         * parseTimeString(ym) becomes the month for the next round with a blank cursor.
         */
        private fun loadEarlierDialogs(presenter: ChatRoomPresenter, vo: ZipVO, ym: String, b: Boolean, t: DialogListVO): ObservableSource<ZipVO> {
            return if (!StringUtils.isBlank(t.nextStartTime)) {
                presenter.loadZipRange(vo, ym, t.nextStartTime, b)
            } else {
                presenter.loadZipRange(vo, presenter.messageRepo.parseTimeString(ym), "", b)
            }
        }
        /**
         * Makes the same choice as loadEarlierDialogs; decideNextPage uses it after rounds where
         * the count was 0 or 2 to 19.
         */
        private fun loadEarlierDialogsFallback(presenter: ChatRoomPresenter, vo: ZipVO, ym: String, b: Boolean, t: DialogListVO): ObservableSource<ZipVO> {
            return if (!StringUtils.isBlank(t.nextStartTime)) {
                presenter.loadZipRange(vo, ym, t.nextStartTime, b)
            } else {
                presenter.loadZipRange(vo, presenter.messageRepo.parseTimeString(ym), "", b)
            }
        }
    }
}
