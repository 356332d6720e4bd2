/*
 * Drives the splash screen by running a short timer and, alongside it, loading system info and
 * making sure a device account exists. When both have ended, it opens MainActivity and finishes
 * the splash activity. The flags timerFinished and systemInfoReady meet in navigateToMainIfReady,
 * which navigates only when both are true, so whichever side ends last triggers it.
 * checkPermissions is separate and tells the view either to show a rationale or to request the
 * permission list.
 */
package com.mirelor.mvpframework.presenter

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import app.api.SystemInfoApi
import app.dao.manager.UserSystemInfoHolder
import app.account.ApiClient
import app.view.PermissionView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.mirelor.base.BaseActivity
import com.mirelor.been.UserSystemInfo
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.MainActivity
import com.mirelor.utils.FormatUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import app.permission.request.PermissionChecker
import recyclerbase.BasePresenter
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

class SplashPresenter(activity: BaseActivity) : BasePresenter<PermissionView>(activity) {

    private var timerFinished = false
    private var systemInfoReady = false
    private val repository = SystemInfoApi()

    //CountDown
    private val timerSeconds = 3L

    private var permissions: Array<String>

    init {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so it is added
        // only there; older versions ask for audio and phone state alone.
        permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf<String>(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_PHONE_STATE,
            )
        } else {
            arrayOf<String>(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            )
        }
    }

    @SuppressLint("CheckResult")
    fun startTimer() {
        // Emits 0, 1 and 2 (take of timerSeconds = 3), each shifted one second later, so ticks
        // come at about 1, 2 and 3 seconds. doFinally then marks the timer done, and it would also
        // do so on error or disposal.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .delay(1, TimeUnit.SECONDS)
            .take(timerSeconds)
            .doFinally { onTimerFinished() }
            .subscribe({ logTimerTick(it) }, { logError(it) })

        getActivity().subscribeKeyed(
            "initSystemInfo",
            repository.getSystemInfo(),
            { onSystemInfoLoaded(it) },
            { onSystemInfoError(it) }
        )
    }

    @Synchronized private fun onTimerFinished() {
        LogUtils.t("执行TIME次后最终到此")
        timerFinished = true
        navigateToMainIfReady()
    }

    private fun logTimerTick(aLong: Long) {
        LogUtils.t("Start timing : $aLong")
    }

    private fun logError(throwable: Throwable) {
        LogUtils.k(throwable)
    }

    private fun onSystemInfoLoaded(vo: UserSystemInfo) {
        createRoverAccount()
    }

    /**
     * A failed system-info load still goes on to account creation, so a failure here does not stop
     * systemInfoReady from being set later.
     */
    private fun onSystemInfoError(error: Throwable) {
        createRoverAccount()
        LogUtils.k(error)
    }

    fun checkPermissions() {
        if (PermissionChecker.hasPermissions(getActivity(), Manifest.permission.READ_CONTACTS)) {
            LogUtils.t("has Permission")
            getView()?.showPermissionRationale()
        } else {
            LogUtils.t("has no permissions and apply")
            getView()?.showPermissions(permissions)
        }
    }

    fun createRoverAccount() {
        // The create source emits the stored registration state once and never completes. The map
        // then makes sure a device id exists, and the flatMap creates an account only when the
        // user is not registered.
        getActivity().subscribeKeyed(
            "createRoverAccount",
            Observable.create<Boolean> {
                emitAccountStatus(it)
            }.map {
                ensureUniqueDeviceId(it)
            }.flatMap {
                createAccountIfNeeded(it)
            },
            { onRoverAccountCreated(it) },
            { onRoverAccountError(it) }
        )
    }

    private fun emitAccountStatus(emitter: ObservableEmitter<Boolean>) {
        LogUtils.t(TimeUtils.date2String(Date()))
        emitter.onNext(PingMeApplication.getInstance().userSessionManager.isRegistered())
    }

    @Synchronized private fun onRoverAccountCreated(data: String) {
        LogUtils.t(TimeUtils.date2String(Date()))
        systemInfoReady = true
        navigateToMainIfReady()
    }

    /**
     * Any error, including the one thrown for a user who is already registered, still marks system
     * info as ready, so navigation is not blocked.
     */
    @Synchronized private fun onRoverAccountError(error: Throwable) {
        LogUtils.k(error)
        LogUtils.t(TimeUtils.date2String(Date()))
        systemInfoReady = true
        navigateToMainIfReady()
    }

    private fun ensureUniqueDeviceId(registered: Boolean): Boolean {
        UserSystemInfoHolder.getUserSystemInfo().apply {
            // A device id is made only when the stored one is blank: a random UUID, an underscore,
            // then the client's device suffix, saved back at once, so later runs keep it.
            if (FormatUtils.isBlank(UNIQUE_DEVICE_ID)) {
                UNIQUE_DEVICE_ID = UUID.randomUUID().toString() + "_" + ApiClient.getDeviceSuffix()
                UserSystemInfoHolder.saveUserSystemInfo(this)
            }
        }
        return registered
    }

    private fun createAccountIfNeeded(registered: Boolean): ObservableSource<String> {
        LogUtils.t(TimeUtils.date2String(Date()))
        if (registered) {
            // error() throws IllegalStateException, which ends the stream with an error and
            // reaches onRoverAccountError instead of creating an account.
            error("user has registered, so return")
        }
        return repository.createAccount()
    }

    private fun navigateToMainIfReady() {
        LogUtils.t(timerFinished, systemInfoReady)
        if (timerFinished && systemInfoReady) {
            LogUtils.t("go to main")
            MainActivity.start(getActivity(), getActivity().intent.extras)
            getActivity().finish()
        }
    }
}
