/*
 * Drives an outgoing call screen. It checks the microphone permission, looks up the dialled number
 * and checks whether the call may be placed. While the lookup is subscribed, it registers a
 * receiver for call-state and incoming-call broadcasts. The receiver, the one-second ticker and
 * the UI callbacks share muted, speakerOn, callRecord, elapsedMillis and callerId. The lock guards
 * the check that starts the timer. The expected order is: startCall registers the receiver, state
 * broadcasts start the ticker, and exitCall saves the record, posts events, unregisters, resets
 * the SDK config and finally runs finishListener. Speaker, mute and dialpad calls do nothing when
 * the application has no SDK config.
 */
package com.mirelor.mvpframework.presenter

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import app.api.CallChecker
import broadcast.BroadcastSupport
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.QRatesVO
import com.mirelor.been.ZipVO
import com.mirelor.init.PingMeApplication
import com.mirelor.service.InCallForegroundService
import com.mirelor.utils.CallPlaybackHandler
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.NotificationUtil
import com.mirelor.utils.PhoneUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.TaskExecutor
import com.mirelor.widget.CallFinishListener
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.MessageDialogBuilder
import app.event.BalanceEvent
import app.event.ReceiveEvent
import app.exception.PermissionException as BluetoothException
import app.exception.CallException as CallNotAllowedException
import app.exception.RecordingStoppedException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import java.util.concurrent.FutureTask
import logging.Logger
import app.rx.SchedulerProvider
import app.dao.manager.UserSettingsStore
import org.greenrobot.eventbus.EventBus
import app.permission.request.PermissionChecker
import app.permission.request.PermissionQuery
import app.model.CallRecord
import recyclerbase.BasePresenter
import com.mirelor.utils.FormatUtils as StringUtil
import app.view.ChatComposeView

/**
 * The activity given to BasePresenter is used as the context for subscriptions, dialogs, services
 * and the receiver.
 */
class InCallPresenter(activity: BaseActivity) : BasePresenter<ChatComposeView>(activity) {

    /**
     * Both the receiver's state handling and the UI-thread block in onCallStateChanged take this
     * monitor. Two state-5 broadcasts therefore cannot both see elapsedMillis below zero and start
     * two tickers.
     */
    private val lock = Any()
    /**
     * Mirrors the last value sent to the SDK config. It flips only when a config exists, so it
     * stays in step with what was actually applied.
     */
    private var muted: Boolean = false
    private var speakerOn: Boolean = false
    private val callRepository = CallChecker()
    /**
     * Set from the number lookup in startCall. exitCall saves a recent entry only when this is
     * non-null, so a call whose lookup never emitted leaves no history.
     */
    private var callRecord: CallRecord? = null
    /**
     * Assigned only by the Allow button of the incoming-call dialog. exitCall invokes it last, so
     * the next call screen opens after this call's cleanup has run.
     */
    private var finishListener: CallFinishListener? = null
    /**
     * -1 means the timer never started. State 5 sets it to 0, each tick adds 1000, and exitCall
     * turns a remaining -1 into 0, so a call that never connected is stored with duration 0.
     */
    private var elapsedMillis: Long = -1
    /**
     * Empty means no caller info has been formatted by the SDK config. recordCallEvent fills or
     * clears it, and exitCall clears it before releasing the config.
     */
    private var callerId: String = ""

