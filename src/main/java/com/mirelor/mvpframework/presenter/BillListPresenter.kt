/*
 * Loads one page of bills for a date through BillRepository and passes the result or the error to
 * the attached BillListView. The request starts only while a view is attached, and each callback
 * reaches the view through a null-safe call.
 */
package com.mirelor.mvpframework.presenter

import app.api.BillRepository
import core.BillListView
import com.mirelor.base.BaseActivity
import com.mirelor.been.BillListVO
import recyclerbase.BasePresenter

class BillListPresenter(activity: BaseActivity) : BasePresenter<BillListView>(activity) {

    private val billApi = BillRepository()

    /**
     * Both outcomes end the load with showLoading3, although this method does not show one.
     */
    fun loadBillList(date: String, nextPage: String) {
        if (!isViewAttached) return
        activity.subscribeKeyed(
            "getBillingData",
            billApi.getBillList(date, nextPage),
            ::onBillListLoaded,
            ::onBillListFailed
        )
    }

    private fun onBillListLoaded(vo: BillListVO) {
        view?.showBillList(vo)
        view?.showLoading3()
    }

    private fun onBillListFailed(e: Throwable) {
        view?.onError(e)
        view?.showLoading3()
    }
}
