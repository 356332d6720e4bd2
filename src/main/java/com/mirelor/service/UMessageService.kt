/*
 * Receives Umeng push messages, parses the JSON "body" extra into a UMessageVO and sends its
 * custom payload through handlePushData. That method handles each payload with a non-blank
 * messageId at most once, as gated by cacheDaoManager.markIfNew, and then branches on type.
 * "callMelteRex" and "freeCall" either open the incoming call screen, start the ringtone and arm a
 * 45-second auto-cancel, or process a cancel. "notification" stores a message through
 * messageDaoManager and hands it to one of the two dispatch methods. The only mutable field is
 * callTimeoutFuture, which scheduleCallTimeout replaces for every call that starts.
 */
package com.mirelor.service

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.reactivex.schedulers.Schedulers
import com.blankj.utilcode.util.LogUtils
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.umeng.message.UmengMessageService
import com.mirelor.been.Custom
import com.mirelor.been.UMessageVO
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.AppInCallActivity
import com.mirelor.ui.activity.ChatRoomActivity
import com.mirelor.ui.activity.SendMessageActivity
import com.mirelor.ui.activity.VerifyAppHelperActivity
import com.mirelor.utils.AppUtils
import com.mirelor.utils.CallPlaybackHandler
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.NotificationHelper2
import com.mirelor.utils.ResourceHelper
import broadcast.BroadcastSupport
import app.event.MessageTabEvent
import app.event.ReCheckEvent
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.google.i18n.phonenumbers.PhoneNumberUtil
import io.reactivex.Observable
import logging.Logger
import org.greenrobot.eventbus.EventBus
import app.permission.request.PermissionChecker
import app.model.CallRecord
import io.reactivex.android.schedulers.AndroidSchedulers
import com.mirelor.utils.FormatUtils as StringUtils
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Umeng invokes onMessage for each delivered message. All the handling lives in the companion
 * object, so it needs no service instance state.
 */
class UMessageService : UmengMessageService() {

    /**
     * Passes the raw intent straight through, so parsing and routing happen synchronously on the
     * thread Umeng calls this on.
     */
    override fun onMessage(context: Context, intent: Intent) {
        handleMessageIntent(context, intent)
    }

