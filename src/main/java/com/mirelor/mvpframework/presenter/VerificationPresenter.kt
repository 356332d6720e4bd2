/*
 * Checks verification codes sent to a phone or an email and, in two methods, binds the verified
 * email or phone, reporting each outcome to a DoneView. Each public method returns when no view is
 * attached, shows loading, and runs a VerifyBindRepo observable through
 * activity.subscribeWithRetain under its own key. For the plain phone and email checks, the
 * Boolean result is sent again through a second keyed subscription, whose handlers hide loading
 * and pass the flag to showSubmitEnabled. The two bind methods pass their flag straight to the
 * view.
 */
package com.mirelor.mvpframework.presenter

import app.api.VerifyBindRepo
import app.view.DoneView
import com.mirelor.base.BaseActivity
import io.reactivex.Observable as b0_2
import recyclerbase.BasePresenter

class VerificationPresenter(activity: BaseActivity) : BasePresenter<DoneView>(activity) {
    private val requests = VerifyBindRepo()


    /**
     * 校验手机验证码
     * @param verifyid 验证ID
     * @param activationcode 验证码
     * @param phone 手机号
     */
    fun validateCodeByPhone(verifyid: String, activationcode: String, phone: String, isDefaultPwd: Boolean) {
        if (!isViewAttached) return
        view?.showLoading()
        activity.subscribeWithRetain(
                "validaCode",
                requests.verifyPhoneAndRoute(
                        verifyid, activationcode, phone, isDefaultPwd
                ), this::onPhoneAccountChecked, this::onPhoneAccountCheckError, true
        )
    }

    private fun onPhoneAccountChecked(isChecked: Boolean) {
        // The flag is wrapped in Observable.just and subscribed again under "AccountByPhone", so
        // the view is updated through subscribeKeyed's delivery rather than directly.
        subscribeAccountCheck("AccountByPhone", b0_2.just<Boolean>(isChecked))
    }

    private fun onEmailAccountChecked(isChecked: Boolean) {
        subscribeAccountCheck("AccountByEmail", b0_2.just<Boolean>(isChecked))
    }

    private fun onPhoneAccountCheckError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    /**
     * Phone and email checks share the same result and error handlers; only the key differs.
     */
    private fun subscribeAccountCheck(key: String, observable: b0_2<Boolean>) {
        activity.subscribeKeyed(key, observable, this::onAccountCheckResult, this::onAccountCheckError)
    }

    /**
     * Observable.just emits its single value once, so this runs once per check.
     */
    private fun onAccountCheckResult(isChecked: Boolean) {
        view?.hideLoading()
        view?.showSubmitEnabled(isChecked)
    }

    private fun onAccountCheckError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
        // Unlike the first-stage error handlers, this one also calls showDone.
        view?.showDone()
    }

    /**
     * 校验邮箱验证码
     * @param verifyid 验证ID
     * @param activationcode 验证码
     * @param email 邮箱
     */
    fun validateCodeByEmail(verifyid: String, activationcode: String, email: String, isDefaultPwd: Boolean) {
        if (!isViewAttached) return
        view?.showLoading()
        activity.subscribeWithRetain(
                "validaCodeByEmail", requests.verifyEmailAndRoute(
                verifyid, activationcode, email, isDefaultPwd
        ), this::onEmailAccountChecked, this::onEmailAccountCheckError, true
        )
    }

    /**
     * Mirrors the phone error handler: no second subscription is made on failure.
     */
    private fun onEmailAccountCheckError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    /**
     * 验证码检验后再进行 email绑定
     */
    fun validateCodeAndUpdateEmail(verifyid: String, activationcode: String, email: String) {
        if (!isViewAttached) return
        view?.showLoading()
        activity.subscribeWithRetain(
                "validaCodeAndUpdateEmail", requests.verifyAndBindEmail(
                verifyid, activationcode, email
        ), this::onValidateEmailUpdateSucceeded, this::onValidateEmailUpdateError, true
        )
    }

    /**
     * The flag goes straight to the view, skipping the second subscription that the plain checks
     * use.
     */
    private fun onValidateEmailUpdateSucceeded(isValidate: Boolean) {
        view?.hideLoading()
        view?.showSubmitEnabled(isValidate)
    }

    private fun onValidateEmailUpdateError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    /**
     * 验证码检验后再进行 电话绑定
     */
    fun validateCodeAndUpdatePhone(verifyid: String, activationcode: String, phone: String) {
        if (!isViewAttached) return
        view?.showLoading()
        activity.subscribeWithRetain(
                "validaCodeAndUpdatePhone", requests.verifyAndBindPhone(
                verifyid, activationcode, phone
        ), this::onValidateCodeUpdatePhoneSucceeded, this::onValidateCodeUpdatePhoneError, true
        )
    }

    private fun onValidateCodeUpdatePhoneSucceeded(isValidate: Boolean) {
        view?.hideLoading()
        view?.showSubmitEnabled(isValidate)
    }

    /**
     * A failed bind only hides loading and reports the error; showSubmitEnabled is not called.
     */
    private fun onValidateCodeUpdatePhoneError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }
}