    /**
     * Handles the two call actions from the filter built in startCall. The screen on/off actions
     * in that filter match no branch here and are ignored.
     */
    private val callChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // An intent without an action throws here, outside any try block.
            when (intent.action!!) {
                "com.mirelor.service.CALL_CHANGED" -> PingMeApplication.mApp.getSdkConfig()?.let {
                    // The state is handled only when an SDK config exists. Any throwable,
                    // including missing extras, is logged and the broadcast is dropped.
                    try {
                        synchronized(lock) {
                            // A missing state extra reads as 0, and onCallStateChanged treats 0 as
                            // a reason to leave the screen.
                            onCallStateChanged(intent.extras!!.getInt("com.mirelor.service.CALL_CHANGED_STATE", 0))
                        }
                    } catch (t: Throwable) {
                        Logger.warn("Not able to retrieve calls")
                    }
                }
                "com.mirelor.service.CALL_NEW_CALL_IS_COMING" -> {
                    // Missing extras throw here, because this branch has no try block.
                    val bundle: Bundle = intent.extras!!
                    // Each missing key falls back to an empty string rather than null.
                    val callerNumber = bundle.getString("-CALL_NUM-", "")
                    val callerName = bundle.getString("-CALLER_NAME-", "")
                    val callerTel = bundle.getString("-CALL_TEL_CODE-", "")
                    val myTel = bundle.getString("-DEST_NUM-", "")
                    val myDestTefNum = bundle.getString("-DEST_TEL_NUM-", "")

                    // Each inner source emits one string, so zip pairs them into a single ZipVO.
                    // tag1 holds the caller lines and tag2 holds the target lines; these become
                    // the dialog's title and message.
                    val observable = Observable.zip(
                        Observable.create<String> { buildCallerInfoObservable(callerTel, callerNumber, callerName, it) },
                        Observable.create<String> { buildCallTargetObservable(myDestTefNum, myTel, it) },
                        BiFunction<String, String, ZipVO> { tag1, tag2 ->
                            val dat = ZipVO()
                            dat.tag1 = tag1
                            dat.tag2 = tag2
                            return@BiFunction dat
                        })
                    // The dialog is built in the success consumer. Errors from either source go to
                    // logNewCallError and no dialog appears.
                    activity.subscribeWithRetain("newCallComing", observable, Consumer<ZipVO> {
                        val builder: MessageDialogBuilder = MessageDialogBuilder(activity)
                        builder.setTitle(it.tag1)
                        builder.setMessage(it.tag2)
                        // The listener is stored before hangUp so that, once exitCall runs, the
                        // new call screen is launched with the same broadcast bundle.
                        builder.setPositiveButton(R.string.dialog_in_call_allow_button) { d: DialogInterface, _: Int ->
                            finishListener = object : CallFinishListener {
                                override fun onFinish() {
                                    com.mirelor.ui.activity.AppInCallActivity.launchWithExtras(bundle)
                                }
                            }
                            d.dismiss()
                            hangUp()
                        }
                        // Cancel only closes the dialog, and the current call keeps going.
                        builder.setNegativeButton(R.string.cancel, { dialog: DialogInterface, _: Int -> dialog.dismiss() }, true)
                        builder.create().show()
                    }, Consumer { logNewCallError(it) }, true)

                }
            }
        }

        // Uses the contact name when one is found, otherwise the name from the broadcast. For
        // example, telCode "1", phone "5551234", no contact and name "Ann" give "Ann\n(+1)
        // 5551234".
        private fun buildCallerInfoObservable(telCode: String, phone: String, name: String?, emitter: ObservableEmitter<String>) {
            val contactName = PingMeApplication.mApp.contactManager.getContactName(telCode, phone)
            emitter.onNext((if (StringUtil.isBlank(contactName)) name.toString() else contactName) + "\n(+" + telCode + ") " + phone)
        }

        // Formats the destination code and number into a resource string, then appends a second
        // resource line after a newline.
        private fun buildCallTargetObservable(destTelCode: String?, destNumber: String?, emitter: ObservableEmitter<String>) {
            val text = String.format(ResourceHelper.getString(2131689804), destTelCode, destNumber)
            emitter.onNext(text + "\n" + ResourceHelper.getString(2131689498))
        }
    }

    /**
     * onCallStateChanged calls this under lock when starting the timer, and exitCall may overwrite
     * the value directly.
     */
    fun setElapsedMillis(elapsedMillis: Long) {
        this.elapsedMillis = elapsedMillis
    }

    fun getElapsedMillis(): Long {
        return elapsedMillis
    }

    /**
     * Returns the state after the attempt. Without an SDK config nothing flips, so the previous
     * value comes back unchanged.
     */
    fun toggleSpeaker(): Boolean {
        PingMeApplication.mApp.getSdkConfig()?.let {
            speakerOn = !speakerOn
            it.setSpeakerOn(speakerOn)
        }
        return speakerOn
    }

    /**
     * Same rule as toggleSpeaker: without sdkConfig the state stays as it is.
     */
    fun toggleMute(): Boolean {
        PingMeApplication.mApp.getSdkConfig()?.let {
            muted = !muted
            it.setMicMuted(muted)
        }
        return muted
    }

    /**
     * Sends the digit as decimal text, so 7 is sent as "7". Nothing is sent or logged when there
     * is no SDK config.
     */
    @Throws(RemoteException::class)
    fun sendDialedDigit(numberText: Int) {
        PingMeApplication.mApp.getSdkConfig()?.let {
            it.sendMessage(numberText.toString())
            Logger.info("click number: $numberText")
        }
    }

    /**
     * Sends the sign string unchanged, for example "#" or "*".
     */
    @Throws(RemoteException::class)
    fun sendDialedSign(s: String) {
        PingMeApplication.mApp.getSdkConfig()?.let {
            it.sendMessage(s)
            Logger.info("click sign: $s")
        }
    }

    /**
     * Cancels the notification under its fixed id before stopping the service that
     * startForegroundCall started.
     */
    fun stopCallService() {
        NotificationUtil.getOrCreateManager().cancel(213124434)
        activity.stopService(Intent(activity, InCallForegroundService::class.java))
    }

    /**
     * With an SDK config, reset is asked to end the call. Without one there is nothing to end, so
     * the view is closed directly.
     */
    fun hangUp() {
        if (PingMeApplication.mApp.getSdkConfig() != null) {
            PingMeApplication.mApp.getSdkConfig()?.reset()
        } else {
            view()?.goBack()
        }
    }

    /**
     * Cleanup for the end of a call. It may run with or without a record and with or without an
     * SDK config.
     */
    fun exitCall() {
        Logger.debug("InCall goBack !!!")
        callRecord?.also {
            // A timer that never started is recorded as 0 ms rather than -1.
            if (elapsedMillis == -1L) {
                elapsedMillis = 0L
            }
            it.duration = elapsedMillis
            // Every saved entry is marked outgoing, and its time is taken at exit rather than at
            // dial.
            it.isOutgoing = true
            it.time = System.currentTimeMillis()
            val sdkConfig = PingMeApplication.mApp.getSdkConfig()
            // callerId is cleared together with release, so a later recordCallEvent formats fresh
            // caller info.
            if (sdkConfig != null) {
                callerId = ""
                sdkConfig.release()
            }
            PingMeApplication.mApp.recentManager.save(it)
        }
        // These events are posted even when no record was saved.
        EventBus.getDefault().post(BalanceEvent(true))
        // The dialer reloads its recents.
        EventBus.getDefault().post(ReceiveEvent())
        // unregisterReceiver throws when the receiver is not registered with this activity, for
        // example after a denied permission. That throw is logged so the reset and the finish
        // listener still run.
        try {
            activity.unregisterReceiver(callChangedReceiver)
        } catch (t: Throwable) {
            Logger.errorMessage(t.message)
        }
        // reset runs whether or not release ran above.
        PingMeApplication.mApp.getSdkConfig()?.reset()
        // Runs last, so a pending incoming call opens only after this call's state is cleared.
        finishListener?.onFinish()
    }

    /**
     * Does nothing once the view is detached. API 26 and later require startForegroundService for
     * a service started from here.
     */
    fun startForegroundCall(userName: String) {
        if (!isViewAttached()) {
            return
        }
        val serviceIntent = Intent(this.activity, InCallForegroundService::class.java)
        serviceIntent.putExtra("user_name", userName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(serviceIntent)
        } else {
            activity.startService(serviceIntent)
        }
    }

    @Throws(RemoteException::class)
    fun isCallInProgress(): Boolean {
        PingMeApplication.mApp.getSdkConfig()?.let {
            return it.isReady()
        }
        return false
    }

    @SuppressLint("InvalidWakeLockTag")
    fun startCall(telCode: String, number: String) {
        if (!isViewAttached()) {
            return
        }
        // Resets the displayed state to 0 before any broadcast arrives.
        view()?.showCount(0)
        // The value from callCount goes to setCount on each permission dialog built below.
        val notificationId: Int = NotificationUtil.callCount()
        val appName = ResourceHelper.getString(R.string.app_name)
        if (PermissionChecker.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            //Has permissions
            activity
                .subscribeKeyed("callNumber", callRepository
                    .lookupNumberInfo(telCode, number)
                    .doOnSubscribe {
                        // The receiver is registered in doOnSubscribe, so state broadcasts are
                        // caught from the moment the lookup starts, not only after it returns.
                        val filter = IntentFilter()
                        filter.addAction("com.mirelor.service.CALL_CHANGED")
                        filter.addAction("com.mirelor.service.CALL_NEW_CALL_IS_COMING")
                        filter.addAction("android.intent.action.SCREEN_ON")
                        filter.addAction("android.intent.action.SCREEN_OFF")
                        BroadcastSupport.getInstance(activity).registerReceiver(callChangedReceiver, filter)
                    }
                    .observeOn(SchedulerProvider.ui())
                    .map { callRecord: CallRecord ->
                        this.callRecord = callRecord
                        // Runs on the UI thread to store the record and show its text. The
                        // returned placeholder only triggers flatMap, which runs canCall on a
                        // worker thread.
                        view()?.showError(callRecord.getDisplayText())
                        return@map Any()
                    }
                    .observeOn(SchedulerProvider.worker())
                    .flatMap { this.callRepository.canCall(telCode, number, activity) }, {
                    if (it) {
                        view()?.showSuccess()
                    }
                }, Consumer { throwable ->
                    when (throwable) {
                        is CallNotAllowedException -> {
                            com.blankj.utilcode.util.LogUtils.k(throwable)
                            view()?.goBack()
                        }
                        is BluetoothException -> {
                            // The stored flag is set just before the first in-app request. If it
                            // is set and no rationale can be shown, the user is sent to app
                            // settings instead of being asked again.
                            if (UserSettingsStore.hasPermission(Manifest.permission.BLUETOOTH_CONNECT) && !PermissionChecker.shouldShowRationale(activity, Manifest.permission.BLUETOOTH_CONNECT)) {
                                AlertDialogBuilder(activity).apply {
                                    val title = String.format(ResourceHelper.getString(R.string.dialog2_require_bluetooth_permission_title), appName)
                                    setTitle(title)
                                    val msg = String.format(ResourceHelper.getString(R.string.dialog2_require_bluetooth_permission_msg), appName, appName)
                                    setMessage(msg)
                                    setCount(notificationId)
                                    setIcon(R.drawable.ic_launcher)
                                    setImageSize(ResourceHelper.getDimensionPixelSize(R.dimen.notification_large_icon_height), ResourceHelper.getDimensionPixelSize(R.dimen.notification_large_icon_height))
                                    // Declining closes the dialog and leaves the call screen, so
                                    // the call is not placed.
                                    setNegativeButton(2131690321) { dialogInterface: DialogInterface?, _: Int ->
                                        dialogInterface?.dismiss()
                                        view()?.goBack()
                                    }
                                    setPositiveButton(R.string.allow) { dialogInterface: DialogInterface, _: Int ->
                                        dialogInterface.dismiss()
                                        NotificationUtil.openAppSettings(activity)
                                        view()?.goBack()
                                    }
                                    create().show()
                                }
                            } else {
                                AlertDialogBuilder(activity).apply {
                                    val title = String.format(ResourceHelper.getString(R.string.dialog2_require_bluetooth_permission_title), appName)
                                    setTitle(title)
                                    val msg = String.format(ResourceHelper.getString(R.string.dialog2_require_bluetooth_permission_msg_fisrt_request), appName, appName)
                                    setMessage(msg)
                                    setCount(notificationId)
                                    setIcon(R.drawable.ic_launcher)
                                    setImageSize(ResourceHelper.getDimensionPixelSize(R.dimen.notification_large_icon_height), ResourceHelper.getDimensionPixelSize(R.dimen.notification_large_icon_height))
                                    setNegativeButton(2131690321) { dialogInterface: DialogInterface?, _: Int ->
                                        dialogInterface?.dismiss()
                                        view()?.goBack()
                                    }
                                    setPositiveButton(R.string.allow) { dialogInterface: DialogInterface, _: Int ->
                                        dialogInterface.dismiss()
                                        // The flag is stored before the system prompt. A later
                                        // denial with no rationale then leads to the settings
                                        // dialog above instead of another request.
                                        UserSettingsStore.setIsPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)
                                        PermissionChecker.request(activity).build()
                                            .permission(Manifest.permission.BLUETOOTH_CONNECT)
                                            .onGranted {
                                                // Starts the whole flow again with the same number
                                                // now that Bluetooth access is granted.
                                                startCall(telCode, number)
                                            }.onDenied {
                                                Logger.warn("call fail because has not bt permission")
                                                Logger.error(throwable)
                                                view()?.goBack()
                                            }.start()
                                    }
                                    create().show()
                                }
                            }
                        }
                        else -> {
                            // Any other error is passed to the view and the screen is left.
                            view()?.onError(throwable)
                            view()?.goBack()
                        }
                    }
                })
        } else {
            // Need permissions
            val permission = PermissionQuery.ungranted(activity, Manifest.permission.RECORD_AUDIO)[0]
            // Follows the same rule as the Bluetooth branch. permission is the first ungranted
            // name, which fills the title and message.
            if (UserSettingsStore.hasPermission(Manifest.permission.RECORD_AUDIO) && !PermissionChecker.shouldShowRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                //Go setting
                AlertDialogBuilder(activity).apply {
                    val title = String.format(ResourceHelper.getString(R.string.dialog2_require_permission_title), appName, permission)
                    setTitle(title)
                    val msg = String.format(ResourceHelper.getString(R.string.dialog2_require_permission_msg), appName, permission)
                    setMessage(msg)
                    setCount(notificationId)
                    setIcon(R.drawable.ic_launcher)
                    setImageSize(ResourceHelper.getDimensionPixelSize(R.dimen.notification_large_icon_height), ResourceHelper.getDimensionPixelSize(R.dimen.notification_large_icon_height))
                    setPositiveButton(R.string.settings) { dialogInterface: DialogInterface?, _: Int ->
                        dialogInterface?.dismiss()
                        NotificationUtil.openAppSettings(activity)
                        view()?.goBack()
                    }
                    setCancelButton { dialogInterface: DialogInterface?, _: Int ->
                        dialogInterface?.dismiss()
                        view()?.goBack()
                    }
                    create().show()
                }
            } else {
                //Normal Request
                AlertDialogBuilder(activity).apply {
                    val title = String.format(ResourceHelper.getString(R.string.dialog2_require_permission_title), appName, permission)
                    setTitle(title)
                    val msg = String.format(ResourceHelper.getString(R.string.dialog2_require_permission_msg_fisrt_request), appName, permission)
                    setMessage(msg)
                    setCount(notificationId)
                    setIcon(R.drawable.ic_launcher)
                    setImageSize(ResourceHelper.getDimensionPixelSize(R.dimen.notification_large_icon_height), ResourceHelper.getDimensionPixelSize(R.dimen.notification_large_icon_height))
                    setPositiveButton(2131690180) { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.dismiss()
                        // Marks the request as made before prompting, so the settings branch
                        // applies after a permanent denial.
                        UserSettingsStore.setIsPermissionGranted(Manifest.permission.RECORD_AUDIO)
                        PermissionChecker.request(activity).build()
                            .permission(Manifest.permission.RECORD_AUDIO)
                            .onGranted {
                                // A grant retries dialling, and this time the granted branch runs.
                                startCall(telCode, number)
                            }.onDenied {
                                view()?.goBack()
                            }.start()
                    }
                    setCancelButton { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.dismiss()
                        view()?.goBack()
                    }
                    create().show()
                }
            }
        }
    }

    /**
     * Shows the rate text from callRepository as a hint. Errors are only logged, and nothing
     * happens once the view is detached.
     */
    fun loadRateNotice(q: QRatesVO) {
        if (!isViewAttached()) {
            return
        }
        val observable = callRepository.getRateText(q)
        activity
            .subscribeKeyed("getRateNotice", observable, Consumer {
                view()?.showHint(it)
            }, Consumer {
                Logger.error(it)
            })
    }

    /**
     * An anonymous setting shows the anonymous label. Otherwise the stored caller id is parsed, so
     * countryCode 1 with national number 5551234 gives "<label>: (+1) 5551234".
     */
    fun loadCallerId(q: QRatesVO) {
        val observable = Observable.create<String> { emitter ->
            val notNullValue = UserSettingsStore.userSettingsInfo
            com.blankj.utilcode.util.LogUtils.w(notNullValue)
            if (notNullValue.SET_ANONYMOUS) {
                emitter.onNext(ResourceHelper.getString(R.string.login_sms_caller_id) + ": " + ResourceHelper.getString(R.string.anonymous_caller_id))
                emitter.onComplete()
            } else {
                val validNumber = PhoneUtils.parsePhoneNumber(notNullValue.MY_CALLER_ID)
                if (validNumber != null) {
                    val res = ResourceHelper.getString(R.string.login_sms_caller_id) + ": (+" + validNumber.countryCode + ") " + validNumber.nationalNumber
                    emitter.onNext(res)
                } else {
                    // A stored id that does not parse fails the stream, and the error consumer
                    // then shows the anonymous label.
                    emitter.onError(IllegalStateException("no found validNumber"))
                }
            }
        }

        activity.subscribeWithRetain("getCallerId", observable, Consumer {
            view()?.showMessage(it)
        }, Consumer {
            view()?.onError(it)
            view()?.showMessage(ResourceHelper.getString(R.string.login_sms_caller_id) + ": " + ResourceHelper.getString(R.string.anonymous_caller_id))
        }, true)
    }

    /**
     * Toggles caller info on each call. A blank callerId is formatted through the SDK config and
     * the button is enabled; a non-blank one is cleared, the config is released and the button is
     * disabled.
     */
    fun recordCallEvent(telCode: String, phone: String) {
        if (!isViewAttached()) {
            return
        }
        activity.subscribeKeyed("recordEvent", Observable.create<Boolean> {
            it.onNext(true)
        }.map {
            when {
                !it -> throw RecordingStoppedException()
                FormatUtils.isBlank(callerId) -> {
                    // An anonymous user, or an id that does not parse, passes empty country and
                    // national parts to formatCallInfo.
                    val validNumber = if (!UserSettingsStore.userSettingsInfo.SET_ANONYMOUS) PhoneUtils.parsePhoneNumber(UserSettingsStore.userSettingsInfo.MY_CALLER_ID) else null
                    val countryCode: String
                    val nationalNumber: String
                    if (validNumber != null) {
                        countryCode = validNumber.countryCode.toString()
                        nationalNumber = validNumber.nationalNumber.toString()
                    } else {
                        countryCode = ""
                        nationalNumber = ""
                    }
                    PingMeApplication.mApp.getSdkConfig()?.let {
                        // A null result throws here, and the error consumer only logs it. Without
                        // a config, callerId stays blank and the button is shown disabled.
                        callerId = it.formatCallInfo(countryCode, nationalNumber, telCode, phone, false)!!
                    }
                    Unit
                }
                else -> {
                    PingMeApplication.mApp.getSdkConfig()?.let {
                        callerId = ""
                        it.release()
                    }
                    Unit
                }
            }
            // The emitted value is true only when formatting produced a non-blank callerId.
            !FormatUtils.isBlank(callerId)
        }, Consumer {
            view()?.showButtonEnabled(it)
        }, Consumer {
            com.blankj.utilcode.util.LogUtils.w(it)
        })
    }

    /**
     * Wraps a Runnable so TaskExecutor can schedule it. Its result is always null.
     */
    private class TickFuture(runnable: Runnable) : FutureTask<Unit>(runnable, null)

    /**
     * Runs on the UI thread, so view updates and the timer start happen there even though the
     * broadcast arrives elsewhere.
     */
    private fun onCallStateChanged(callState: Int) {
        activity.runOnUiThread {
            view()?.showCount(callState)
            // State 5 starts the call timer once; states 0 and 6 leave the screen
            if (callState == 5) {
                synchronized(lock) {
                    // Only the first state 5 starts the ticker. Later ones see a non-negative
                    // value and do nothing.
                    if (getElapsedMillis() < 0L) {
                        setElapsedMillis(0L)
                        startCallTicker()
                    }
                }
            } else if (callState == 0 || callState == 6) {
                view()?.goBack()
            }
        }
    }

    /**
     * Schedules one tick after 1000 ms, and each tick schedules the next one. Each tick shows the
     * current value and then adds 1000, so the first tick shows 0 and the third shows 2000.
     * Scheduling stops at the first tick that finds the view detached.
     */
    private fun startCallTicker() {
        TaskExecutor.instance.submitDelayed(TickFuture(tick@{
            if (!isViewAttached()) {
                return@tick
            }
            activity.runOnUiThread { view()?.showText(FormatUtils.formatTimeHms(elapsedMillis)) }
            elapsedMillis += 1000
            startCallTicker()
        }), 1000)
    }

    /**
     * Errors from the incoming-call dialog stream are only logged, and the current call is not
     * affected.
     */
    private fun logNewCallError(it: Throwable?) {
        Logger.error(it)
    }

}
