/*
 * Drives a verification screen. Each public method subscribes an observable through the activity
 * under a string key and routes results or errors to the RegisterView, and most of them first
 * check that the view is attached and show loading. The stored CountryInfo is filled by
 * loadCountryInfo and read by countryTelCode and by the phone path of sendVerificationCode, so
 * loadCountryInfo must have succeeded before either is used. Three timer slots hold countdown
 * disposables, and startCountdown cancels the earlier timer with the same id before it starts
 * ticking. Errors from sending a code go through one handler that branches on ServerException
 * return codes.
 */
package com.mirelor.mvpframework.presenter

import com.blankj.utilcode.util.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.been.ConfigVO
import com.mirelor.been.CountryInfo
import com.mirelor.been.PreRequestToVerifyVO
import com.mirelor.been.RequestToVerifyVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AppUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import logging.Logger
import app.view.RegisterView
import app.api.PhoneVerifyApi
import recyclerbase.BasePresenter
import app.rx.SchedulerProvider
import app.exception.ApiException
import app.exception.ServerException
import java.util.concurrent.TimeUnit

class PhoneVerificationPresenter(activity: BaseActivity, private val debugMode: Boolean) :
    BasePresenter<RegisterView>(activity) {
    /**
     * Disposables for countdown ids 1, 2 and 3. Any other id is neither stored nor cancelled.
     */
    private var firstTimer: Disposable? = null
    private var secondTimer: Disposable? = null
    private var thirdTimer: Disposable? = null

    private val api: PhoneVerifyApi = PhoneVerifyApi()

    var countdown: Int = 10

    /**
     * Set only by loadCountryInfo and null until its first success. countryTelCode and the phone
     * path of sendVerificationCode dereference it with !! and throw if it is still null.
     */
    private var countryInfo: CountryInfo? = null

    val countryTelCode: String
        get() = countryInfo!!.telCode

    /**
     * 开始倒计时
     *
     * @param timerId 不同倒计时id
     */
    fun startCountdown(timerId: Int) {
        // Emits 31 ticks one second apart, starting at once, mapped to 30 down to 0: tick 0 shows
        // 30 and tick 30 shows 0, then the stream completes. doOnSubscribe cancels any earlier
        // timer for this id first, so restarting the same id never leaves two countdowns running.
        val disposable: Disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(31)
            .doOnSubscribe { disposable: Disposable? ->
                cancelTimer(
                    timerId
                )
            }
            .map { aLong: Long -> 30 - aLong }
            .observeOn(SchedulerProvider.mainThread())
            .subscribe(
                { s: Long ->
                    if (AppUtils.isAlive(activity)) {
                        // Ticks arrive on the main thread and are dropped once the activity is no
                        // longer alive.
                        view?.showCountdown(timerId, s)
                    }
                }) { throwable: Throwable? ->
                Logger.e(
                    throwable
                )
            }
        // The new disposable replaces the stored one, which doOnSubscribe has already disposed.
        when (timerId) {
            1 -> firstTimer = disposable
            2 -> secondTimer = disposable
            3 -> thirdTimer = disposable
        }
    }

    /**
     * 加载当前用户的状态
     */
    fun loadCurrentStatus() {
        if (!isViewAttached()) return

        // In debug mode the code is 1000. Otherwise it comes from the queried user: 10 when email
        // and phone are both blank, 101 when only phone is set, and 100 when only email is set.
        activity.subscribeKeyed(
            "getCurrentStatus",
            Observable.create { emitter: ObservableEmitter<Int> ->
                if (debugMode) {
                    emitter.onNext(1000)
                } else {
                    if (!PingMeApplication.instance.userSessionManager.isLoggedIn) {
                        emitter.onNext(0)
                        emitter.onComplete()
                    }

                    val userInfo = PingMeApplication.instance.userSessionManager.queryUser()
                    // When email and phone are both filled, no branch emits, so showStatus is not
                    // called.
                    if (FormatUtils.isBlank(userInfo.email) && FormatUtils.isBlank(userInfo.phone)) {
                        emitter.onNext(10)
                    } else if (FormatUtils.isBlank(userInfo.email) && !FormatUtils.isBlank(userInfo.phone)) {
                        emitter.onNext(101)
                    } else if (!FormatUtils.isBlank(userInfo.email) && FormatUtils.isBlank(userInfo.phone)) {
                        emitter.onNext(100)
                    }
                }
                emitter.onComplete()
            },
            { status: Int -> view?.showStatus(status) },
            { throwable: Throwable -> view?.onError(throwable) })
    }

    /**
     * 加载配置
     */
    fun loadConfig() {
        if (!isViewAttached()) return
        view?.showLoading()

        // Only the error path calls hideLoading here; the success path just calls showConfig.
        activity.subscribeKeyed("getConfig",
            api.getConfig(),
            { configVO: ConfigVO -> view?.showConfig(configVO) },
            { throwable: Throwable -> view?.hideLoading();view?.onError(throwable) })
    }

    /**
     * 加载国家信息
     *
     */
    fun loadCountryInfo() {
        if (!isViewAttached()) return
        view?.showLoading()

        activity.subscribeKeyed(
            "getCountryInfo",
            api.getCountryInfo(),
            { countryInfo: CountryInfo ->
                view?.hideLoading()

                // The country is stored and shown only when none is stored yet or when the tel
                // code has changed, so a repeat result with the same tel code does not re-render.
                // Errors are only logged and not shown.
                if (this.countryInfo == null) {
                    this.countryInfo = countryInfo
                    view?.showCountry(countryInfo)
                } else if (this.countryInfo!!.telCode != countryInfo.telCode) {
                    this.countryInfo = countryInfo
                    view?.showCountry(countryInfo)
                }
            },
            { throwable: Throwable? -> Logger.e(throwable) })
    }

    /**
     * 请求验证
     *
     */
    fun preRequestToVerify(telCode: String) {
        if (!isViewAttached()) return
        view?.showLoading()
        activity.subscribeKeyed(
            "preRequestToVerify",
            api.requestPreVerify(telCode),
            { preUserVerifyVO: PreRequestToVerifyVO ->
                view?.hideLoading()
                view?.showPreVerify(
                    preUserVerifyVO
                )
            },
            { throwable: Throwable -> view?.hideLoading();view?.onError(throwable) })
    }

    /**
     * 发送验证码
     *
     * @param param 手机号或邮箱
     * @param verifyType  哪种验证
     */
    fun sendVerificationCode(param: String, verifyType: Int) {
        if (!isViewAttached()) return
        view?.showLoading()

        // verifyType below 3 takes the phone path, and 3 or above takes the email path.
        if (verifyType < 3) {
            // 发送手机验证码
            val phone = countryInfo!!.getTelCode() + param
            // The trailing true and 100020 are passed to subscribeWithRetain. 100020 is also the
            // return code that handleVerifyError handles specially.
            activity.subscribeWithRetain(
                "getVerificationCode1",
                Observable.create { emitter: ObservableEmitter<Any?> ->
                    if (debugMode) {
                        val user = PingMeApplication.instance.userSessionManager.queryUser()
                        // In debug mode, sending to the number already on the stored user throws
                        // ApiException inside create, so the error handler runs and the API is
                        // never called.
                        if (user.phone == phone) {
                            throw ApiException(ResourceHelper.getString(2131690082), 0)
                        } else {
                            emitter.onNext(Any())
                        }
                    } else {
                        emitter.onNext(Any())
                    }
                }
                    .flatMap {
                        // The API is called only after the debug check emits, with the uppercased
                        // short name, the verifyType, the tel code and the full number.
                        api.requestVerify(
                            countryInfo!!.shortName.uppercase(),
                            verifyType,
                            countryInfo!!.getTelCode(),
                            phone
                        )
                    },
                { requestVerifyInfo: RequestToVerifyVO ->
                    view?.hideLoading()
                    view?.showVerificationSent(
                        requestVerifyInfo,
                        phone,
                        verifyType
                    )
                },
                { throwable: Throwable ->
                    handleVerifyError(throwable)
                },
                true,
                100020
            )
        } else {
            // 发送邮箱验证码
            activity.subscribeWithRetain("getVerificationCode2",
                api.requestEmailVerify(param),
                { requestVerifyInfo: RequestToVerifyVO ->
                    view?.hideLoading()
                    // The email path passes param through unchanged, with no country prefix.
                    view?.showEmailVerificationSent(requestVerifyInfo, param)
                },
                { throwable: Throwable -> handleVerifyError(throwable) },
                true, 100020
            )
        }
    }

    /**
     * For return code 100020, the exception's result goes to showRequestError only when it is a
     * RequestToVerifyVO. Code 300004 goes to showServerError, and other ServerException codes get
     * no view callback. Non-server errors hide loading and go to onError.
     */
    private fun handleVerifyError(throwable: Throwable) {
        LogUtils.w(throwable)

        if (throwable is ServerException) {
            if (throwable.returnCode == 100020) {
                val requestToVerifyVO = throwable.result
                if (requestToVerifyVO is RequestToVerifyVO) {
                    view?.showRequestError(requestToVerifyVO, throwable.message!!)
                }
            } else if (throwable.returnCode == 300004) {
                view?.showServerError(throwable)
            }
        } else {
            view?.hideLoading()

            view?.onError(throwable)
        }
    }

    /**
     * Disposes only the stored timer that matches timerId, and only when it exists and is not yet
     * disposed.
     */
    fun cancelTimer(timerId: Int) {
        if (timerId == 1 && firstTimer != null && !firstTimer!!.isDisposed) {
            firstTimer!!.dispose()
        }
        if (timerId == 2 && secondTimer != null && !secondTimer!!.isDisposed) {
            secondTimer!!.dispose()
        }
        if (timerId == 3 && thirdTimer != null && !thirdTimer!!.isDisposed) {
            thirdTimer!!.dispose()
        }
    }
}
