/*
 * Shows the user's virtual numbers through MelteRexAdapter and hands most screen logic to a
 * PhoneStrategy, here a MelteRexSearchPresenter. Adapter events go either to MelteRexPresenter
 * (unsubscribe and the voicemail and notify toggles) or to the strategy (phone selection).
 * Presenter results return through the ManagerNumberView callbacks, which mostly forward to the
 * strategy or reload the adapter. Layout id, view setup, listener binding and pause, resume and
 * destroy handling are delegated to the strategy, so it has to be built in initBeforeContent
 * before any of them run.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import strategy.PhoneStrategy
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.PlanListVO
import com.mirelor.been.VerificationVO
import com.mirelor.been.MelteRex
import com.mirelor.been.MelteRexListVO
import com.mirelor.mvpframework.presenter.MelteRexPresenter
import com.mirelor.ui.adapter.MelteRexAdapter
import com.mirelor.ui.adapter.MelteRexAdapter.MelteRexListener
import com.mirelor.utils.NewMsgDialogs
import logging.Logger
import melterex.search.MelteRexSearchPresenter
import app.view.ManagerNumberView
import app.exception.NewMessageException as ApiException2
import com.mirelor.init.PingMeApplication

class ManagerNumberActivity : BaseMvpActivity<MelteRexPresenter<ManagerNumberView>>(), ManagerNumberView {

    /**
     * Being lateinit, reading it before initBeforeContent assigns it throws
     * UninitializedPropertyAccessException, and getLayoutId depends on it.
     */
    private lateinit var mStrategy: PhoneStrategy

    private val phoneAdapter: MelteRexAdapter = MelteRexAdapter(this, object : MelteRexListener {
        // Asks the presenter to unsubscribe the number given by telCode and phone; onUnsubscribed
        // then reloads the list.
        override fun onCallNumber(telCode: String, phone: String) {
            presenter?.unsubscribe(telCode, phone)
        }

        override fun onPhoneSelected(vo: MelteRex) {
            mStrategy.bindPhone(vo)
        }

        override fun onAnonymousChanged(checked: Boolean) {
            presenter?.toggleVoiceMail(checked)
        }

        override fun onVerificationChanged(checked: Boolean) {
            presenter?.toggleNotify(checked)
        }
    }, 2)

    override fun onMelteRexList(result: MelteRexListVO) {
        mStrategy.onDataLoaded(result)
        // Loading is switched on only for a logged-in session; onPause switches it off again.
        if (PingMeApplication.mApp.userSessionManager.isLoggedIn()) {
            mStrategy.onLoading(true)
        }
    }

    override fun onUnsubscribed(result: VerificationVO) {
        // Reloads with true after each unsubscribe so the removed number drops out of the list.
        presenter?.loadVirtualPhones(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        mStrategy.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mStrategy.onLoading(false)
    }

    override fun onResume() {
        super.onResume()
        mStrategy.onResume()
    }

    /**
     * The adapter reloads whether or not the change succeeded; onVoiceMailChanged does the same
     * regardless of state.
     */
    override fun onNotifyChanged(isSuccess: Boolean) {
        phoneAdapter.reloadData()
    }

    override fun onRegisterChecked(hasAddedPhone: Boolean) {
        mStrategy.onLoadResult(hasAddedPhone)
    }

    override fun onErrorMessage(throwable: Throwable, messageId: Int, message: String) {
        Logger.e(throwable)

        // Only NewMessageException errors, imported as ApiException2, show a dialog and trigger a
        // reload; all other errors are only logged.
        if (throwable is ApiException2) {
            NewMsgDialogs.showNewMsgDialog(this, throwable)
            presenter?.loadVirtualPhones(true)
        }
    }

    override fun getLayoutId(): Int {
        return mStrategy.getLayoutId()
    }

    override fun onManagePlanList(it: PlanListVO, view: View) {
        mStrategy.onPlanClick(it, view)
    }

    override fun createPresenter(): MelteRexPresenter<ManagerNumberView> {
        val tsPresenter = MelteRexPresenter<ManagerNumberView>(this)
        tsPresenter.attachView(this)
        return tsPresenter
    }

    override fun onVoiceMailChanged(state: Boolean) {
        phoneAdapter.reloadData()
    }

    override fun initBeforeContent() {
        super.initBeforeContent()
        // The strategy gets the presenter and the same phoneAdapter whose listener is defined
        // above, so the activity and the strategy act on one adapter.
        mStrategy = MelteRexSearchPresenter(this, presenter, phoneAdapter);
    }

    override fun initViews() {
        super.initViews()

        mStrategy.initViews()
        // checkRegister answers through onRegisterChecked, which passes whether a phone has been
        // added on to the strategy.
        presenter?.checkRegister()
    }

    override fun bindClickListeners() {
        // Does not call super; all listener binding is left to the strategy.
        mStrategy.bindListeners()
    }

    companion object {
        fun launch(activity: BaseActivity) {
            val intent = Intent(activity, ManagerNumberActivity::class.java)
            activity.startActivityForResult(intent, 254)
        }

        /**
         * Starting from the fragment delivers the result to the fragment's onActivityResult rather
         * than its activity's; launch uses the same request code 254 but passes no bundle.
         */
        fun launchFromFragment(fragment: Fragment, bundle: Bundle) {
            val intent = Intent(fragment.activity, ManagerNumberActivity::class.java)
            intent.putExtras(bundle)
            fragment.startActivityForResult(intent, 254)
        }
    }
}
