/*
 * Handles a tapped push notification: the Umeng base class passes the click intent to onMessage,
 * which calls handleMessage. handleMessage parses the "body" extra as JSON into UMessageVO and
 * acts on its custom payload. Each message id is processed at most once, tracked through
 * cacheDaoManager.insertIfAbsent. The "notification" type stores the message through
 * messageDaoManager. The two call types start the in-call screen unless the push is more than 45 s
 * old. Every path, including the exception path, tries to start MainActivity with the original
 * intent's extras and then finishes.
 */
package com.mirelor.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.umeng.message.UmengNotifyClickActivity
import com.mirelor.R
import com.mirelor.been.Custom
import com.mirelor.been.UMessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.CallPlaybackHandler
import com.mirelor.utils.FormatUtils as StringUtils

class MipushActivity : UmengNotifyClickActivity() {

    /**
     * 是否过期, 45s
     */
    private fun isExpired(customMsg: Custom): Boolean {
        LogUtils.t("通知发送时间 ${StringUtils.utcToLocalTime(customMsg.time)}")
        var isExpired = false
        // The send time is converted from UTC to a local time string and then to millis. Anything
        // older than 45,000 ms counts as expired: a push sent 50 s ago is expired, one sent 30 s
        // ago is not. This method starts MainActivity itself, so callers only need to finish.
        if (System.currentTimeMillis() - StringUtils.localTimeToMillis(StringUtils.utcToLocalTime(customMsg.time)) > 45 * 1000L) {
            isExpired = true
            LogUtils.t("expire")
            startMainActivity()
        }
        return isExpired
    }

