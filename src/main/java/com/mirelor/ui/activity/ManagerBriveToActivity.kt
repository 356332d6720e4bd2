/*
 * Hosts a screen for MelteRex phone entries, handing layout, click binding, view setup, loading
 * state and list display to a VirtualNumberStrategy. The BriveToPresenter loads the data and
 * reports back through the BriveToView callbacks below. Adapter events fan out in two ways: a
 * selection goes to the strategy, while a call-number or verification toggle goes to the
 * presenter. The strategy is built in initBeforeContent and shares this activity's presenter and
 * adapter, so both sides work on the same list.
 */
package com.mirelor.ui.activity

import android.view.View
import strategy.VirtualNumberStrategy
import app.view.BriveToView
import app.briveto.manager.ManagerBriveToView
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.AppListVO
import com.mirelor.been.AreaCodeTreeVO
import com.mirelor.been.PlanListVO
import com.mirelor.been.VerificationVO
import com.mirelor.been.MelteRex
import com.mirelor.been.MelteRexListVO
import com.mirelor.mvpframework.presenter.BriveToPresenter
import com.mirelor.ui.adapter.SelectableMelteRexAdapter
import com.mirelor.ui.adapter.MelteRexAdapter
import logging.Logger

class ManagerBriveToActivity : BaseMvpActivity<BriveToPresenter?>(), BriveToView {
    /**
     * Built when the activity is constructed; the listener reads mStrategy only when an event
     * fires, which is after initBeforeContent has assigned it.
     */
    private val adapter = SelectableMelteRexAdapter(this, object : MelteRexAdapter.MelteRexListener {
        override fun onPhoneSelected(vo: MelteRex) {
            mStrategy.onPhoneSelected(vo)
        }

        override fun onCallNumber(telCode: String, phone: String) {
            presenter?.unsubscribe(telCode, phone)
        }

        override fun onVerificationChanged(verification: Boolean) {
            presenter?.toggleNotify(verification)
        }

        override fun onAddPhone() {
            super.onAddPhone()
        }

        override fun onAnonymousChanged(anonymous: Boolean) {

        }
    })
    /**
     * Assigned only in initBeforeContent; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mStrategy: VirtualNumberStrategy

    override fun createPresenter(): BriveToPresenter {
        return BriveToPresenter(this).apply {
            attachView(this@ManagerBriveToActivity)
        }
    }

    /**
     * The layout resource comes from the strategy, so this needs initBeforeContent to have run
     * first.
     */
    override fun getLayoutId(): Int {
        return mStrategy.getLayoutId()
    }

    override fun bindClickListeners() {
        mStrategy.bindListeners()
    }

    override fun initBeforeContent() {
        super.initBeforeContent()
        // The strategy gets the same adapter, so refreshList's notifyDataChanged redraws the rows
        // the strategy shows.
        this.mStrategy = ManagerBriveToView(this, presenter, adapter)
    }

    override fun initViews() {
        super.initViews()

        mStrategy.initViews()

    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the app list is requested again each time.
        presenter?.getAppListByAccount()
    }

    override fun onSwipeChanged(enabled: Boolean) {

    }

    override fun onRefreshChanged(enabled: Boolean) {

    }

    override fun showLoading2() {
        mStrategy.setLoadingState(true)
    }

    override fun hideLoading2() {
        mStrategy.setLoadingState(false)
    }

    override fun onErrorMessage(throwable: Throwable, code: Int, message: String) {
        // Errors are only logged here; nothing is shown on screen.
        Logger.e(throwable)
    }

    override fun onPhoneListReceived(result: MelteRexListVO) {
        mStrategy.showMelteRexList(result)
    }

    override fun onPhoneListLoaded(result: MelteRexListVO) {

    }

    override fun onPlanClick(vo: PlanListVO, view: View) {
        super.onPlanClick(vo, view)
    }

    override fun onVerified(result: VerificationVO) {
        // A finished verification triggers a reload of the virtual phones, passing true.
        presenter?.loadVirtualPhones(true)
    }

    override fun onAreaCodesLoaded(vo: AreaCodeTreeVO?) {
        super.onAreaCodesLoaded(vo)

    }

    override fun showAppList(result: AppListVO) {
        mStrategy.showAppList(result)

    }

    override fun refreshList(refresh: Boolean) {
        // Redraws from the adapter's current data without a new request; the refresh flag is not
        // used.
        adapter.notifyDataChanged()
    }
}