    /**
     * Members here are static-like and are shared by every delivery, so callTimeoutFuture persists
     * across messages for the process lifetime.
     */
    companion object {

        // Pending auto-cancel of the current incoming call.
        private var callTimeoutFuture: ScheduledFuture<*>? = null

        /**
         * Handle a cancel push (action=cancel inside callMelteRex/freeCall).
         */
        @SuppressLint("CheckResult")
        fun handleCallCancel(
            callId: String,
            callerName: String,
            callerNumber: String,
            callerTelCode: String,
            callerCountryCode: String
        ) {
            // The call notification is removed first, whichever branch follows, so it never
            // outlives a cancel push.
            NotificationHelper2.cancelCallNotification()

            // In the foreground the cancel becomes a stored missed-call record plus a
            // notification. Otherwise a cancel broadcast carrying the callId is sent instead, and
            // no record is written here.
            if (AppUtils.isAppForeground()) {
                // Store a call record for the cancelled call
                Observable.create<CallRecord> { emitter ->
                    val callRecord = CallRecord()
                    // The country must be set before parsing, because the parse below reads it
                    // back through getDestCountry as the default region.
                    callRecord.setDestCountry(callerCountryCode)
                    var phoneNumber: PhoneNumber? = null
                    try {
                        val phoneUtil = PhoneNumberUtil.getInstance()
                        // The input is the tel code concatenated to the number, e.g. "44" +
                        // "7700900123" gives "447700900123". A NumberParseException leaves
                        // phoneNumber null, which rules out both country-code display branches
                        // below.
                        phoneNumber = phoneUtil.parse(callerTelCode + callerNumber, callRecord.getDestCountry())
                    } catch (e: NumberParseException) {
                        e.printStackTrace()
                    }

                    // This localized string acts as a sentinel. The contact lookups are compared
                    // to it by equality to decide whether a real contact name was found.
                    val unknownContact = ResourceHelper.getString(android.R.string.unknownName)
                    var callerContactName = unknownContact
                    callRecord.setName(unknownContact)
                    // Numbers with an international dialling prefix are shown as they are, with no
                    // contact lookup. For example, "011447700900123" has 15 characters and takes
                    // this branch, while "0114477" is too short and falls through.
                    if (callerNumber.startsWith("00") || (callerNumber.startsWith("011") && callerNumber.length >= 12)) {
                        callRecord.setDisplayText(callerNumber)
                    } else if (callerNumber.startsWith("+")) {
                        // The contact lookup runs only when READ_CONTACTS is granted. Without it,
                        // callerContactName stays the sentinel and only the raw number is
                        // displayed.
                        if (PermissionChecker.hasPermission(PingMeApplication.instance, Manifest.permission.READ_CONTACTS)) {
                            callerContactName = PingMeApplication.instance.contactManager.getContactName(callerTelCode, callerNumber)
                        }
                        if (callerContactName == unknownContact) {
                            callRecord.setDisplayText(callerNumber)
                        } else {
                            callRecord.setName(callerContactName)
                            // The display text is two lines, contact name above number, e.g.
                            // "Alice\n+447700900123".
                            callRecord.setDisplayText(callerContactName + "\n" + callerNumber)
                        }
                    } else if (phoneNumber != null && !FormatUtils.isBlank(callerTelCode)) {
                        // This branch needs both a parsed number and a non-blank tel code, because
                        // the display uses phoneNumber.countryCode.
                        callerContactName = PingMeApplication.instance.contactManager.getContactName(callerTelCode, callerNumber)
                        if (callerContactName == unknownContact) {
                            // With countryCode 44 and callerNumber "7700900123", this gives "(+44)
                            // 7700900123".
                            callRecord.setDisplayText("(+" + phoneNumber.countryCode + ") " + callerNumber)
                        } else {
                            callRecord.setName(callerContactName)
                            // The lookup can return something other than the sentinel that is
                            // still empty. In that case the callerName from the push, if any, is
                            // used as the first line instead.
                            if (StringUtils.isEmpty(callerContactName)) {
                                if (StringUtils.isEmpty(callerName)) {
                                    callRecord.setDisplayText("(+" + phoneNumber.countryCode + ") " + callerNumber)
                                } else {
                                    callRecord.setDisplayText(callerName + "\n(+" + phoneNumber.countryCode + ") " + callerNumber)
                                }
                            } else {
                                callRecord.setDisplayText(callerContactName + "\n(+" + phoneNumber.countryCode + ") " + callerNumber)
                            }
                        }
                    } else if (phoneNumber != null && !FormatUtils.isBlank(callerTelCode)) {
                            callRecord.setDisplayText("(+" + phoneNumber.countryCode + ") " + callerNumber)
                    } else {
                            // This is the fallback when parsing failed or the tel code is blank.
                            // Tel code and number are joined with no separator, e.g. "" + "12345"
                            // gives "12345".
                            callRecord.setDisplayText(callerTelCode + callerNumber)
                    }

                    // Removes every space, not only the outer ones: " 770 090 0123 " becomes
                    // "7700900123".
                    val fmtNum = callerNumber.trim().replace(" ", "")
                    // The stored phone has the form "+44 7700900123". When isEmpty reports the tel
                    // code empty, the value keeps a leading space, as in " 7700900123".
                    if (StringUtils.isEmpty(callerTelCode)) {
                        callRecord.setPhone(" $fmtNum")
                    } else {
                        callRecord.setPhone("+$callerTelCode $fmtNum")
                    }

                    // Zero duration and outgoing=false mark the record as a missed call. Its time
                    // is the moment the cancel is handled, not the push time.
                    callRecord.setDuration(0L)
                    callRecord.setOutgoing(false)
                    callRecord.setTime(System.currentTimeMillis())
                    // A single record is emitted. Building it, including the contact lookups, runs
                    // on the io scheduler because of subscribeOn below.
                    emitter.onNext(callRecord)
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { callRecordVO ->
                            val recentManager = PingMeApplication.instance.recentManager
                            // Because of observeOn, the insert and the missed-call notification
                            // run on the main thread, in that order.
                            recentManager.insert(callRecordVO)
                            NotificationHelper2.showMissedCallNotification(callerNumber, callerTelCode)
                        },
                        { throwable ->
                            LogUtils.k(throwable)
                        }
                    )
            } else {
                // Otherwise broadcast the cancel
                val intent = Intent()
                // Receivers must match this exact action string. The foreground path above never
                // sends it.
                intent.action = "com.mirelor.service.MessageService.voipCancelAction"
                val bundle = Bundle()
                // The \$ escapes Kotlin string templating, so the extra key contains a literal
                // dollar sign. It must match what receivers read, and broadcastVoipCancel uses the
                // same key.
                bundle.putString("_VOIP_CANCEL_KEY\$_", callId)
                intent.putExtras(bundle)
                BroadcastSupport.getInstance(PingMeApplication.instance).sendBroadcast(intent)
            }
        }

        /**
         * Only the scheduled timeout calls this. It uses the ".auto" action, so receivers can tell
         * a timeout apart from a pushed cancel, and it sends the callId under the same extra key.
         */
        private fun broadcastVoipCancel(callString: String) {
            NotificationHelper2.cancelCallNotification()
            val intent = Intent()
            intent.action = "com.mirelor.service.MessageService.voipCancelAction.auto"
            val bundle = Bundle()
            bundle.putString("_VOIP_CANCEL_KEY\$_", callString)
            intent.putExtras(bundle)
            BroadcastSupport.getInstance(PingMeApplication.instance).sendBroadcast(intent)
        }

        /**
         * Converts the UTC time string to local time and then to epoch millis, and reports whether
         * it is more than 300000 ms (five minutes) old. A push from six minutes ago gives 360000 >
         * 300000 and is expired. Exactly five minutes is not expired, and a future timestamp gives
         * a negative difference, so it is not expired either.
         */
        fun isExpired(time: String): Boolean {
            LogUtils.t(System.currentTimeMillis())
            LogUtils.t(FormatUtils.toMillis(FormatUtils.utcToLocalTime(time)))
            LogUtils.t(System.currentTimeMillis() -
                    FormatUtils.toMillis(FormatUtils.utcToLocalTime(time)))

            // The conversion is repeated for each log line and for this comparison, so the result
            // uses a slightly later clock reading than the logged values.
            val flag = (System.currentTimeMillis() -
                    FormatUtils.toMillis(FormatUtils.utcToLocalTime(time)) >
                    300000L)
            LogUtils.t(flag)
            return flag
        }

        /**
         * pushType only appears in log output and does not change the handling. Any exception
         * thrown during handling, including from the DAO calls or the time conversion, is caught
         * below and logged, so one bad payload does not propagate to the caller.
         */
        fun handlePushData(data: Custom, pushType: String) {
            LogUtils.w(data)
            LogUtils.t("out", pushType)

            try {

                val messageId = data.messageId
                // A payload with a blank messageId is ignored entirely, with no deduplication,
                // call or message handling.
                if (!FormatUtils.isBlank(messageId)) {

                    // 标记一下是否处理过同样的推送
                    val result = PingMeApplication.instance.cacheDaoManager.markIfNew(messageId)

                    // markIfNew is true only on the first sighting of a messageId. A repeat of the
                    // same payload, even one arriving with a different pushType label, is skipped.
                    if (result) {
                        LogUtils.t("处理透传，只执行一次 in", pushType)

                        val type = data.type
                        if (!FormatUtils.isBlank(type)){
                            when(type){

                                "callMelteRex" -> {
                                    // The expiry check comes before the action is read, so a stale
                                    // cancel is dropped just like a stale call. The return leaves
                                    // handlePushData without storing anything.
                                    if (isExpired(data.time)) return
                                    val action = data.action
                                    // Actions other than "call" and "cancel" are ignored after the
                                    // messageId has already been marked as seen.
                                    if (action == "call") {
                                        // The ringtone and the auto-cancel timer start only when
                                        // startCall returns true.
                                        if (AppInCallActivity.startCall(
                                                data.callId,
                                            data.destNumber,
                                            data.destTelCode,
                                                data.callerNumber,
                                                data.callerName,
                                                data.callerTelCode,
                                                data.callerCountryCode,
                                                data.destCountryCode,
                                                false)
                                        ) {
                                            // The ringtone starts before the timer. If startCall
                                            // returns false, neither happens and no timeout is
                                            // armed.
                                            CallPlaybackHandler.play()
                                            scheduleCallTimeout(data.callId)
                                        }
                                    } else if (action == "cancel") {
                                        // The arguments follow the parameter order of
                                        // handleCallCancel, with callerName before callerNumber.
                                        handleCallCancel(
                                                data.callId,
                                                data.callerName,
                                                data.callerNumber,
                                                data.callerTelCode,
                                                data.callerCountryCode
                                        )
                                    }
                                }

                                "freeCall" -> {
                                    // Same expiry rule as above: a freeCall push older than five
                                    // minutes is discarded before its action is read.
                                    if (isExpired(data.time)) return
                                    val action = data.action
                                    // This branch matches callMelteRex except for the final
                                    // flag passed to startCall.
                                    if (action == "call") {
                                        if (AppInCallActivity.startCall(
                                            data.callId,
                                            data.destNumber,
                                            data.destTelCode,
                                            data.callerNumber,
                                            data.callerName,
                                            data.callerTelCode,
                                            data.callerCountryCode,
                                            data.destCountryCode,
                                            true)
                                        ) {
                                            // Same ringtone-then-timer order as the callMelteRex
                                            // branch, and it also replaces any pending timeout.
                                            CallPlaybackHandler.play()
                                            scheduleCallTimeout(data.callId)
                                        }
                                    } else if (action == "cancel") {
                                        handleCallCancel(
                                            data.callId,
                                            data.callerName,
                                            data.callerNumber,
                                            data.callerTelCode,
                                            data.callerCountryCode
                                        )
                                    }
                                }

                                "notification" -> {

                                    // msgType selects between verification codes, which always use
                                    // the "_SMS_" type and background dispatch, and all other
                                    // notifications.
                                    when (data.msgType) {

                                        "verificationCode"->{
                                            // Media presence selects the storage variant.

                                            val msg: MessageVO
                                            // Both DAO variants receive the same fields, except
                                            // that the media variant also gets data.media. The
                                            // system-notice flag is true only for the exact string
                                            // "YES".
                                            msg= if (FormatUtils.isBlank(data.media)) {
                                                PingMeApplication.instance.messageDaoManager.createMessageWithoutMedia(
                                                    data.smsId.toLong(),
                                                    "_SMS_",
                                                    data.fromTelCode,
                                                    data.fromPhone,
                                                    data.fromNumber,
                                                    data.toTelCode,
                                                    data.toPhone,
                                                    data.toNumber,
                                                    FormatUtils.toMillis(FormatUtils.utcToLocalTime(data.time)),
                                                    data.text,
                                                    false,
                                                    false,
                                                    2,
                                                    data.isSystemNotice == "YES",
                                                    false,
                                                    data.msgType,
                                                    data.highlightText,
                                                    data.highlightTarget
                                                )
                                            } else {
                                                PingMeApplication.instance.messageDaoManager.insertMessageWithMedia(
                                                    data.smsId.toLong(),
                                                    "_SMS_",
                                                    data.fromTelCode,
                                                    data.fromPhone,
                                                    data.fromNumber,
                                                    data.toTelCode,
                                                    data.toPhone,
                                                    data.toNumber,
                                                    FormatUtils.toMillis(FormatUtils.utcToLocalTime(data.time)),
                                                    data.text,
                                                    data.media,
                                                    false,
                                                    false,
                                                    2,
                                                    data.isSystemNotice == "YES",
                                                    false,
                                                    data.msgType,
                                                    data.highlightText,
                                                    data.highlightTarget
                                                )
                                            }
                                            // Verification codes use the background dispatch,
                                            // which posts no MessageTabEvent or ReCheckEvent.
                                            dispatchMessageBackground(msg)
                                        }

                                        else ->{
                                            // A "dataPlansPage" link only shows a notification and is not stored.

                                            if (data.linkType == 0 && data.link == "dataPlansPage") {
                                                // This return leaves handlePushData, so no message
                                                // record is created and no events are posted for
                                                // this push.
                                                NotificationHelper2.showDataPlansNotification(data.text)
                                                return
                                            }

                                            // Maps msgType to a storage type. "sms" and
                                            // "voicemail" give "_SMS_". "push" gives "_SMS_" only
                                            // when isSystemNotice is "YES", and "_Free_"
                                            // otherwise. Anything else gives "".
                                            val messageType = when (data.msgType) {
                                                "sms", "voicemail" -> "_SMS_"
                                                "push" -> if (data.isSystemNotice == "YES") {
                                                    "_SMS_"
                                                } else "_Free_"
                                                else -> ""
                                            }

                                            // An unrecognised msgType yields "" and is dropped
                                            // silently, even though its messageId was already
                                            // marked as handled.
                                            if (!FormatUtils.isBlank(messageType)) {
                                                val msg: MessageVO
                                                msg = if (FormatUtils.isBlank(data.media)) {
                                                    // Unlike the verification path, the flags are
                                                    // derived here: the first boolean is true only for
                                                    // "_Free_", and the voicemail flag is true only for
                                                    // msgType "voicemail". For example, a "push" with
                                                    // isSystemNotice "NO" is stored as "_Free_" with
                                                    // that flag true.
                                                    PingMeApplication.instance.messageDaoManager.createMessageWithoutMedia(
                                                        data.smsId.toLong(),
                                                        messageType,
                                                        data.fromTelCode,
                                                        data.fromPhone,
                                                        data.fromNumber,
                                                        data.toTelCode,
                                                        data.toPhone,
                                                        data.toNumber,
                                                        FormatUtils.toMillis(FormatUtils.utcToLocalTime(data.time)),
                                                        data.text,
                                                        messageType == "_Free_",
                                                        false,
                                                        2,
                                                        data.isSystemNotice == "YES",
                                                        data.msgType == "voicemail",
                                                        data.msgType,
                                                        data.highlightText,
                                                        data.highlightTarget
                                                    )
                                                } else {
                                                    PingMeApplication.instance.messageDaoManager.insertMessageWithMedia(
                                                        data.smsId.toLong(),
                                                        messageType,
                                                        data.fromTelCode,
                                                        data.fromPhone,
                                                        data.fromNumber,
                                                        data.toTelCode,
                                                        data.toPhone,
                                                        data.toNumber,
                                                        FormatUtils.toMillis(FormatUtils.utcToLocalTime(data.time)),
                                                        data.text,
                                                        data.media,
                                                        messageType == "_Free_",
                                                        false,
                                                        2,
                                                        data.isSystemNotice == "YES",
                                                        data.msgType == "voicemail",
                                                        data.msgType,
                                                        data.highlightText,
                                                        data.highlightTarget
                                                    )
                                                }
                                                // The foreground-style dispatch also refreshes the
                                                // message tab and recheck listeners.
                                                dispatchMessage(msg)
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                Logger.e(e)
            }

        }

        // Posts the message; shows a notification unless ChatRoomActivity or
        // SendMessageActivity is on top. Then posts MessageTabEvent and ReCheckEvent.
        fun dispatchMessage(msg: MessageVO) {
            when {
                // isTopActivity matches on the simple class name, while isActivityInStack takes
                // the class itself.
                AppUtils.isTopActivity(ChatRoomActivity::class.java.simpleName) -> {
                    EventBus.getDefault().post(msg)
                }
                AppUtils.isTopActivity(SendMessageActivity::class.java.simpleName) -> {
                    EventBus.getDefault().post(msg)
                }
                // This branch and the else branch perform the same steps, so a notification is
                // shown whenever neither chat screen is on top.
                AppUtils.isActivityInStack(ChatRoomActivity::class.java) ||
                        AppUtils.isActivityInStack(SendMessageActivity::class.java) -> {
                    EventBus.getDefault().post(msg)
                    NotificationHelper2.showMessageNotification(msg)
                }
                else -> {
                    EventBus.getDefault().post(msg)
                    NotificationHelper2.showMessageNotification(msg)
                }
            }
            // Both events are posted after every dispatch, whichever branch ran above.
            EventBus.getDefault().post(MessageTabEvent())
            EventBus.getDefault().post(ReCheckEvent())
        }

        // Used for verification codes: when ChatRoom/SendMessage/VerifyAppHelper is on top only the event is posted;
        // when none of them is open only a notification is shown. No tab events are posted.
        fun dispatchMessageBackground(msg: MessageVO) {
            if (!AppUtils.isTopActivity(ChatRoomActivity::class.java.simpleName) &&
                !AppUtils.isTopActivity(SendMessageActivity::class.java.simpleName) &&
                !AppUtils.isTopActivity(VerifyAppHelperActivity::class.java.simpleName)
            ) {
                // When one of the three screens is open but not on top, subscribers get the event
                // and the user also gets a notification.
                if (AppUtils.isActivityInStack(ChatRoomActivity::class.java) ||
                    AppUtils.isActivityInStack(SendMessageActivity::class.java) ||
                    AppUtils.isActivityInStack(VerifyAppHelperActivity::class.java)
                ) {
                    EventBus.getDefault().post(msg)
                    NotificationHelper2.showMessageNotification(msg)
                    return
                }
                // With none of the three screens open, nothing is posted to EventBus, so only the
                // notification surfaces the message.
                NotificationHelper2.showMessageNotification(msg)
            } else {
                EventBus.getDefault().post(msg)
            }
        }

        fun handleMessageIntent(context: Context, intent: Intent) {

            LogUtils.t("旧友盟")

            // A missing "body" extra is replaced with an empty string before parsing.
            val body = intent.getStringExtra("body") ?: ""


            val gu =Gson()

            // Kotson's reified fromJson extension supplies the UMessageVO type to Gson, so no
            // explicit TypeToken is needed.
            val uMessageVO = gu.fromJson<UMessageVO>(body)

            // Only body.custom is handled. The label passed as pushType shows up in log output
            // only.
            handlePushData(uMessageVO.body.custom,"旧友盟")



        }

        // Auto-cancels the incoming call after 45 seconds.
        fun scheduleCallTimeout(callId: String) {
            // Passing false does not interrupt a timeout that is already running. Cancelling
            // ensures at most one pending auto-cancel, so a new call replaces the timer of the
            // previous one.
            callTimeoutFuture?.cancel(false)
            // After 45 seconds, broadcastVoipCancel runs on the application's scheduled executor
            // with the callId captured here, sending the ".auto" cancel action.
            callTimeoutFuture = PingMeApplication.instance.scheduledExecutor.schedule(
                { broadcastVoipCancel(callId) },
                45L,
                TimeUnit.SECONDS
            )
        }

    }
}
