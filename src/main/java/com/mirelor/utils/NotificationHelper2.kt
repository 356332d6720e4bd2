/*
 * Builds and posts the app's system notifications for chat messages, incoming and missed calls,
 * data plans, check-in reminders and a foreground call service, and cancels some of them again.
 * Each show method gets a builder from NotificationUtil.createBuilder, fills in a title and text
 * from contact display names and string resources, attaches a PendingIntent with a random request
 * code, and posts it. Message notifications are recorded per sender in the shared notificationIds
 * map, so cancelMessageNotifications can later remove every one posted under that sender's tag.
 * Both incoming-call methods post under the fixed id 6743, so a newer call replaces the older one
 * and cancelCallNotification removes it.
 */
package com.mirelor.utils

import com.mirelor.utils.NotificationUtil
import com.mirelor.utils.FormatUtils as StringUtils
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.service.NoticeCheckInService
import com.mirelor.ui.activity.ChatRoomActivity
import com.mirelor.ui.activity.LaunchActivity

import app.dao.manager.UserSettingsStore
import com.mirelor.utils.FormatUtils as TextChecks

class NotificationHelper2 {

    /**
     * The notificationIds map is plain in-memory state on the companion. Ids recorded before the
     * process restarts are lost, and those notifications can then no longer be cancelled through
     * cancelMessageNotifications.
     */
    companion object {
        /**
         * key=notification tag (sender number)，value -> notificationId list
         */
        private val notificationIds = HashMap<String, ArrayList<Int>>()

        @SuppressLint("WrongConstant")
        fun showMessageNotification(msg: MessageVO) {
            LogUtils.w(msg)
            val builder = NotificationUtil.createBuilder("New Message")
            var name: String? = ""
            // System messages skip the contact lookup and use the app name plus the
            // verification-code label as the title. Otherwise a sender with no tel code shows only
            // the bare number. With a tel code the title is name, code and number: name Ann, code
            // 1 and number 5550100 give "Ann (+1) 5550100".
            if (!msg.isFromSystem) {
                name = PingMeApplication.mApp.contactManager.getDisplayName(
                    msg.fromTelCode,
                    msg.fromNumber
                )
                if (TextChecks.isEmpty(msg.fromTelCode))
                    builder.setContentTitle(msg.fromNumber)
                else
                    builder.setContentTitle(name+" (+" + msg.fromTelCode + ") " + msg.fromNumber)
            } else
                builder.setContentTitle(ResourceHelper.getString2(R.string.app_name)+" " +ResourceHelper.getString2(R.string.contact_vcode))

            // Picks the body text in this order: a file placeholder; then a bracketed video or
            // photo label when the text is blank but media is set; then the content bracketed if
            // it already equals one of those labels; and otherwise the raw content.
            if (msg.isFile) {
                builder.setContentText("[" + ResourceHelper.getString2(R.string.message_file) + "]")
            } else if (StringUtils.isBlank(msg.content) && ( !StringUtils.isBlank(msg.media) )) {
                if (msg.isVideo)
                    builder.setContentText("[" + ResourceHelper.getString2(R.string.chat_video) + "]")
                else
                    builder.setContentText("[" + ResourceHelper.getString2(R.string.chat_photo) + "]")
            } else if (msg.content == ResourceHelper.getString2(R.string.chat_photo) || msg.content == ResourceHelper.getString2(
                    R.string.chat_video
                )
            ) {
                builder.setContentText("[" + msg.content + "]")
            } else {
                builder.setContentText(msg.content)
            }
            // Verification-code messages reopen the app the way the launcher does, through
            // LaunchActivity with NEW_TASK and RESET_TASK_IF_NEEDED. Every other message opens the
            // chat room, built from both parties' numbers and tel codes.
            val intent: Intent?
            if (msg.msgType == "verificationCode") {
                intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.setClass(PingMeApplication.mApp, LaunchActivity::class.java)
                intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                )
            } else {
                intent = ChatRoomActivity.newIntent(
                    msg.fromNumber,
                    msg.fromTelCode,
                    msg.otherFullNumber,
                    msg.toNumber,
                    msg.toTelCode,
                    msg.ownFullNumber,
                    msg.isFree,
                    msg.isFromSystem
                )
            }

            // The random request code falls in 0 to 99,999,999. It makes it unlikely that two
            // messages share one PendingIntent and overwrite each other's target. FLAG_IMMUTABLE
            // exists only from API 23, so older devices use FLAG_UPDATE_CURRENT instead.
            val pi = PendingIntent.getActivity(
                PingMeApplication.mApp, (Math.random() * 100000000).toInt(),
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT
            )
            builder.setContentIntent(pi)

            // The tag is the sender's number, so every notification from one sender lands in the
            // same list. The list starts with capacity 20 but grows past that as needed.
            val tag = msg.fromNumber.toString()
            val id: Int = (Math.random() * 100000000).toInt()
            var list = notificationIds.get(tag)
            if (list == null) {
                list = ArrayList(20)
                notificationIds.put(tag, list)
            }
            list.add(id)
            // Posts with both tag and id, because cancelMessageNotifications needs that same pair
            // to remove the notification.
            NotificationUtil.getOrCreateManager().notify(tag, id, builder.build())
        }

