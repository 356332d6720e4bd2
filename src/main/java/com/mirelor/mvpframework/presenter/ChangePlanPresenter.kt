/*
 * Drives the plan screens. Each public method checks that a PlanView is attached, shows the
 * loading indicator and starts one keyed PlanApi request. Both the success and the error callback
 * hide the indicator before passing the result or the Throwable to the view. The only state is the
 * constructor values and planApi, and no method changes them. Callbacks reach the view through
 * null-safe calls, so a result that arrives after the view is gone does nothing.
 */
package com.mirelor.mvpframework.presenter

import app.api.PlanApi
import app.view.PlanView
import com.mirelor.base.BaseActivity
import com.mirelor.been.ChangePlanListVo
import com.mirelor.been.ChangePlanSucVO
import com.mirelor.been.PlanListVO
import com.mirelor.been.SubscribeVO
import recyclerbase.BasePresenter

/**
 * code, type, telCode and number are fixed for the presenter's lifetime. loadPlanList and
 * subscribeMelteRex send them, and the other calls take their values as arguments.
 */
class ChangePlanPresenter(
    activity: BaseActivity,
    private val code: String,
    private val type: String,
    private val telCode: String,
    private val number: String
) : BasePresenter<PlanView>(activity) {

    private val planApi = PlanApi()

    fun loadPlanList() {
        // Returning before showLoading means the indicator is not shown for a request that was
        // never started.
        if (!isViewAttached) return
        view?.showLoading()
        activity.subscribeKeyed(
            "getPlanList",
            planApi.getPlanListByCode(code, type),
            ::onPlanListLoaded,
            ::onPlanListError
        )
    }

    fun loadManagePlanList(briveTo: String) {
        if (!isViewAttached) return
        view?.showLoading()
        activity.subscribeKeyed(
            "getManagePlanList",
            planApi.getPlanList(briveTo),
            ::onManagePlanListLoaded,
            ::onManagePlanListError
        )
    }

    /**
     * The type parameter shadows the constructor's type field, so this request sends the argument
     * and not the value fixed at construction.
     */
    fun changePlan(briveTo: String, planId: String, type: String) {
        if (!isViewAttached) return
        view?.showLoading()
        activity.subscribeKeyed(
            "changePlan",
            planApi.changePlan(briveTo, planId, type),
            ::onChangePlanSucceeded,
            ::onChangePlanError
        )
    }

    /**
     * This is the only request that sends telCode and number, together with code, type and the
     * chosen planId.
     */
    fun subscribeMelteRex(planId: String) {
        if (!isViewAttached) return
        view?.showLoading()
        activity.subscribeKeyed(
            "subMelteRex",
            planApi.subscribePlan(code, type, telCode, number, planId),
            ::onSubscribed,
            ::onSubscribeError
        )
    }

    fun preChangePlan(briveTo: String, planId: String) {
        if (!isViewAttached) return
        view?.showLoading()
        activity.subscribeKeyed(
            "preChangePlan",
            planApi.getChangePlanList(briveTo, planId),
            ::onPreChangePlanLoaded,
            ::onPreChangePlanError
        )
    }

    private fun onPlanListLoaded(vo: PlanListVO) {
        // Because hideLoading runs first, the indicator is already cleared even if showing the
        // list throws.
        view?.hideLoading()
        view?.showPlanList(vo)
    }

    /**
     * Errors here go to the view's onError, while CountryPresenter only logs its errors.
     */
    private fun onPlanListError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    private fun onManagePlanListLoaded(vo: PlanListVO) {
        view?.hideLoading()
        view?.showManagePlanList(vo)
    }

    private fun onManagePlanListError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    private fun onChangePlanSucceeded(vo: ChangePlanSucVO) {
        view?.hideLoading()
        view?.showChangePlanSuccess(vo)
    }

    private fun onChangePlanError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    private fun onSubscribed(vo: SubscribeVO) {
        view?.hideLoading()
        view?.showSubscribeResult(vo)
    }

    private fun onSubscribeError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }

    private fun onPreChangePlanLoaded(vo: ChangePlanListVo) {
        view?.hideLoading()
        view?.showPreChangePlan(vo)
    }

    private fun onPreChangePlanError(e: Throwable) {
        view?.hideLoading()
        view?.onError(e)
    }
}
