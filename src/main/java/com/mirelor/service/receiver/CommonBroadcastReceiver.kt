/*
 * Shows push messages as dialogs over one BaseActivity and routes the user on confirmation. The
 * receiver listens for two actions: one carries a RemoteMessage and the other a UMessageVO, each
 * in the "message" extra. onReceive posts to the main looper, and the matching show method builds
 * a dialog from the message title and text. Pressing OK reads a link and a linkType from the
 * message. Type 0 opens an in-app page chosen by name, type 1 opens the link with ACTION_VIEW
 * through a chooser, and type 2 opens it inside WebViewActivity. The dialog is then dismissed. The
 * IntentFilter lives in the companion and is shared by every instance.
 */
package com.mirelor.service.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.dialog.MessageDialogBuilder
import app.event.DraftEvent
import com.google.firebase.messaging.RemoteMessage
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.UMessageVO
import com.mirelor.ui.activity.CheckHistoryListActivity
import com.mirelor.ui.activity.InviteFriendActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.RechargeActivity
import com.mirelor.ui.activity.WebViewActivity
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import org.greenrobot.eventbus.EventBus

class CommonBroadcastReceiver(private val activity: BaseActivity) : BroadcastReceiver() {

    companion object {
        /**
         * Created on first request and then reused, so every caller of intentFilter receives the
         * same object.
         */
        private var filter: IntentFilter? = null
        val intentFilter: IntentFilter get() = createIntentFilter()

        fun createIntentFilter(): IntentFilter {
            if (filter == null) {
                filter = IntentFilter()
                filter?.addAction("com.mirelor.service.FMessageService.messageReceivedAction")
                filter?.addAction("com.mirelor.service.UMessageService.messageReceivedAction")
            }
            // Non-null here, because the block above assigns it whenever it was null.
            return filter!!
        }

        /**
         * When the message has no notification payload, null is passed for both the text and the
         * title.
         */
        private fun showRemoteMessageDialog(receiver: CommonBroadcastReceiver, message: RemoteMessage) {
            MessageDialogBuilder(receiver.activity)
                .setMessage(message.notification?.body)
                .setTitle(message.notification?.title)
                .setOkButton(DialogInterface.OnClickListener { dialog, which ->
                    onRemoteMessageAction(message, receiver, dialog, which)
                })
                .setCancelButton(null)
                .create().show()
        }

        /**
         * Only the data map drives routing. An empty map, a blank link or an unmatched name leads
         * straight to dismissing the dialog.
         */
        private fun onRemoteMessageAction(
            message: RemoteMessage, receiver: CommonBroadcastReceiver, dialog: DialogInterface,
            which: Int
        ) {
            if (message.data.isNotEmpty()) {
                val action = message.data["link"]
                if (!StringUtils.isBlank(action)) {
                    // A blank or absent linkType defaults to 1, the external-view route. For
                    // example, data {link = "smsPage", linkType = "0"} gives linkType 0 and opens
                    // the SMS history list. The same link with no linkType goes to the type-1
                    // branch instead.
                    val linkType = if (StringUtils.isBlank(message.data["linkType"])) {
                        1
                    } else message.data["linkType"]?.toInt()
                    if (linkType != null && linkType == 0) {
                        /*
                            内部界面跳转
                         */
                        when (action) {
                            "smsPage" -> CheckHistoryListActivity.launch(
                                receiver.activity,
                                CheckHistoryListActivity.Type.Sms
                            )
                            "mePage" -> {
                                // MainActivity receives mePage = true in its bundle.
                                val bundle = Bundle()
                                bundle.putBoolean("mePage", true)
                                MainActivity.start(receiver.activity, bundle)
                            }
                            "dataPlansPage" -> {
                                // No screen is opened here. A DraftEvent carrying the text
                                // "toBuyPlan()" is posted on the default EventBus for its
                                // subscribers to act on.
                                val draftEvent = DraftEvent(3)
                                draftEvent.draft = "toBuyPlan()"
                                EventBus.getDefault().post(draftEvent)
                            }
                            "invitePage" -> InviteFriendActivity.start(receiver.activity)
                            "rechargePage" -> RechargeActivity.start(
                                receiver.activity,
                                ResourceHelper.getString(R.string.jvm_recharge_title)
                            )
                        }
                    } else if (linkType != null && linkType == 1) {
                        /*
                            外部跳转
                         */
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(action)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // The chooser starts only when some installed activity can handle the URI.
                        // Otherwise nothing opens and the dialog is still dismissed.
                        if (intent.resolveActivity(receiver.activity.packageManager) != null) {
                            receiver.activity.startActivity(Intent.createChooser(intent, ""))
                        }
                    } else if (linkType != null && linkType == 2) {
                        /*
                            H5界面跳转
                         */
                        val intent: Intent = Intent(
                            receiver.activity,
                            WebViewActivity::class.java
                        )
                        intent.action = Intent.ACTION_VIEW
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // The link is passed as the page URL, with an empty from value and the
                        // recharge title string as the page title.
                        intent.putExtras(
                            WebViewActivity.createArguments(
                                url = action!!, from = "",
                                title = ResourceHelper.getString(R.string.jvm_recharge_title)
                            )
                        )
                        receiver.activity.startActivity(intent)
                    }
                }
            }
            // Reached on every path, including unmatched names and link types.
            dialog.dismiss()
        }

        /**
         * Same dialog shape as the RemoteMessage version, but the title and text come from
         * message.body.
         */
        private fun showUMessageDialog(receiver: CommonBroadcastReceiver, message: UMessageVO) {
            MessageDialogBuilder(receiver.activity)
                .setMessage(message.body.text)
                .setTitle(message.body.title)
                .setOkButton(DialogInterface.OnClickListener { dialog, which ->
                    onUMessageAction(message, receiver, dialog, which)
                })
                .setCancelButton(null)
                .create().show()
        }

        /**
         * The link and linkType are read from body.custom. There is no default for linkType, so
         * any value other than 0, 1 or 2 opens nothing. The internal, external and web branches
         * mirror the RemoteMessage routing.
         */
        private fun onUMessageAction(
            message: UMessageVO, receiver: CommonBroadcastReceiver, dialog: DialogInterface,
            which: Int
        ) {
            val action = message.body.custom.link
            if (!StringUtils.isBlank(action)) {
                val linkType = message.body.custom.linkType
                if (linkType == 0) {
                    /*
                            内部界面跳转
                         */
                    when (action) {
                        "smsPage" -> CheckHistoryListActivity.launch(
                            receiver.activity,
                            CheckHistoryListActivity.Type.Sms
                        )
                        "mePage" -> {
                            val bundle = Bundle()
                            bundle.putBoolean("mePage", true)
                            MainActivity.start(receiver.activity, bundle)
                        }
                        "dataPlansPage" -> {
                            // Posts a DraftEvent with type 3 and no draft text set.
                            val draftEvent = DraftEvent(3)
                            EventBus.getDefault().post(draftEvent)
                        }
                        "invitePage" -> InviteFriendActivity.start(receiver.activity)
                        "rechargePage" -> RechargeActivity.start(
                            receiver.activity,
                            ResourceHelper.getString(R.string.jvm_recharge_title)
                        )
                    }
                } else if (linkType == 1) {
                    /*
                            外部跳转
                         */
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(action)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // As in the RemoteMessage path, the chooser is shown only when the view intent
                    // resolves to an activity.
                    if (intent.resolveActivity(receiver.activity.packageManager) != null) {
                        receiver.activity.startActivity(Intent.createChooser(intent, ""))
                    }
                } else if (linkType == 2) {
                    /*
                            H5界面跳转
                         */
                    val intent: Intent = Intent(
                        receiver.activity,
                        WebViewActivity::class.java
                    )
                    intent.action = Intent.ACTION_VIEW
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtras(
                        WebViewActivity.createArguments(
                            url = action!!, from = "",
                            title = ResourceHelper.getString(R.string.jvm_recharge_title)
                        )
                    )
                    receiver.activity.startActivity(intent)
                }
            }
            // Dismisses the dialog after any branch, or when the link is blank.
            dialog.dismiss()
        }
    }

    /**
     * Both extras and the parcelable are forced non-null, so a matching action without a "message"
     * extra throws here. The dialog work is posted to the main looper, so it always runs on the UI
     * thread. Actions other than these two are ignored.
     */
    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action == "com.mirelor.service.FMessageService.messageReceivedAction") {
            val message = intent.extras!!.getParcelable<RemoteMessage>("message")!!
            Handler(Looper.getMainLooper()).post { showRemoteMessageDialog(this@CommonBroadcastReceiver, message) }
        } else if (intent.action == "com.mirelor.service.UMessageService.messageReceivedAction") {
            val message = intent.extras!!.getParcelable<UMessageVO>("message")!!
            Handler(Looper.getMainLooper()).post { showUMessageDialog(this@CommonBroadcastReceiver, message) }
        }
    }
}
