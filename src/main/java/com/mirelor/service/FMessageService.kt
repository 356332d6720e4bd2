/*
 * Handles incoming Firebase Cloud Messaging pushes and push-token refreshes. Each push is first
 * deduplicated by its messageId through the cache DAO. A push that carries a notification payload
 * is rebroadcast inside the app package. A data-only push is routed by its "type" value: call
 * pushes start or cancel the in-call screen, and "notification" pushes become stored MessageVO
 * records handed to UMessageService. A new token is uploaded on an io thread only when the user
 * session reports a registered account, and any exception in message handling is logged instead of
 * propagating.
 */
package com.mirelor.service

import android.content.Intent
import android.os.Bundle
import io.reactivex.schedulers.Schedulers
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.LogUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mirelor.been.VerificationVO
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.AppInCallActivity
import com.mirelor.utils.CallPlaybackHandler
import com.mirelor.utils.NotificationHelper2
import com.mirelor.utils.FormatUtils as StringUtils
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import logging.Logger

/**
 * The class keeps no fields of its own, so each callback works only from its arguments and the
 * PingMeApplication singleton.
 */
class FMessageService : FirebaseMessagingService() {

    /**
     * The outer try/catch covers every branch below, so a missing required key (a failing !!) or a
     * non-numeric number string ends handling of this one push after logging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        LogUtils.t("Firebase")
        try {
            // Receivers must register for this exact action string, and setPackage below limits
            // delivery to this app's own receivers.
            val action = "com.mirelor.service.FMessageService.messageReceivedAction"
            // A non-null notification means the push carried a notification payload; such pushes
            // take the broadcast branch and their data map is not parsed here.
            val notification: RemoteMessage.Notification? = remoteMessage.getNotification()
            val data: MutableMap<String, String> = remoteMessage.getData()
            val messageId = data["messageId"]
            // Processing goes on only when messageId is non-blank and the cache DAO marks it as
            // new (markIfNew), so each message is handled once. The blank check runs first, so the !! never sees null.
            if (StringUtils.isBlank(messageId) || !PingMeApplication.getInstance().cacheDaoManager
                    .markIfNew(messageId!!)
            ) {
                //messageId 为空或未通过缓存校验时不处理。
                return
            }
            if (notification != null) {
                //通知消息转为广播发出。
                try {
                    // RemoteMessage is Parcelable, so the whole message travels in the bundle
                    // under the key "message" for the receiver to unpack.
                    val notificationIntent = Intent()
                    notificationIntent.setAction(action)
                    notificationIntent.setPackage(packageName)
                    val b = Bundle()
                    b.putParcelable("message", remoteMessage)
                    notificationIntent.putExtras(b)
                    super.sendBroadcast(notificationIntent)
                } catch (e: Exception) {
                    // A failed broadcast is only logged, and onMessageReceived still returns
                    // normally.
                    Logger.error(e)
                }
            } else {
                // A data-only push with an empty data map is dropped without logging.
                if (!data.isEmpty()) {
                    Logger.debug("收到消息")
                    // Serialises the whole RemoteMessage with fastjson, so the log shows every
                    // data key that the branches below read.
                    Logger.json(JSON.toJSONString(remoteMessage)) //整个消息体的内容
                    val type = data["type"]
                    if (StringUtils.isBlank(type)) {
                        //空消息不处理。
                        return
                    }
                    // "freeCall" and "callMelteRex" run the same steps and differ only in the last
                    // startCall argument (true vs false); any other non-blank type matches no
                    // branch and the push is dropped.
                    when (type) {
                        "freeCall" -> {
                            // The time key is required here; UMessageService.isExpired judges it,
                            // and an expired push returns before any call UI starts.
                            val time = data.get("time")
                            if (UMessageService.Companion.isExpired(time!!
                                )
                            ) {
                                return
                            }
                            // Only the actions "call" and "cancel" are handled; any other value
                            // leaves the when branch without doing anything.
                            val freeCallAction = data["action"]
                            if ("call" == freeCallAction) {
                                //来自主叫呼叫的 freeCall
                                val result = AppInCallActivity.Companion.startCall(
                                    data["callId"]!!,
                                    data["destNumber"]!!, data["destTelCode"]!!, data["callerNumber"]!!,
                                    data["callerName"]!!, data["callerTelCode"]!!,
                                    data["callerCountryCode"]!!, data["destCountryCode"]!!, true
                                )
                                // Ringing is stopped and a timeout is scheduled under the same
                                // callId only when startCall reports success.
                                if (result) {
                                    //尝试关闭铃声
                                    CallPlaybackHandler.Companion.stopPlayback()
                                    UMessageService.Companion
                                        .scheduleCallTimeout(data["callId"]!!)
                                }
                            } else if ("cancel" == freeCallAction) {
                                //来自主动取消呼叫的 freeCall
                                val callId: String? = data["callId"]
                                val callerName: String? = data["callerName"]
                                val callerNumber: String? = data["callerNumber"]
                                val callerTelCode: String? = data["callerTelCode"]
                                val callerCountryCode: String? = data["callerCountryCode"]
                                // All five values are required; a missing one throws at its !!,
                                // the outer catch logs it, and the cancel is not applied.
                                UMessageService.Companion.handleCallCancel(
                                    callId!!,
                                    callerName!!, callerNumber!!, callerTelCode!!, callerCountryCode!!
                                )
                            }
                        }

                        "callMelteRex" -> {
                            // Same expiry check as for freeCall; the only difference in this
                            // branch is that startCall receives false as its final argument.
                            val time = data.get("time")
                            if (UMessageService.Companion.isExpired(time!!
                                )
                            ) {
                                return
                            }
                            val melteRexAction = data["action"]
                            if ("call" == melteRexAction) {
                                //来自主叫呼叫的 callMelteRex
                                val result = AppInCallActivity.Companion.startCall(
                                    data["callId"]!!,
                                    data["destNumber"]!!, data["destTelCode"]!!, data["callerNumber"]!!,
                                    data["callerName"]!!, data["callerTelCode"]!!,
                                    data["callerCountryCode"]!!, data["destCountryCode"]!!, false
                                )
                                if (result) {
                                    //尝试关闭铃声
                                    CallPlaybackHandler.Companion.stopPlayback()
                                    UMessageService.Companion
                                        .scheduleCallTimeout(data["callId"]!!)
                                }
                            } else if ("cancel" == melteRexAction) {
                                //来自主动取消呼叫的 callMelteRex
                                val callId: String? = data["callId"]
                                val callerName: String? = data["callerName"]
                                val callerNumber: String? = data["callerNumber"]
                                val callerTelCode: String? = data["callerTelCode"]
                                val callerCountryCode: String? = data["callerCountryCode"]
                                UMessageService.Companion.handleCallCancel(
                                    callId!!,
                                    callerName!!, callerNumber!!, callerTelCode!!, callerCountryCode!!
                                )
                            }
                        }

                        "notification" -> {
                            // msgType picks the storage path; a blank or missing value drops the
                            // push.
                            val msgType = data["msgType"]
                            if (StringUtils.isBlank(msgType)) {
                                return
                            }
                            // Verification codes are stored and sent through
                            // dispatchMessageBackground and return early, so they never reach the
                            // linkType check or the msgType mapping further down.
                            if ("verificationCode" == msgType) {
                                //验证码一律归为真实短信。
                                val messageType = "_SMS_"

                                // A non-blank media string selects insertMessageWithMedia, and
                                // otherwise createMessageWithoutMedia is used; apart from media,
                                // both calls get the same arguments.
                                val media= data["media"]
                                //媒体消息
                                val messageRepository = PingMeApplication.getInstance().messageDaoManager
                                val messageVO: MessageVO
                                if (!StringUtils.isBlank(media)) {
                                    // smsId and time are required: smsId goes through toLong, and
                                    // time is converted from a UTC string to local time and then
                                    // to millis. Optional strings default to "", and
                                    // isSystemNotice is true only for the exact value "YES", so
                                    // "yes" or a missing key gives false.
                                    messageVO = messageRepository.insertMessageWithMedia(
                                        data["smsId"]!!.toLong(),
                                        messageType,
                                        if (data["fromTelCode"] == null) "" else data["fromTelCode"]!!,
                                        if (data["fromPhone"] == null) "" else data["fromPhone"]!!,
                                        if (data["fromNumber"] == null) "" else data["fromNumber"]!!,
                                        if (data["toTelCode"] == null) "" else data["toTelCode"]!!,
                                        if (data["toPhone"] == null) "" else data["toPhone"]!!,
                                        if (data["toNumber"] == null) "" else data["toNumber"]!!,
                                        StringUtils.localTimeToMillis(StringUtils.utcToLocalTime(data["time"]!!)),
                                        if (data["text"] == null) "" else data["text"]!!,
                                        media!!,
                                        false,
                                        false,
                                        2,
                                        if (data["isSystemNotice"] == null) false else if ("YES" == data["isSystemNotice"]) true else false,
                                        false,
                                        msgType,
                                        if (data["highlightText"] == null) "" else data["highlightText"]!!,
                                        if (data["highlightTarget"] == null) "" else data["highlightTarget"]!!
                                    )
                                } else {
                                    //纯文本消息
                                    messageVO = messageRepository.createMessageWithoutMedia(
                                        data["smsId"]!!.toLong(),
                                        messageType,
                                        if (data["fromTelCode"] == null) "" else data["fromTelCode"]!!,
                                        if (data["fromPhone"] == null) "" else data["fromPhone"]!!,
                                        if (data["fromNumber"] == null) "" else data["fromNumber"]!!,
                                        if (data["toTelCode"] == null) "" else data["toTelCode"]!!,
                                        if (data["toPhone"] == null) "" else data["toPhone"]!!,
                                        if (data["toNumber"] == null) "" else data["toNumber"]!!,
                                        StringUtils.localTimeToMillis(StringUtils.utcToLocalTime(data["time"]!!)),
                                        if (data["text"] == null) "" else data["text"]!!,
                                        false,
                                        false,
                                        2,
                                        if (data["isSystemNotice"] == null) false else if ("YES" == data["isSystemNotice"]) true else false,
                                        false,
                                        msgType,
                                        if (data["highlightText"] == null) "" else data["highlightText"]!!,
                                        if (data["highlightTarget"] == null) "" else data["highlightTarget"]!!
                                    )
                                }
                                // Verification codes go to dispatchMessageBackground, while the
                                // other notification messages use dispatchMessage further down.
                                UMessageService.Companion.dispatchMessageBackground(messageVO)
                                return
                            }

                            // A missing linkType becomes "-1", so toInt gives -1 and this branch
                            // is skipped. A non-numeric linkType throws and the push is dropped by
                            // the outer catch. For example, linkType "0" with link "dataPlansPage"
                            // shows only the data-plans notification and stores nothing.
                            val linkType = if (data["linkType"] == null) "-1" else data["linkType"]
                            if (0 == linkType!!.toInt() && "dataPlansPage" == data["link"]) {
                                //流量推送消息。
                                NotificationHelper2.showDataPlansNotification(if (data["text"] == null) "" else data["text"]!!)
                                return
                            }
                            // Mapping: "push" gives "_SMS_" when isSystemNotice is "YES" and
                            // "_Free_" otherwise, while "sms" and "voicemail" both give "_SMS_";
                            // any other msgType leaves the value empty and is dropped below.
                            var messageType = ""
                            //msgType类型用于标识推送消息的类型。
                            when (msgType) {
                                "push" -> if ("YES" == data["isSystemNotice"]) {
                                    //真实短信
                                    messageType = "_SMS_"
                                } else {
                                    //普通通知消息
                                    messageType = "_Free_"
                                }

                                "sms" ->                                         //真实短信
                                    messageType = "_SMS_"

                                "voicemail" -> messageType = "_SMS_"
                            }

                            //未识别的 msgType 不处理。
                            if (StringUtils.isBlank(messageType)) {
                                return
                            }
                            val media: String? = data["media"]
                            val message: MessageVO
                            // Unlike the verification branch, two flags depend on the payload
                            // here: the first boolean is true only for "_Free_", and the fifth is
                            // true only for msgType "voicemail". msgType!! cannot fail because
                            // blank values returned earlier.
                            if (StringUtils.isBlank(media)) {
                                //纯文本消息
                                val messageRepository = PingMeApplication.getInstance()
                                    .messageDaoManager
                                // For example, msgType "voicemail" with no isSystemNotice key
                                // gives type "_SMS_", a false first flag, isSystemNotice false and
                                // the voicemail flag true.
                                message = messageRepository.createMessageWithoutMedia(
                                    data["smsId"]!!.toLong(),
                                    messageType,
                                    if (data["fromTelCode"] == null) "" else data["fromTelCode"]!!,
                                    if (data["fromPhone"] == null) "" else data["fromPhone"]!!,
                                    if (data["fromNumber"] == null) "" else data["fromNumber"]!!,
                                    if (data["toTelCode"] == null) "" else data["toTelCode"]!!,
                                    if (data["toPhone"] == null) "" else data["toPhone"]!!,
                                    if (data["toNumber"] == null) "" else data["toNumber"]!!,
                                    StringUtils.localTimeToMillis(
                                        StringUtils.utcToLocalTime(
                                            data["time"]!!
                                        )
                                    ),
                                    if (data["text"] == null) "" else data["text"]!!,
                                    "_Free_" == messageType,
                                    false,
                                    2,
                                    if (data["isSystemNotice"] == null) false else if ("YES" == data["isSystemNotice"]) true else false,
                                    "voicemail" == msgType,
                                    msgType!!,
                                    if (data["highlightText"] == null) "" else data["highlightText"]!!,
                                    if (data["highlightTarget"] == null) "" else data["highlightTarget"]!!
                                )
                            } else {
                                //媒体消息
                                val messageRepository = PingMeApplication.getInstance()
                                    .messageDaoManager
                                message = messageRepository.insertMessageWithMedia(
                                    data["smsId"]!!.toLong(),
                                    messageType,
                                    if (data["fromTelCode"] == null) "" else data["fromTelCode"]!!,
                                    if (data["fromPhone"] == null) "" else data["fromPhone"]!!,
                                    if (data["fromNumber"] == null) "" else data["fromNumber"]!!,
                                    if (data["toTelCode"] == null) "" else data["toTelCode"]!!,
                                    if (data["toPhone"] == null) "" else data["toPhone"]!!,
                                    if (data["toNumber"] == null) "" else data["toNumber"]!!,
                                    StringUtils.localTimeToMillis(
                                        StringUtils.utcToLocalTime(
                                            data["time"]!!
                                        )
                                    ),
                                    if (data["text"] == null) "" else data["text"]!!,
                                    media!!,
                                    "_Free_" == messageType,
                                    false,
                                    2,
                                    if (data["isSystemNotice"] == null) false else if ("YES" == data["isSystemNotice"]) true else false,
                                    "voicemail" == msgType,
                                    msgType!!,
                                    if (data["highlightText"] == null) "" else data["highlightText"]!!,
                                    if (data["highlightTarget"] == null) "" else data["highlightTarget"]!!
                                )
                            }
                            // The stored record is handed on for display through dispatchMessage.
                            UMessageService.Companion.dispatchMessage(message)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from the branches above ends here; it is logged and not rethrown.
            Logger.error(e)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger.debug("fire base new token $token")
        // The boolean from isRegistered() decides whether the token is sent. When it is false,
        // the IllegalStateException in flatMap goes to the error consumer, so the token is
        // registered only for a current account.
        Observable.create<Boolean> { emitter -> emitter.onNext(PingMeApplication.getInstance().userSessionManager.isRegistered()) }
            .flatMap(Function<Boolean, ObservableSource<VerificationVO>> { isRegisteredAccount ->
                if (isRegisteredAccount) {
                    // Only the new token is sent, and the other three arguments are empty strings.
                    // Because of subscribeOn(Schedulers.io()), both the isRegistered check and
                    // this upload are subscribed on an io thread. On success only the token is
                    // logged, and the returned VerificationVO is not read.
                    return@Function PingMeApplication.getInstance().domain
                        .uploadPushToken(token, "", "", "")
                }
                throw IllegalStateException("not register")
            })
            .subscribeOn(Schedulers.io())
            .subscribe({ verification -> Logger.info("onNewToken: $token") },
                { throwable -> Logger.error(throwable) })
    }
}
