/*
 * Drives a screen that waits for SMS messages on a verification number. loadSmsList polls the
 * server until markCompleted or a 15-minute timeout, and onSmsPushReceived merges pushed messages
 * into the same smsList. lockVerificationPhone stops the polling, locks a number and overwrites
 * app and number with the returned values, so later requests use the new number. isWaiting is
 * shared across calls and is cleared once any SMS is shown or sent; the view's lock state follows
 * it.
 */
package com.mirelor.mvpframework.presenter

import app.account.RetryWithDelay
import app.api.SmsVerifyApi
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.view.LockView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.LockNumber
import com.mirelor.been.SmsInfo
import com.mirelor.been.VerifySmsListVO
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.RechargeActivity
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import io.reactivex.Observable
import app.exception.ApiException
import recyclerbase.BasePresenter

class VerificationSmsPresenter(
    activity: BaseActivity,
    private var code: String,
    private var app: String,
    private var number: String,
    private var type: Int
) :
    BasePresenter<LockView>(activity) {
    private val model = SmsVerifyApi()
    private var isCompleted = false
    private var startTime = 0L
    /**
     * Starts as waiting when number holds anything but digits, such as the placeholder set by
     * resetNumber.
     */
    private var isWaiting = !StringUtils.isDigitsOnly(number)
    /**
     * 1000 * 60 * 15 = 900000 ms, which is 15 minutes measured from startTime.
     */
    private val timeout = 1000 * 60 * 15
    private var smsList: VerifySmsListVO = VerifySmsListVO()

    fun onSmsPushReceived(msg: MessageVO) {
        if (!isViewAttached) return
        activity.subscribeKeyed(
            "onGetSmsPushSuccess",
            Observable.create<Boolean> { emitter ->
                for (info in smsList.smsList) {
                    if (info.smsId == msg.id) {
                        emitter.onNext(true)
                        emitter.onComplete()
                        break
                    }
                }
                emitter.onNext(false)
            }
                .map {
                    if (!it) {
                        val sms = SmsInfo()
                        sms.smsId = msg.id
                        sms.date = StringUtils.formatDateTime(msg.timeStamp.toLong())
                        sms.text = msg.content
                        // Index 0 puts the pushed message at the top of the list.
                        smsList.smsList.add(0, sms)
                    }
                    smsList
                }
                .doOnNext {
                    PingMeApplication.instance.messageDaoManager.setMessageStatus(
                        msg.id,
                        18
                    )
                },
            { result ->
                isWaiting = false
                view?.showSmsList(result)
            },
            { err -> view?.onError(err) }
        )
    }

    fun loadSmsList() {
        if (!isViewAttached) return
        startTime = System.currentTimeMillis()
        activity.subscribeInBackground(
            "onGetVerificationCodeSmsList",
            model.getVerifySmsList(app, number).doAfterNext {
                if (!isCompleted) {
                    throw Throwable("retry getVerificationCodeSmsList")
                }
            }.retryWhen(RetryWithDelay(Int.MAX_VALUE, 5000L)),
            { result ->
                if (System.currentTimeMillis() - startTime > timeout) {
                    LogUtils.t("stop GetVerificationCodeSmsList")
                    activity.cancelSubscription("onGetVerificationCodeSmsList")
                }
                LogUtils.w(result)
                smsList = result
                // An empty list leaves isWaiting as it was, so the view stays locked while nothing
                // has arrived.
                if (smsList.smsList.isNotEmpty()) {
                    isWaiting = false
                    view?.showSmsList(smsList)
                }
                view?.setLocked(isWaiting)
            },
            { err ->
                LogUtils.k(err)
                view?.onError(err)
            }
        )
    }

    fun loadSmsListOnce() {
        if (!isViewAttached) return
        // If loadSmsList has never run, startTime is 0, so the elapsed time is always past the
        // timeout and nothing is fetched.
        if (System.currentTimeMillis() - startTime > timeout) return
        activity.subscribeKeyed(
            "getVerificationCodeSmsListOneTime",
            model.getVerifySmsList(app, number),
            { result ->
                smsList = result
                if (smsList.smsList.isNotEmpty()) {
                    isWaiting = false
                    view?.showSmsList(smsList)
                }
                view?.setLocked(isWaiting)
            },
            { err ->
                view?.onError(err)
            })
    }

    /**
     * The placeholder is not digits-only, and the list is cleared before a new lock request
     * replaces app and number.
     */
    fun resetNumber() {
        number = "Get a New Number"
        isWaiting = true
        smsList = VerifySmsListVO()
        view?.showSmsList(smsList)
        lockVerificationPhone(true)
    }

    fun lockVerificationPhone(isLocked: Boolean) {
        if (!isViewAttached) return
        view?.hideLoading()
        // Polling is cancelled first so the old number stops being queried while the lock request
        // runs.
        activity.cancelSubscription("onGetVerificationCodeSmsList")
        activity.subscribeKeyed(
            "lockVerificationCodePhone",
            Observable.create<LockNumber> { emitter ->
                emitter.onNext(PingMeApplication.instance.cacheDaoManager.currentLockNumber)
            }
                .flatMap { lockNumber ->
                    LogUtils.t(app, number, code, lockNumber.phone, lockNumber.app, isLocked)
                    model.lockVerification(
                        app,
                        number,
                        code,
                        lockNumber.phone,
                        lockNumber.app,
                        isLocked,
                        type
                    )
                }
                .doOnNext {
                    LogUtils.w(it)
                    val bean = LockNumber()
                    bean.app = it.number.app
                    bean.phone = it.number.phone
                    PingMeApplication.instance.cacheDaoManager.saveLockNumber(bean)
                    app = it.number.app
                    number = it.number.phone
                },
            { result ->
                view?.showLoading3()
                view?.showLockVerification(result)
            },
            { err ->
                view?.showLoading3()
                // Only return code 300002 shows a dialog, whose two buttons both leave the screen
                // afterwards; every other error leaves the screen at once.
                if (err is ApiException && err.returnCode == 300002) {
                    AlertDialogBuilder(activity)
                        .setLayout(R.layout.dialog_alert_common_style)
                        .setTitle(ResourceHelper.getString(R.string.send_failed))
                        .setMessage(err.message)
                        .setPositiveButton(R.string.add_email_dialog_not_now) { dlg, _ ->
                            dlg.dismiss()
                            activity.onBackPressed()
                        }
                        .setNegativeButton(R.string.try_again) { dlg, _ ->
                            dlg.dismiss()
                            // 跳转到RechargeActivity
                            RechargeActivity.launcher.start(
                                activity,
                                ResourceHelper.getString(R.string.add_email_dialog_not_now)
                            )
                            activity.onBackPressed()
                        }
                        .create().show()
                } else {
                    activity.onBackPressed()
                }
            },
            300002
        )
    }

    /**
     * Polling is cancelled before the flag is set; if loadSmsList runs again, doAfterNext no
     * longer throws and the stream ends after one result.
     */
    fun markCompleted() {
        activity.cancelSubscription("onGetVerificationCodeSmsList")
        isCompleted = true
    }

    /**
     * The app parameter shadows the field, so the given value is sent instead of the locked one.
     */
    fun sendCodeSms(from: String, to: String, text: String, app: String) {
        activity.subscribeKeyed(
            "sendCodeSms",
            model.sendSms(from, to, text, app),
            { result ->
                isWaiting = false
                view?.showLoading3()
                view?.showLoadingState(true)
            },
            { err ->
                view?.showLoadingState(false)
                view?.showLoading3()
                view?.onError(err)
            }
        )
    }

    /**
     * app and number here are parameters that shadow the fields, so the stored values are neither
     * used nor changed.
     */
    fun subscribeVerificationPhone(app: String, number: String) {
        if (!isViewAttached) return
        view?.hideLoading()
        activity.subscribeKeyed("subVerificationCodePhone",
            model.getVerification(app, number),
            { result ->
                view?.showEmptyList()
                view?.showLoading3()
            },
            { err ->
                view?.showLoading3()
                view?.onError(err)
            })
    }

    fun isWaiting() = isWaiting
}
