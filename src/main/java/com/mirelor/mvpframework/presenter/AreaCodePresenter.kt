/*
 * Loads the area-code tree and the numbers for a chosen area code, each through the hosting
 * activity's keyed subscription, and passes results or errors to the AreaCodeView. Both loads
 * return at once when no view is attached, call hideLoading before the request, and call
 * showLoading3 once the request ends, whether it succeeds or fails.
 */
package com.mirelor.mvpframework.presenter

import app.api.NewNumberApi
import app.view.AreaCodeView
import com.mirelor.base.BaseActivity
import com.mirelor.been.AreaCodeTreeVO
import com.mirelor.been.NewNumberVO
import recyclerbase.BasePresenter

class AreaCodePresenter(activity: BaseActivity) : BasePresenter<AreaCodeView>(activity) {

    private val repository = NewNumberApi()

    fun loadAreaCodes() {

        if (!isViewAttached()) {
            return
        }

        getView()?.hideLoading()

        getActivity().subscribeKeyed(
            "getAreaCode",
            repository.getAreaCodeTree(),
            { onAreaCodeLoaded(it) },
            { onAreaCodeError(it) }
        )
    }

    fun loadMelteRexByAreaCode(telCode: String, code: String, type: String, areaCode: String) {

        if (!isViewAttached()) {
            return
        }

        getView()?.hideLoading()

        // All four arguments go straight to getNewNumbers in the same order.
        getActivity().subscribeKeyed(
            "getMelteRexByAreaCode",
            repository.getNewNumbers(telCode, code, type, areaCode),
            { onMelteRexLoaded(it) },
            { onMelteRexError(it) }
        )
    }

    private fun onAreaCodeLoaded(vo: AreaCodeTreeVO) {
        getView()?.showLoading3()
        getView()?.showAreaCodes(vo)
    }

    private fun onAreaCodeError(error: Throwable) {
        getView()?.showLoading3()
        getView()?.onError(error)
    }

    /**
     * Unlike the other handlers, this one shows the numbers before it calls showLoading3.
     */
    private fun onMelteRexLoaded(vo: NewNumberVO) {
        getView()?.showNewNumber(vo)
        getView()?.showLoading3()
    }

    private fun onMelteRexError(error: Throwable) {
        getView()?.showLoading3()
        getView()?.onError(error)
    }
}
