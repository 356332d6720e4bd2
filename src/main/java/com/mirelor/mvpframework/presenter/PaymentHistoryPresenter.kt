/*
 * Loads one page of payment history for a date through the inherited repository and hands it to
 * the view.
 */
package com.mirelor.mvpframework.presenter

import com.mirelor.base.BaseActivity
import com.mirelor.been.PaymentListVO
import io.reactivex.functions.Consumer

/**支付记录*/
class PaymentHistoryPresenter(activity: BaseActivity) : HistoryBasePresenter(activity) {

    /**
     * On success, showLoading3 runs only when checkPayments accepts the page. On error it always
     * runs, before onError.
     */
    override fun loadData(date: String, page: Int) {
        if (!isViewAttached) return
        activity!!.subscribeKeyed("getData", repository.getPaymentList(date, page),
                object : Consumer<PaymentListVO> {
                    override fun accept(paymentPage: PaymentListVO) {
                        if (view != null) if (view!!.checkPayments(paymentPage)) view!!.showLoading3()
                    }

                }, Consumer<Throwable> { throwable: Throwable ->
            if (view != null) {
                view!!.showLoading3()
                view!!.onError(throwable)
            }
        })
    }


}