        @SuppressLint("WrongConstant")
        fun showMissedCallNotification(phone: String, telCode: String) {
            val builder = NotificationUtil.createBuilder("noticeMissCall")
            val app = PingMeApplication.mApp
            val name = PingMeApplication.mApp.contactManager.getDisplayName(
                telCode,
                phone
            )
            // The title uses the same format as message titles: name, "(+code)" and number when a
            // tel code is present, otherwise just the number.
            if (TextChecks.isNotEmpty(telCode))
                builder.setContentTitle(name+" (+" + telCode + ") " + phone)
            else
                builder.setContentTitle(phone)
            builder.setContentText(ResourceHelper.getString2(R.string.missed_call))
            val extras = Bundle()
            extras.putBoolean("keyPadPageTag", true)
            // The action string, plus the package set to this app's own, makes only this app's
            // HomePage activity resolve the intent. The keyPadPageTag extra is set to true.
            val intent = Intent("com.mirelor.ui.activity.HomePage")
            intent.putExtras(extras)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.`package` = app.getPackageName()
            val pi = PendingIntent.getActivity(app, (Math.random() * 100000000).toInt(), intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(pi)
            // A random id means each missed call stays as its own notification instead of
            // replacing the previous one.
            NotificationUtil.getOrCreateManager().notify((Math.random() * 100000000).toInt(), builder.build())
        }

        fun showDataPlansNotification(text: String) {
            val builder = NotificationUtil.createBuilder("New Message")
            builder.setTicker(text)
            builder.setContentText(text)
            val app = PingMeApplication.mApp
            val mNotifyManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val intent = Intent("com.mirelor.ui.activity.HomePage")
            val extras = Bundle()
            extras.putBoolean("dataPlansPage", true)
            intent.putExtras(extras)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.`package` = app.getPackageName()
            val pi = PendingIntent.getActivity(app, (Math.random() * 100000000).toInt(), intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(pi)
            // The fixed id 8790 means a newer data-plan notification replaces the earlier one. No
            // title is set here; only the ticker and body text carry the message.
            mNotifyManager.notify(8790, builder.build())
        }

        fun showCheckInNotification() {
            // Stamps LAST_CHECK_IN_TIME with the current time. It then assigns the settings back
            // through the store before the reminder is built.
            var curSettings = UserSettingsStore.userSettingsInfo
            curSettings.LAST_CHECK_IN_TIME = System.currentTimeMillis()
            UserSettingsStore.userSettingsInfo = curSettings
            val app = PingMeApplication.mApp
            val mNotifyManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val message = ResourceHelper.getString2(R.string.not_check_in)
            val builder = NotificationUtil.createBuilder("New Message")
            builder.setContentTitle(ResourceHelper.getString2(R.string.app_name))
            builder.setTicker(message)
            builder.setContentText(message)
            // Tapping the reminder starts NoticeCheckInService rather than an activity, which is
            // why PendingIntent.getService is used.
            val intent = Intent(app, NoticeCheckInService::class.java)
            val pi = PendingIntent.getService(app, (Math.random() * 100000000).toInt(), intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(pi)
            mNotifyManager.notify((Math.random() * 100000000).toInt(), builder.build())
        }

        /**
         * Removes the fixed incoming-call id used by both call-in methods and also stops playback
         * in CallPlaybackHandler.
         */
        fun cancelCallNotification() {
            NotificationUtil.getOrCreateManager().cancel(6743)
            CallPlaybackHandler.cancelPlayback()
        }

        fun cancelMessageNotifications(tag: String) {
            // An unknown tag returns at once. After cancelling, the list is emptied but its key
            // stays in the map, so later messages from the same sender reuse it.
            val list = notificationIds.get(tag) ?: return
            for (id in list) {
                val manager = NotificationUtil.getOrCreateManager()
                manager.cancel(tag, id)
            }
            list.clear()
        }

        @SuppressLint("WrongConstant")
        fun showCallInNotification(
            telCode: String,
            callNum: String,
            callerName: String,
            destTelCode: String,
            destNum: String,
        ) {
            val app = PingMeApplication.mApp
            val mNotifyManager =
                app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder = NotificationUtil.createBuilder("Call in")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The value 1 is Notification.VISIBILITY_PUBLIC, which shows the full content on
                // the lock screen. The setter exists only from Lollipop, hence the version check.
                builder.setVisibility(1)
            }
            var name = PingMeApplication.mApp.contactManager.getDisplayName(
                telCode,
                callNum
            )
            // Title precedence: with no tel code, only the number. With a tel code but no contact
            // name, the callerName passed in. Otherwise the contact's display name.
            if (TextChecks.isEmpty(telCode))
                builder.setContentTitle(callNum)
            else if (TextChecks.isEmpty(name)) {
                builder.setContentTitle(callerName+" (+" + telCode + ") " + callNum)
            }
            else
                builder.setContentTitle(name+" (+" + telCode + ") " + callNum)
            // The to_you string receives the destination tel code first and the destination number
            // second, in that order.
            val message = String.format(ResourceHelper.getString2(R.string.to_you), destTelCode, destNum)
            builder.setContentText(message)
            // No content intent is attached here, unlike in showCallInNotificationApi26, so
            // tapping this notification opens nothing.
            mNotifyManager.notify(6743, builder.build())
        }

        @TargetApi(26)
        fun showCallInNotificationApi26(
            context: Context,
            intent: Intent,
            telCode: String,
            callNum: String,
            callerName: String,
            destTelCode: String,
            destNum: String,
        ) {
            // Wraps the caller's intent as the tap target, with the same random request code and
            // version-dependent flag as the other methods.
            val contentIntent =
                PendingIntent.getActivity(context, (Math.random() * 100000000).toInt(), intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        PendingIntent.FLAG_IMMUTABLE
                    else PendingIntent.FLAG_UPDATE_CURRENT)
            var realCallerName = PingMeApplication.mApp.contactManager.getDisplayName(
                telCode,
                callNum
            )
            // Falls back to the callerName passed in when the contact lookup returns an empty
            // name.
            if (TextChecks.isEmpty(realCallerName))
                realCallerName = callerName
            val title = if (TextChecks.isNotEmpty(telCode))
                realCallerName +" (+" + telCode + ") " + callNum
            else
                callNum
            val body = String.format(ResourceHelper.getString2(R.string.to_you), destTelCode, destNum)
            // The large icon is a bitmap rendered from the notification icon resource via
            // ResourceHelper. Auto-cancel removes the notification once it is tapped.
            val builder = NotificationUtil.createBuilder("Call in")
                .setContentTitle(title)
                .setLargeIcon(
                    ResourceHelper.getBitmapFromResource(
                        ScreenUtils.getNotificationIconRes()
                    )
                )
                .setContentText(body)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setContentIntent(contentIntent)
            NotificationUtil.getOrCreateManager()
                .notify(6743, builder.build())
        }

        fun startForegroundNotification(
                notificationId: Int,
                userName: String,
                pi: PendingIntent,
                service: Service
        ) {
            // An ongoing notification with auto-cancel off can't be swiped or tapped away while
            // the call runs. startForeground ties it to the service under the id the caller chose.
            val builder = NotificationUtil.createBuilder("ongoing")
                    .setOngoing(true)
                    .setContentTitle(userName)
                    .setContentText(ResourceHelper.getString2(R.string.ongoing_call))
                    .setAutoCancel(false)
                    .setDefaults(4)
                    .setContentIntent(pi)
            val notification: Notification = builder.build()
            service.startForeground(notificationId, notification)
        }
    }

}
