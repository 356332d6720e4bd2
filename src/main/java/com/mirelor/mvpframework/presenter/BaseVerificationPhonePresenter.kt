package com.mirelor.mvpframework.presenter

import app.api.SubscribeHistoryApi
import app.view.PhoneVerificationView
import com.mirelor.base.BaseActivity
import recyclerbase.BasePresenter

/** Base of the verification-number history: one month's page of numbers through the history API. */
abstract class BaseVerificationPhonePresenter(activity: BaseActivity) : BasePresenter<PhoneVerificationView>(activity) {
    protected val model = SubscribeHistoryApi()

    abstract fun loadHistory(ym: String, nextPage: String)
}