    /**
     * 友盟 透传处理
     */
    private fun handleMessage(context: Context, intent: Intent) {
        try {
            // 获取消息
            val message = intent.getStringExtra("body") ?: ""
            LogUtils.w(message)
            val gson = Gson()
            val umessage = gson.fromJson<UMessageVO>(message)
            // A null body or custom throws here. The catch below then logs, starts MainActivity
            // and finishes.
            val customMsg = umessage.body?.custom!!
            LogUtils.w(customMsg)

            // Without a message id the duplicate check below can't work, so the payload is
            // skipped.
            if (StringUtils.isBlank(customMsg.messageId)) {
                // 消息id为空
                startMainActivity()
                finish()
                return
            }
            // 同一条消息只处理一次
            val isFirst = PingMeApplication.instance.cacheDaoManager.insertIfAbsent(customMsg.messageId)
            if (!isFirst) {
                startMainActivity()
                finish()
                return
            } else {
                // 1) 第一次处理 透传消息
                LogUtils.t("处理透传，只执行一次")
                if (StringUtils.isBlank(customMsg.type)) {
                    // 透传信息为空
                    startMainActivity()
                    finish()
                    return
                }
                // Types other than the three listed fall through to opening MainActivity without
                // any extra action.
                when (customMsg.type) {
                    "notification" -> {
                        // msgType: 普通短信为sms, 验证码为verificationCode
                        if ("verificationCode" == customMsg.msgType && !StringUtils.isBlank(customMsg.media)) {
                            // smsId has to parse as a Long. If it doesn't, the exception is caught
                            // below and nothing is stored.
                            PingMeApplication.instance.messageDaoManager.insertMessageWithMedia(
                                    customMsg.smsId.toLong(), "_SMS_", customMsg.fromTelCode, customMsg.fromPhone,
                                    customMsg.fromNumber, customMsg.toTelCode, customMsg.toPhone,
                                    customMsg.toNumber, StringUtils.localTimeToMillis(StringUtils.utcToLocalTime(customMsg.time)),
                                    customMsg.text, customMsg.media, false, false,
                                    2, customMsg.isSystemNotice == "YES", false, customMsg.msgType, "", "")
                        } else {
                            // 按消息类型分类保存
                            val category = when {
                                "verificationCode" == customMsg.msgType -> "_SMS_"
                                "sms" == customMsg.msgType -> "_SMS_"
                                "voicemail" == customMsg.msgType -> "_SMS_"
                                "push" == customMsg.msgType -> "_Free_"
                                else -> ""
                            }
                            if (!StringUtils.isBlank(category)) {
                                if (!StringUtils.isBlank(customMsg.media)) {
                                    // The first flag is true only for "push" (category "_Free_").
                                    // The later flag is true only for voicemail.
                                    PingMeApplication.instance.messageDaoManager.insertMessageWithMedia(
                                            customMsg.smsId.toLong(), category, customMsg.fromTelCode, customMsg.fromPhone,
                                            customMsg.fromNumber, customMsg.toTelCode, customMsg.toPhone,
                                            customMsg.toNumber, StringUtils.localTimeToMillis(StringUtils.utcToLocalTime(customMsg.time)),
                                            customMsg.text, customMsg.media, category == "_Free_", false,
                                            2, customMsg.isSystemNotice == "YES",
                                            customMsg.msgType == "voicemail", customMsg.msgType, "", "")
                                } else {
                                    PingMeApplication.instance.messageDaoManager.createMessageWithoutMedia(
                                            customMsg.smsId.toLong(), category, customMsg.fromTelCode,
                                            customMsg.fromPhone, customMsg.fromNumber, customMsg.toTelCode,
                                            customMsg.toPhone, customMsg.toNumber, StringUtils.localTimeToMillis(StringUtils.utcToLocalTime(customMsg.time)),
                                            customMsg.text, category == "_Free_", false, 2,
                                            customMsg.isSystemNotice == "YES", customMsg.msgType == "voicemail", customMsg.msgType, "", "")
                                }
                            }
                        }
                    }
                    "callMelteRex" -> {
                        LogUtils.t("callMelteRex call")
                        // isExpired has already started MainActivity, so this branch only
                        // finishes.
                        if (isExpired(customMsg)) {
                            finish()
                            return
                        }
                        when (customMsg.action) {
                            "call" -> {
                                // This passes false as the last argument, where freeCall passes
                                // true. Playback starts only if startCall reports success.
                                if (AppInCallActivity.startCall(customMsg.callId, customMsg.destNumber,
                                        customMsg.destTelCode, customMsg.callerNumber, customMsg.callerName,
                                        customMsg.callerTelCode, customMsg.callerCountryCode, customMsg.destCountryCode, false)) {
                                    CallPlaybackHandler.startPlayback()
                                }
                            }
                            "cancel" -> LogUtils.t("callMelteRex cancel")
                        }
                    }
                    "freeCall" -> {
                        if (isExpired(customMsg)) {
                            finish()
                            return
                        }
                        when (customMsg.action) {
                            "call" -> {
                                LogUtils.t("freeCall call")
                                if (AppInCallActivity.startCall(customMsg.callId, customMsg.destNumber,
                                        customMsg.destTelCode, customMsg.callerNumber, customMsg.callerName,
                                        customMsg.callerTelCode, customMsg.callerCountryCode, customMsg.destCountryCode, true)) {
                                    CallPlaybackHandler.startPlayback()
                                }
                            }
                            "cancel" -> LogUtils.t("freeCall cancel")
                        }
                    }
                }
            }
            // 默认启动main
            startMainActivity()
            finish()
        } catch (e: Exception) {
            LogUtils.k(e.toString())
            // runCatching keeps a failure in startMainActivity, such as missing extras, from
            // stopping finish().
            runCatching { startMainActivity() }
            finish()
        }
    }

    private fun startMainActivity() {
        LogUtils.t("startMainActivity")
        val mainActivity = Intent(this@MipushActivity, MainActivity::class.java)
        // The notification's extras are passed on to MainActivity; the !! throws when the intent
        // has no extras.
        mainActivity.putExtras(intent.extras!!)
        startActivity(mainActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.t("onCreate")
        // The logo layout is visible only while the message is handled, before finish() closes the
        // activity.
        setContentView(R.layout.activity_mipush)
        findViewById<ImageView>(R.id.text).setImageResource(R.mipmap.start_screen_logotype)
        findViewById<ImageView>(R.id.logo).setImageResource(R.mipmap.ic_bird)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.t("onDestroy")
    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        // The application instance is passed as the context.
        handleMessage(PingMeApplication.instance, intent)
    }
}
