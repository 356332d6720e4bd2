/*
 * Drives the in-call screen: it turns broadcasts from the call service and results from
 * CallManager into calls on the attached view. The broadcast receiver handles incoming-call
 * offers, call-state changes and cancellations. A state change reaches notifyCallState, which on
 * state 5 starts a one-second tick loop that grows callDuration. The user actions dial, mute,
 * speaker, keypad, recording and hang-up go to the SDK object returned by getSdkConfig, or through
 * activity.subscribeKeyed to CallManager. registerCallReceiver must run before any broadcast can
 * arrive, and initCall must succeed before a call record exists. onCallFinished then saves that
 * record, tears the call down and runs any pending hand-off to an answered incoming call.
 */
package com.mirelor.mvpframework.presenter

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import broadcast.BroadcastSupport
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.ZipVO
import com.mirelor.init.PingMeApplication
import com.mirelor.service.AppInCallForegroundService
import com.mirelor.ui.activity.MainActivity
import com.mirelor.utils.AppUtils
import com.mirelor.utils.NotificationHelper2
import com.mirelor.utils.CallPlaybackHandler
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.NotificationUtil
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.TaskExecutor
import com.mirelor.widget.CallFinishListener
import app.view.ComposeView
import app.dao.manager.UserSettingsStore
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.MessageDialogBuilder
import app.model.CallRecord
import app.exception.PermissionException as BluetoothNotGrantedException
import app.exception.CallException as NoDialerException
import app.exception.RecordingStoppedException as RecordNotAllowedException
import app.event.BalanceEvent
import app.event.ReceiveEvent
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.functions.BiFunction
import logging.Logger
import app.api.CallManager
import recyclerbase.BasePresenter
import org.greenrobot.eventbus.EventBus
import app.permission.request.PermissionChecker
import app.permission.request.PermissionQuery
import com.mirelor.utils.FormatUtils as TextChecks
import java.util.concurrent.FutureTask

/**
 * Holds the state of one call: the fetched call record, the local speaker and mute flags, the
 * elapsed time and the recording id. All work is bound to the BaseActivity passed to
 * BasePresenter, and every network request is keyed through activity.subscribeKeyed.
 */
class AppInCallPresenter(activity: BaseActivity) : BasePresenter<ComposeView?>(activity) {

    private val callRepository = CallManager()
    /**
     * Set only by the success callback in initCall. onCallFinished writes a recents entry only
     * when this is non-null, so a call whose info never loaded leaves no record.
     */
    private var dialer: CallRecord? = null
    /**
     * Local mirror of the SDK speaker state. toggleSpeaker flips it only while an SDK config
     * exists, so with no config the old value is returned unchanged.
     */
    private var speakerOn: Boolean = false
    private var muteOn: Boolean = false
    /**
     * Set only when the user answers an incoming call from the dialog. onCallFinished invokes it
     * as its very last step, so the next call screen opens after this one is torn down.
     */
    private var finishCallback: CallFinishListener? = null
    /**
     * Guards the check-and-set of callDuration in notifyCallState against the CALL_CHANGED
     * handling in the receiver.
     */
    private val lock = Any()

    /**
     * A value of -1 means the call never reached the connected state 5. Any value of 0 or more is
     * elapsed milliseconds, which scheduleTick grows by 1000 per tick.
     */
    private var callDuration = -1L
    /**
     * A blank value means no recording is active. Otherwise it holds the id returned by
     * formatCallInfo, and recordCallEvent uses it to decide between starting and stopping.
     */
    private var recordId = ""

