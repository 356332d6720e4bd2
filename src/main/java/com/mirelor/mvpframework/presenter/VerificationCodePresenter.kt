/*
 * Presenter for a verification screen. It requests a verification through PhoneVerifyApi and
 * passes the result or error to the attached VerifyRequestView. It also runs a once-a-second
 * countdown from 30 to 0, and reports a status code built from the logged-in user's email and
 * phone. Only the countdown started with flag 3 is stored in disposable, so only that one can be
 * cancelled or replaced.
 */
package com.mirelor.mvpframework.presenter

import app.api.PhoneVerifyApi
import app.view.VerifyRequestView
import com.mirelor.base.BaseActivity
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AppUtils
import com.mirelor.utils.FormatUtils as StringUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import logging.Logger
import recyclerbase.BasePresenter
import app.rx.SchedulerProvider
import java.util.concurrent.TimeUnit

open class VerificationCodePresenter(activity: BaseActivity, val isFromSettings: Boolean) :
    BasePresenter<VerifyRequestView>(activity) {
    private val model = PhoneVerifyApi()
    private var disposable: Disposable? = null

    var countdown = 10

    /**
     * Loading is hidden before the request; on success the view gets both the returned value and
     * the param that was sent.
     */
    open fun requestVerificationCode(param: String, emailStatus: Int) {
        if (!isViewAttached) return
        view?.hideLoading()
        activity.subscribeWithRetain("getVerificationCode2", model.requestEmailVerify(param),
            { vo ->
                view?.showLoading3()
                view?.showVerificationRequest(vo, param)
            },
            { err ->
                view?.showLoading3()
                view?.onError(err)
            }, true)
    }

    open fun cancelCountdown(flag: Int) {
        if (flag == 3) {
            if (disposable != null && !disposable!!.isDisposed)
                disposable?.dispose()
        }
    }

    open fun startCountdown(flag: Int) {
        // interval emits ticks 0, 1, …, 30 starting at once, take(31) ends the stream there, and
        // map shows 30 minus the tick: tick 0 shows 30 and tick 30 shows 0. Subscribing first
        // cancels any running flag-3 countdown.
        val disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(31)
            .doOnSubscribe { cancelCountdown(flag) }
            .map { 30 - it }
            .observeOn(SchedulerProvider.mainThread())
            .subscribe(
                { countdown ->
                    if (AppUtils.isActivityAlive(activity)) view?.showCountdown(flag, countdown)
                },
                { t -> Logger.e(t) }
            )
        if (flag == 3) {
            this.disposable = disposable
        }
    }

    open fun loadCurrentStatus() {
        if (!isViewAttached) return
        activity.subscribeKeyed("getCurrentStatus", Observable.create<Int> { e ->
            val userInfo = PingMeApplication.instance.userSessionManager
            if (!userInfo.isLoggedIn) {
                e.onNext(0)
                e.onComplete()
            }
            userInfo.queryUser().run {
                // The view gets 10 when email and phone are both blank, 101 when only email is
                // blank and 100 when only phone is blank; when both are set, the stream completes
                // without a value.
                when {
                    StringUtils.isBlank(email) && StringUtils.isBlank(phone) -> e.onNext(10)
                    StringUtils.isBlank(email) && !StringUtils.isBlank(phone) -> e.onNext(101)
                    !StringUtils.isBlank(email) && StringUtils.isBlank(phone) -> e.onNext(100)
                }
            }
            e.onComplete()
        },
            { status -> view?.showAttempt(status) },
            { err -> view?.onError(err) })
    }

    companion object
}
