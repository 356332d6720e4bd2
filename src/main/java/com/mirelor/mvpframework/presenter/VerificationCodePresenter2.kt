/*
 * Runs the phone-verification flow for PreVerifyView: it reports an account status code, loads
 * country info, sends a pre-verify request and then the verification-code request, and drives two
 * independent countdowns. countryInfo links the steps, because loadCountryInfo must succeed before
 * requestVerificationCode does anything. testMode replaces the status with a fixed value and adds
 * a check that the number is not the user's own. Requests go through the activity's subscriptions,
 * while the countdowns are plain Rx intervals held in two disposables.
 */
package com.mirelor.mvpframework.presenter

import app.api.PhoneVerifyApi
import app.view.PreVerifyView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryInfo
import com.mirelor.been.PreRequestToVerifyVO
import com.mirelor.been.RequestToVerifyVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AppUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import app.exception.ApiException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import logging.Logger
import recyclerbase.BasePresenter
import app.rx.SchedulerProvider
import java.util.concurrent.TimeUnit

open class VerificationCodePresenter2(
    activity: BaseActivity,
    private val testMode: Boolean
) : BasePresenter<PreVerifyView>(activity) {

    /**
     * Set only by onCountryInfoLoaded; buildVerifyRequest throws if it is read before
     * loadCountryInfo has succeeded. Until then getTelCode2 gives "" and requestVerificationCode
     * returns without a request.
     */
    lateinit var countryInfo: CountryInfo

    /**
     * Disposables of the countdowns for index 1 and index 2, which startCountdown fills and
     * cancelCountdown uses to stop a running countdown.
     */
    private var timerDisposable: Disposable? = null
    private var altTimerDisposable: Disposable? = null
    var countdown = 10
    private val repository = PhoneVerifyApi()

    open fun checkStatus() {
        if (!isViewAttached()) return

        getActivity().subscribeKeyed(
            "getCurrentStatus",
            Observable.create<Int> { emitStatus(it) },
            { onStatusLoaded(it) },
            { onStatusError(it) }
        )
    }

    // Emits a status code derived from which account fields are still blank.
    private fun emitStatus(emitter: ObservableEmitter<Int>) {
        if (testMode) {
            // Test mode skips the account checks and reports 1000 alone.
            emitter.onNext(1000)
        } else {
            PingMeApplication.getInstance().apply {
                if (!userSessionManager.isRegistered()) {
                    // An unregistered user gets 0. After onComplete the create emitter drops any
                    // later value, so the queryUser branch below emits nothing more.
                    emitter.onNext(0)
                    emitter.onComplete()
                }
                userSessionManager.queryUser().apply {
                    // Blank email and phone give 10, blank email alone 101, blank phone
                    // alone 100; with both present nothing is emitted and the stream only
                    // completes.
                    when {
                        FormatUtils.isBlank(getEmail()) && FormatUtils.isBlank(getPhone()) -> emitter.onNext(10)
                        FormatUtils.isBlank(getEmail()) && !FormatUtils.isBlank(getPhone()) -> emitter.onNext(101)
                        !FormatUtils.isBlank(getEmail()) && FormatUtils.isBlank(getPhone()) -> emitter.onNext(100)
                    }
                }
            }
        }
        // Ends the stream on every path; a second onComplete after the one above is ignored.
        emitter.onComplete()
    }

    private fun onStatusLoaded(status: Int) {
        getView()?.showAttempt(status)
    }

    private fun onStatusError(error: Throwable) {
        getView()?.onError(error)
    }

    open fun loadCountryInfo() {
        if (!isViewAttached()) {
            return
        }

        getActivity().subscribeKeyed(
            "getCountryInfo",
            repository.getCountryInfo(),
            { onCountryInfoLoaded(it) },
            { onCountryInfoError(it) }
        )
    }

    private fun onCountryInfoLoaded(vo: CountryInfo) {
        countryInfo = vo

        getView()?.showCountry(vo)
    }

    /**
     * The error is only logged, so countryInfo stays uninitialized and requestVerificationCode
     * keeps returning early.
     */
    private fun onCountryInfoError(error: Throwable) {
        logError(error)
    }

    fun getTelCode2(): String {
        return if (::countryInfo.isInitialized) countryInfo.telCode else ""
    }

    open fun preRequestToVerify(telCode: String) {

        if (!isViewAttached()) {
            return
        }

        getView()?.hideLoading()

        getActivity().subscribeKeyed(
            "preRequestToVerify",
            repository.requestPreVerify(telCode),
            { onPreRequestSuccess(it) },
            { onPreRequestError(it) }
        )
    }

    private fun onPreRequestSuccess(vo: PreRequestToVerifyVO) {

        getView()?.showLoading3()

        getView()?.showPreVerify(vo)
    }

    private fun onPreRequestError(error: Throwable) {
        getView()?.showLoading3()
        getView()?.onError(error)
    }

    open fun requestVerificationCode(param: String, degree: Int) {

        if (!isViewAttached() || !::countryInfo.isInitialized) {
            return
        }

        getView()?.hideLoading()

        // If getTelCode() gives "44" and param is "7700900", the full number is "447700900"; this
        // value is both checked and sent.
        val mTelNum = countryInfo.getTelCode() + param

        getActivity().subscribeWithRetain(
            "getVerificationCode1",
            Observable.create<Any> {
                // Throwing inside the create block turns into an error for the subscriber, so
                // onVerifyCodeError receives it and no request is made.
                guardPhone(mTelNum, it)
            }.flatMap {
                buildVerifyRequest(degree, mTelNum)
            },
            { onVerifyCodeSent(mTelNum, degree, it) },
            { onVerifyCodeError(it) },
            true
        )
    }

    private fun guardPhone(mTelNum: String, emitter: ObservableEmitter<Any>) {
        if (testMode) {
            PingMeApplication.getInstance().userSessionManager.queryUser().getPhone().let {
                // In test mode the request is refused when the number equals the phone already
                // stored for the user.
                if (it == mTelNum) {
                    throw ApiException(ResourceHelper.getString(R.string.verification_use_virtual), 0)
                } else {
                    emitter.onNext(Any())
                }
            }
        } else {
            emitter.onNext(Any())
        }
    }

    private fun buildVerifyRequest(degree: Int, mTelNum: String) =
        repository.requestVerify(countryInfo.shortName.uppercase(), degree, countryInfo.getTelCode(), mTelNum)

    private fun onVerifyCodeSent(telCode: String, degree: Int, vo: RequestToVerifyVO) {
        getView()?.showLoading3()

        getView()?.showVerifyRequest(vo, telCode, degree)
    }

    private fun onVerifyCodeError(error: Throwable) {
        getView()?.showLoading3()
        getView()?.onError(error)
    }

    open fun cancelCountdown(index: Int) {

        // Disposes only a live countdown of the given index; indexes other than 1 and 2 do
        // nothing.
        if (index == 1 && timerDisposable?.let { !it.isDisposed } == true) {
            timerDisposable?.dispose()
            return
        }

        if (index == 2 && altTimerDisposable?.let { !it.isDisposed } == true) {
            altTimerDisposable?.dispose()
        }
    }

    open fun startCountdown(index: Int) {
        // take(31) gives ticks 0 to 30, which are mapped to 30 down to 0, one per second, so the
        // view sees 31 values over 30 seconds with the first at once.
        val disposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
            .take(31)
            .doOnSubscribe {
                // This runs during subscribe, before the new disposable is stored below, so it
                // disposes the previous countdown of this index rather than the new one.
                cancelCountdown(index)
            }
            .map {
                toRemainingSeconds(it)
            }
            .observeOn(SchedulerProvider.mainThread())
            .subscribe({ onCountdownTick(index, it) }, { t -> logError(t) })

        // Only indexes 1 and 2 are kept; any other index still runs but cannot be cancelled later.
        when (index) {
            1 -> timerDisposable = disposable
            2 -> altTimerDisposable = disposable
        }
    }

    private fun toRemainingSeconds(it: Long): Long = (30 - it)

    /**
     * Ticks arrive on the main thread because of the observeOn above, and they are shown only
     * while the activity is alive.
     */
    private fun onCountdownTick(index: Int, time: Long) {
        if (AppUtils.isActivityAlive(getActivity())) {
            getView()?.showCountdown(index, time)
        }
    }

    private fun logError(t: Throwable) {
        Logger.e(t)
    }

    companion object {

    }
}
