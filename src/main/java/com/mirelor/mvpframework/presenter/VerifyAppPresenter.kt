/*
 * Both calls return at once when no view is attached. Otherwise they show loading and then request
 * through subscribeKeyed. Loading is hidden on success and on error before the result or the error
 * reaches the view.
 */
package com.mirelor.mvpframework.presenter

import app.api.AppVerifyApi
import app.view.SmsCodeView
import com.mirelor.base.BaseActivity
import recyclerbase.BasePresenter

/**
 * The apps a verification-code number can be had for, and the numbers offered for the app picked.
 */
class VerifyAppPresenter(activity: BaseActivity) : BasePresenter<SmsCodeView>(activity) {
    private val api = AppVerifyApi()

    fun refresh() {
        if (!isViewAttached) return
        view?.showLoading()
        activity.subscribeKeyed("getAppList", api.getAppList(), {
            view?.hideLoading()
            view?.showAppList(it)
        }, { view?.hideLoading(); view?.onError(it) })
    }

    fun onAppSelected(code: String, app: String) {
        if (!isViewAttached) return
        view?.showLoading()
        // code and app are passed unchanged to getVerificationSmsCode. The numbers offered come
        // back through showSmsCode.
        activity.subscribeKeyed("getVerificationSmsCode", api.getVerificationSmsCode(code, app), {
            view?.hideLoading()
            view?.showSmsCode(it)
        }, { view?.hideLoading(); view?.onError(it) })
    }
}
