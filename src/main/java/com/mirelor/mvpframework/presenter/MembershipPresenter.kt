/*
 * Fetches the membership plan list and submits a plan subscription through MembershipRepository,
 * reporting the results to MembershipView. Both calls skip the work when no view is attached, show
 * loading, and subscribe through the activity under their own key. Every callback hides loading
 * before it shows the result or the error. A subscription answers with a TipListVO, which goes to
 * showTips rather than to the plan display.
 */
package com.mirelor.mvpframework.presenter

import app.api.MembershipRepository
import app.view.MembershipView
import com.mirelor.base.BaseActivity
import com.mirelor.been.MembershipPlanVO
import com.mirelor.been.TipListVO
import recyclerbase.BasePresenter

/**
 * Loads membership plans and subscribes to membership.
 */
class MembershipPresenter(activity: BaseActivity) : BasePresenter<MembershipView>(activity) {

    private val membershipRepository = MembershipRepository()

    /**
     * Load available membership plans.
     */
    fun loadMembershipPlans() {
        if (!isViewAttached()) return
        getView()?.showLoading()
        getActivity().subscribeKeyed(
            "getMembershipPlanList",
            membershipRepository.getPlanList(),
            { onMembershipPlansLoaded(it) },
            { onMembershipPlansError(it) }
        )
    }

    /**
     * Subscribe to a membership plan.
     * @param productId the selected product ID
     */
    fun subscribeMembership(productId: Int) {
        // productId is passed straight to the repository, and no check against the loaded plans is
        // made here.
        if (!isViewAttached()) return
        getView()?.showLoading()
        getActivity().subscribeKeyed(
            "subMembership",
            membershipRepository.subscribe(productId),
            { onTipsLoaded(it) },
            { onTipsError(it) }
        )
    }

    private fun onMembershipPlansLoaded(vo: MembershipPlanVO) {
        getView()?.hideLoading()
        getView()?.showMembershipPlan(vo)
    }

    private fun onMembershipPlansError(e: Throwable) {
        getView()?.hideLoading()
        getView()?.onError(e)
    }

    private fun onTipsLoaded(vo: TipListVO) {
        getView()?.hideLoading()
        getView()?.showTips(vo)
    }

    private fun onTipsError(e: Throwable) {
        getView()?.hideLoading()
        getView()?.onError(e)
    }
}