    /**
     * Dispatches on the intent action string. Actions that match no branch, such as the screen on
     * and off actions added in registerCallReceiver, fall through with no effect.
     */
    private val callReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.mirelor.service.CALL_NEW_CALL_IS_COMING" -> {
                    // The incoming-call broadcast must carry extras, because the !! throws here
                    // when they are absent. Each missing key falls back to an empty string.
                    val bundle = intent.extras!!
                    val callNum = bundle.getString("-CALL_NUM-", "")
                    val callerName = bundle.getString("-CALLER_NAME-", "")
                    val callTelCode = bundle.getString("-CALL_TEL_CODE-", "")
                    val destNum = bundle.getString("-DEST_NUM-", "")
                    val destTelCode = bundle.getString("-DEST_TEL_NUM-", "")

                    // Builds the two dialog labels as separate observables and pairs them with zip
                    // into one ZipVO. The pair goes to showNewCallDialog, and any error is only
                    // logged. Each source emits exactly once, so the dialog appears once per
                    // broadcast.
                    activity.subscribeWithRetain("newCallComing",
                            Observable.zip(
                                    Observable.create { emitter: ObservableEmitter<String> -> buildCallerLabel(callTelCode, callNum, callerName, emitter) },
                                    Observable.create { emitter: ObservableEmitter<String> -> buildDestLabel(destTelCode, destNum, emitter) },
                                    BiFunction { t1: String, t2: String -> zipTags(t1, t2) }),
                            { t -> showNewCallDialog(bundle, t) },
                            { e -> logError(e) }, true)
                }
                "com.mirelor.service.CALL_CHANGED" -> {
                    // Without an SDK config the state change is dropped, and only a toast is
                    // shown.
                    if (PingMeApplication.mApp.getSdkConfig() == null) {
                        view?.showToast("")
                        return
                    }

                    // The catch covers both missing extras and failures inside notifyCallState. A
                    // failure there is logged and never reaches the receiver.
                    try {
                        synchronized(lock) {
                            val bundle = intent.extras!!
                            notifyCallState(bundle.getInt("com.mirelor.service.CALL_CHANGED_STATE", 0))
                        }
                    } catch (t: Throwable) {
                        Logger.error("Not able to retrieve calls")
                    }
                }
                "com.mirelor.service.MessageService.voipCancelAction" -> {
                    // The message comes from the extras, and an empty string is shown when there
                    // are no extras or the key is missing.
                    view?.showToast(intent.extras?.getString("_VOIP_CANCEL_KEY\$_", "") ?: "")
                }
                "com.mirelor.service.MessageService.voipCancelAction.auto" -> {
                    // The automatic cancel notice is suppressed once the start view is GONE.
                    // Otherwise it behaves like the manual cancel branch.
                    if ((activity.findCachedView(R.id.start) as SuperTextView).visibility == View.GONE) return
                    view?.showToast(intent.extras?.getString("_VOIP_CANCEL_KEY\$_", "") ?: "")
                }
            }
        }

        // Prefers the stored contact name and falls back to the name in the broadcast. For
        // example, tel code 44, number 7700 and name Ann give "Ann \n (+44) 7700", while with no
        // name at all the label is just "(+44) 7700".
        private fun buildCallerLabel(
            callTelCode: String,
            callNum: String,
            callerName: String,
            emitter: ObservableEmitter<String>,
        ) {
            val contactName = PingMeApplication.mApp.contactManager.findContactName(callTelCode, callNum)
            val tempContactName: String? = if (TextChecks.isBlank(contactName)) callerName else contactName
            if (TextUtils.isEmpty(tempContactName)) {
                emitter.onNext("(+$callTelCode) $callNum")
            } else {
                emitter.onNext("$tempContactName \n (+$callTelCode) $callNum")
            }
        }

        // Fills the destination tel code and number into a string resource, in that order, then
        // appends the common "you" string on a second line.
        private fun buildDestLabel(
            destTelCode: String,
            destNum: String,
            emitter: ObservableEmitter<String>,
        ) {
            LogUtils.t("destTelCode $destTelCode destNum $destNum")
            val destNumStr = String.format(ResourceHelper.getString2(R.string.ROSETTA_new_call_tip_3), destTelCode, destNum)
            emitter.onNext("$destNumStr\n${ResourceHelper.getString2(R.string.common_you)}")
        }

        private fun zipTags(
            t1: String,
            t2: String,
        ): ZipVO {
            val zipVO = ZipVO()
            zipVO.tag1 = t1
            zipVO.tag2 = t2
            return zipVO
        }

        // Title and message come from the zipped caller and destination labels. Answering first
        // stores a finish callback that relaunches AppInCallActivity with the same bundle, then
        // ends the current call. The new screen therefore opens only when onCallFinished runs for
        // the old call. Dismissing just closes the dialog.
        private fun showNewCallDialog(
            bundle: Bundle,
            t: ZipVO,
        ) {
            MessageDialogBuilder(activity)
                    .setTitle(t.tag1)
                    .setMessage(t.tag2)
                    .setPositiveButton(R.string.common_answer) { dialog, _ ->
                        finishCallback = object : CallFinishListener {
                            override fun onFinish() {
                                com.mirelor.ui.activity.AppInCallActivity.launchWithExtras(bundle)
                            }
                        }
                        dialog?.dismiss()
                        // The callback has to be stored before endCall, so that it is already in
                        // place when the finish of the current call is handled.
                        endCall()
                    }
                    .setNegativeButton(R.string.common_dismiss, { dialog, _ -> dialog.dismiss() }, true)
                    .create().show()
        }

        private fun logError(e: Throwable) {
            Logger.e(e)
        }

    }

    /**
     * Registers through BroadcastSupport with the activity as context. It must run before the
     * service sends call broadcasts, or those broadcasts are missed.
     */
    fun registerCallReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.mirelor.service.CALL_CHANGED")
        intentFilter.addAction("com.mirelor.service.MessageService.voipCancelAction")
        intentFilter.addAction("com.mirelor.service.MessageService.voipCancelAction.auto")
        intentFilter.addAction("com.mirelor.service.CALL_NEW_CALL_IS_COMING")

        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        BroadcastSupport.getInstance(activity).registerReceiver(callReceiver, intentFilter)
    }

    /**
     * Returns the new state when the SDK config exists, and the previous state otherwise.
     */
    fun toggleSpeaker(): Boolean {
        if (PingMeApplication.mApp.getSdkConfig() != null) {
            speakerOn = !speakerOn
            PingMeApplication.mApp.getSdkConfig()!!.setSpeakerOn(speakerOn)
        }
        return speakerOn
    }

    /**
     * Removes the notification with this fixed id and stops the foreground service started by
     * startCallService.
     */
    fun stopCallService() {
        NotificationUtil.getOrCreateManager().cancel(213124434)
        activity.stopService(Intent(activity, AppInCallForegroundService::class.java))
    }

    /**
     * Fetches the rate text for the destination and shows it as a hint. The call does nothing once
     * the view is detached.
     */
    fun requestAnswerRates(destCall: String, destTel: String, isForceRefresh: Boolean) {
        if (!isAttached) return
        activity.subscribeKeyed("answerRates",
                callRepository.getRateText(destCall, destTel, isForceRefresh),
                { t ->
                    view?.showHint(t)
                },
                { e ->
                    view?.onError(e)
                })
    }

    /**
     * Dials through CallManager and stops any playback as soon as the request is subscribed. A
     * true result resets the view counter to 0, and false shows a toast. Errors are logged first
     * and then handled by type: NoDialerException gives a toast, and the Bluetooth permission
     * error gives a dialog.
     */
    fun makeCall(
        toCall: String, telCode: String, destCall: String, destTel: String,
        country: String, destCountry: String, debug: Boolean,
    ) {
        activity.subscribeKeyed("callAction",
                callRepository.makeCall(toCall, telCode, destCall, destTel, country, destCountry, debug, activity)
                        .doOnSubscribe { d ->
                            CallPlaybackHandler.stopPlayback()
                        },
                { result ->
                    if (result!!) {
                        view?.showCount(0)
                    } else {
                        view?.showToast("")
                    }
                },
                { e ->
                    Logger.e(e)
                    when (e) {
                        is NoDialerException -> {
                            view?.showToast("")
                        }
                        is BluetoothNotGrantedException -> {
                            // The app name fills the placeholders in both Bluetooth dialogs, twice
                            // in each message.
                            val appNameBroad = ResourceHelper.getString2(com.mirelor.R.string.app_name)
                            // When both stored checks pass, this dialog only offers the app
                            // settings screen. In every other case the second dialog asks for the
                            // permission in-app and can retry the call.
                            if (UserSettingsStore.hasPermission(Manifest.permission.BLUETOOTH_CONNECT)
                                    && PermissionChecker.hasPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)) {
                                AlertDialogBuilder(activity)
                                        .setTitle(String.format(ResourceHelper.getString2(R.string.ROSETTA_allow_r_to_access_your_bluetooth_settings), appNameBroad))
                                        .setMessage(
                                                String.format(
                                                        ResourceHelper.getString2(R.string.ROSETTA_you_have_not_allowed_r_to_access_bluetooth_connect_permission_please_allow_r_to_access_bluetooth_connect_permission_to_make_phone_call),
                                                        appNameBroad, appNameBroad
                                                )
                                        )
                                        .setAccentColor(AppUtils.getAccentColor())
                                        .setIcon(R.drawable.ic_app_logo_24)
                                        .setImageSize(
                                                ResourceHelper.getDimensionPixelSize2(2131165214),
                                                ResourceHelper.getDimensionPixelSize2(2131165214)
                                        )
                                        .setPositiveButton(R.string.profile_value_set) { dialog, _ ->
                                            dialog.dismiss()
                                            AppUtils.openAppSettings(activity)
                                            view?.showToast("")
                                        }
                                        .setNegativeButton(R.string.common_cancel) { dialog, _ ->
                                            dialog?.dismiss()
                                            view?.showToast("")
                                        }
                                        .create().show()
                            } else {
                                AlertDialogBuilder(activity)
                                        .setTitle(String.format(ResourceHelper.getString2(R.string.ROSETTA_allow_r_to_access_your_bluetooth_settings), appNameBroad))
                                        .setMessage(
                                                String.format(
                                                        ResourceHelper.getString2(R.string.ROSETTA_r_needs_bluetooth_connect_permission_for_bluetooth_connect_when_make_a_phone_call_desc_msg),
                                                        appNameBroad, appNameBroad
                                                )
                                        )
                                        .setAccentColor(AppUtils.getAccentColor())
                                        .setIcon(R.drawable.ic_app_logo_24)
                                        .setImageSize(
                                                ResourceHelper.getDimensionPixelSize2(2131165214),
                                                ResourceHelper.getDimensionPixelSize2(2131165214)
                                        )
                                        .setNegativeButton(R.string.common_cancel) { dialog, _ ->
                                            dialog?.dismiss()
                                            view?.showToast("")
                                        }
                                        .setPositiveButton(R.string.profile_value_set) { dialog, _ ->
                                            dialog.dismiss()
                                            // Stores that Bluetooth access has been asked for
                                            // before the system request runs. This is the stored
                                            // flag that the first branch checks through
                                            // UserSettingsStore.hasPermission.
                                            UserSettingsStore.setIsPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)
                                            // On grant the same makeCall runs again with the
                                            // original arguments. On denial the original call
                                            // error is logged and a toast is shown.
                                            PermissionChecker.request(activity).build()
                                                    .permission(Manifest.permission.BLUETOOTH_CONNECT)
                                                    .onGranted { _ ->
                                                        makeCall(toCall, telCode, destCall, destTel, country, destCountry, debug)
                                                    }
                                                    .onDenied { permissions ->
                                                        Logger.error("call fail because has not bt permission")
                                                        Logger.e(e)
                                                        view?.showToast("")
                                                    }
                                                    .start()
                                        }
                                        .create().show()
                            }
                        }
                    }
                })
    }

    /**
     * Sends the digit as text through the SDK, so 5 becomes "5". The click is ignored when no SDK
     * config exists.
     */
    fun onNumberClicked(number: Int) {
        val sdk = PingMeApplication.mApp.getSdkConfig()
        if (sdk != null) {
            sdk.sendMessage(number.toString())
            Logger.info("click number: $number")
        }
    }

    fun onSignClicked(sign: String) {
        val sdk = PingMeApplication.mApp.getSdkConfig()
        if (sdk != null) {
            sdk.sendMessage(sign)
            Logger.info("click sign: $sign")
        }
    }

    /**
     * Only asks the SDK to stop. This method does none of the teardown itself; that work is in
     * onCallFinished.
     */
    fun endCall() {
        val sdk = PingMeApplication.mApp.getSdkConfig()
        if (sdk != null) {
            sdk.stopService()
        } else {
            view?.showToast("")
        }
    }

    /**
     * On API 26 and later the service must be started with startForegroundService. The user name
     * travels as the extra "user_name". Nothing starts while detached.
     */
    fun startCallService(userName: String) {
        if (!isAttached) return
        val anIntent = Intent(activity, AppInCallForegroundService::class.java)
        anIntent.putExtra("user_name", userName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(anIntent)
        } else {
            activity.startService(anIntent)
        }
    }

    /**
     * Read by notifyCallState inside the lock, where a negative value means the timer has not
     * started yet.
     */
    fun getCallDuration(): Long {
        return callDuration
    }

    fun setCallDuration(callDuration: Long) {
        this.callDuration = callDuration
    }

    /**
     * With RECORD_AUDIO granted, this loads the call info, keeps it in dialer and shows its
     * display text, then returns. Without the permission it shows one of two explanation dialogs.
     */
    @SuppressLint("InvalidWakeLockTag")
    fun initCall(number: String, telCode: String, country: String, callerName: String) {
        if (!isAttached) return

        val accentColor = AppUtils.getAccentColor()
        val appName = ResourceHelper.getString2(com.mirelor.R.string.app_name)
        // The granted branch returns from inside the if expression, so this value is only assigned
        // when the permission is missing. It then holds the first entry returned by
        // PermissionQuery, which fills both placeholders in the dialog text.
        val permission =
            if (PermissionChecker.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
                activity.subscribeKeyed("initSystem", callRepository.getCallInfo(number, telCode, country, callerName),
                        { record ->
                            dialer = record
                            view?.showError(record.displayText)
                        },
                        { e ->
                            if (e is NoDialerException) {
                                view?.showToast("")
                            }
                        })
                return
            } else PermissionQuery.query(activity, Manifest.permission.RECORD_AUDIO)[0]

        // If the permission was asked before and no rationale can be shown, the user is sent to
        // system settings. Otherwise it is requested in the app, and initCall runs again on grant.
        if (UserSettingsStore.hasPermission(Manifest.permission.RECORD_AUDIO) && !PermissionChecker.shouldShowRationale(activity, Manifest.permission.RECORD_AUDIO)) {
            // The app name fills the first placeholder and the permission entry fills the second.
            val title = String.format(ResourceHelper.getString2(R.string.ROSETTA_allow_r_to_access_your_s_settings), appName, permission)
            val description = String.format(ResourceHelper.getString2(R.string.ROSETTA_you_have_not_allowed_r_to_access_s_permission_please_allow_r_to_access_s_permission_to_call),
                    appName, permission)

            AlertDialogBuilder(activity)
                    .setTitle(title)
                    .setMessage(description)
                    .setAccentColor(accentColor)
                    .setIcon(R.drawable.ic_app_logo_24)
                    .setImageSize(ResourceHelper.getDimensionPixelSize2(2131165214),
                            ResourceHelper.getDimensionPixelSize2(2131165214))
                    .setPositiveButton(2131689665) { dialog, _ ->
                        dialog?.dismiss()
                        AppUtils.openAppSettings(activity)
                        view?.showToast("")
                    }
                    .setCancelButton { dialog, _ ->
                        dialog?.dismiss()
                        view?.showToast("")
                    }
                    .create().show()
        } else {
            val title = String.format(ResourceHelper.getString2(R.string.ROSETTA_allow_r_to_access_your_s_settings), appName, permission)
            val description = String.format(ResourceHelper.getString2(R.string.ROSETTA_r_needs_s_permission_for_s_when_make_a_call_desc_msg),
                    appName, permission)

            AlertDialogBuilder(activity)
                    .setTitle(title)
                    .setMessage(description)
                    .setAccentColor(accentColor)
                    .setIcon(R.drawable.ic_app_logo_24)
                    .setImageSize(ResourceHelper.getDimensionPixelSize2(2131165214),
                            ResourceHelper.getDimensionPixelSize2(2131165214))
                    .setPositiveButton(R.string.settings_next) { dialog, _ ->
                        dialog.dismiss()
                        // Stores that the permission was asked for, so a later refusal without
                        // rationale leads to the settings dialog. A grant reruns initCall with the
                        // same arguments, and this time it takes the granted path.
                        UserSettingsStore.setIsPermissionGranted(Manifest.permission.RECORD_AUDIO)
                        PermissionChecker.request(activity).build()
                                .permission(Manifest.permission.RECORD_AUDIO)
                                .onGranted { grantedPermissions ->
                                    initCall(number, telCode, country, callerName)
                                }
                                .onDenied { grantedPermissions ->
                                    view?.showToast("")
                                }
                                .start()
                    }
                    .setCancelButton { dialog, _ ->
                        dialog.dismiss()
                        view?.showToast("")
                    }
                    .create().show()
        }
    }


    /**
     * Reports the call to CallManager under the key "makeSureCancel". Success and failure are only
     * logged, so the view never changes.
     */
    fun cancelCallRequest(destNum: String, callNum: String, callId: String) {
        activity.subscribeKeyed("makeSureCancel", callRepository.reportCall(destNum, callNum, callId),
                { v ->
                    LogUtils.t("makeSureCancel")
                },
                { e ->
                    LogUtils.w(e)
                })
    }

    /**
     * Same pattern as toggleSpeaker: the SDK mute state changes only while a config exists, and
     * the returned flag always reflects the local mirror.
     */
    fun toggleMute(): Boolean {
        if (PingMeApplication.mApp.getSdkConfig() != null) {
            muteOn = !muteOn
            PingMeApplication.mApp.getSdkConfig()!!.setMicMuted(muteOn)
        }
        return muteOn
    }

    /**
     * Runs the whole teardown in order: save the record, post the events, unregister the receiver,
     * stop playback, reset the SDK, make sure MainActivity is running, then run the hand-off.
     */
    fun onCallFinished(phone: String, telCode: String) {
        // A duration still at -1 means the call never connected. It is stored as 0 and a
        // missed-call notification is shown.
        if (callDuration == -1L) {
            callDuration = 0
            NotificationHelper2.showMissedCallNotification(phone, telCode)
        }

        // The saved entry is marked incoming and carries the final duration, for example 65000
        // after 65 ticks.
        dialer?.let {
            it.duration = callDuration
            it.isOutgoing = false
            // time is stamped with the finish time, not the dial time.
            it.time = System.currentTimeMillis()
            // Ends any recording started by recordCallEvent before the record is saved.
            if (PingMeApplication.mApp.getSdkConfig() != null) {
                recordId = ""
                PingMeApplication.mApp.getSdkConfig()?.release()
            }

            PingMeApplication.mApp.recentManager.saveRecord(it)
        }

        // Both events are posted even when no call record was saved.
        EventBus.getDefault().post(BalanceEvent(true))
        // The dialer reloads its recents.
        EventBus.getDefault().post(ReceiveEvent())

        // Android throws IllegalArgumentException for a receiver that is not registered with this
        // context. The catch logs the error so that the rest of the teardown still runs.
        try {
            activity.unregisterReceiver(callReceiver)
        } catch (t: Throwable) {
            Logger.e(t)
        }
        CallPlaybackHandler.stopPlayback()
        PingMeApplication.mApp.getSdkConfig()?.reset()
        // Starts MainActivity only when it is not already running, so closing the call screen
        // leaves the user in the app.
        if (!AppUtils.isActivityRunning(MainActivity::class.java))
            MainActivity.start(activity, null)
        // Set only by the answer button of the incoming-call dialog. Running it last opens the
        // next call screen after this call is fully cleaned up.
        finishCallback?.onFinish()
    }

    /**
     * Wraps a Runnable as a FutureTask with a null result, so that TaskExecutor can run it after a
     * delay.
     */
    class DelayedRunnableTask internal constructor(callback: Runnable) : FutureTask<Unit?>(callback, null)

    /**
     * Toggles recording. When recordId is blank it starts a recording through formatCallInfo and
     * keeps the returned id. Otherwise it releases the SDK and clears the id. The view button then
     * shows whether a recording is active, so the first tap starts and the second stops.
     */
    fun recordCallEvent(
        uCode: String, uName: String,
        phone: String, destination: String,
    ) {
        if (!isAttached) return
        activity.subscribeKeyed("appInCallRecordEvent",
                Observable.create<Boolean> { it.onNext(true) }
                        .map { isCanRecord ->
                            if (!isCanRecord)
                                throw RecordNotAllowedException()
                            if (FormatUtils.isBlank(recordId)) {
                                if (PingMeApplication.mApp.getSdkConfig() != null) {
                                    val callUUID = PingMeApplication.mApp.getSdkConfig()!!.formatCallInfo(phone, destination, uCode, uName, true)
                                    recordId = callUUID
                                }
                            } else {
                                if (PingMeApplication.mApp.getSdkConfig() != null) {
                                    recordId = ""
                                    PingMeApplication.mApp.getSdkConfig()?.release()
                                }
                            }
                            // Reports true only when an id is now held. With no SDK config
                            // recordId stays blank, so the button is shown as not recording.
                            return@map !FormatUtils.isBlank(recordId)
                        },
                { isRecording ->
                    view?.showButtonEnabled(isRecording)
                },
                { throwable ->
                    LogUtils.w(throwable)
                })
    }

    /**
     * The receiver runs this off the UI thread, so all view work is posted to the UI thread. The
     * raw state is always passed to showCount before it is checked.
     */
    private fun notifyCallState(state: Int) {
        activity.runOnUiThread {
            view?.showCount(state)
            // state 5 starts the duration timer, states 0 and 6 end the screen
            if (state == 0 || state == 6) {
                view?.showToast("")
            } else if (state == 5) {
                synchronized(lock) {
                    // Only the first state 5 starts the timer, because later repeats find a
                    // duration of 0 or more and return early. Without this check each repeat would
                    // start a second tick loop and the clock would run faster.
                    if (getCallDuration() >= 0) {
                        return@runOnUiThread
                    }
                    setCallDuration(0L)
                    scheduleTick()
                }
            }
        }
    }

    /**
     * Each tick runs 1000 ms later, posts the formatted duration to the view, adds 1000 and then
     * schedules the next tick. The first tick shows 0 and the second shows 1000. The loop stops
     * once the presenter is detached.
     */
    private fun scheduleTick() {
        TaskExecutor.instance.submitDelayed(DelayedRunnableTask(Runnable {
            if (isAttached) {
                // increase call time
                activity.runOnUiThread {
                    view?.showText(FormatUtils.formatTimeHms(callDuration))
                }
                callDuration += 1000
                scheduleTick()
            }
        }), 1000L)
    }
}
