/*
 * Shows the user's phone numbers in a list and passes list actions to a presenter that loads and
 * changes them. createPresenter builds the presenter and attaches this activity as its view, and
 * each onResume asks it to refresh. The presenter reports back through the ManagerView callbacks,
 * which fill or redraw the adapter. The adapter, built in initData, is the state shared by the
 * views, the row actions and those callbacks.
 */
package com.mirelor.ui.activity

import android.view.View
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.VerificationVO
import com.mirelor.been.MelteRexListVO
import com.mirelor.mvpframework.presenter.PhoneNumberPresenter
import com.mirelor.utils.ErrorDialogHelper
import com.mirelor.utils.ResourceHelper as StringResolver
import com.mirelor.widget.CustomToast
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.WrapContentLinearLayoutManager
import logging.Logger
import contract.ManagerView
import app.exception.ApiException
import adapter.PhoneNumberAdapter

class ManagerNumberWeActivity : BaseMvpActivity<PhoneNumberPresenter<ManagerView>>(), ManagerView {

    /**
     * Stays null until initData builds it, so every use goes through a safe call and does nothing
     * before then.
     */
    private var adapter: PhoneNumberAdapter? = null

    override fun getLayoutId(): Int = 2131492913

    override fun onError(throwable: Throwable, code: Int, msg: String) {
        Logger.e(throwable)
        // Only ApiException failures show a dialog and turn load-more back on; any other error is
        // just logged.
        if (throwable is ApiException) {
            ErrorDialogHelper.showError(this, throwable)
            mPresenter?.updateLoadMore(true)
        }
    }

    override fun onLoadingStateChanged(isLoading: Boolean) {
        if (isLoading) {
            // Load-more stays on only while the adapter reports more items; a null adapter gives
            // false, so it turns off.
            mPresenter?.updateLoadMore(adapter?.hasMore() == true)
        } else {
            adapter?.clearData()
            CustomToast(this, StringResolver.getString(2131690438)).show()
        }
    }

    override fun createPresenter(): PhoneNumberPresenter<ManagerView>? {
        val presenter = PhoneNumberPresenter<ManagerView>(this)
        // The view is attached before the presenter is returned, so callbacks from its first
        // request already have a target.
        presenter.attachView(this@ManagerNumberWeActivity)
        return presenter
    }

    override fun onPhoneListLoaded(melteRexListVO: MelteRexListVO) {
        adapter?.setData(melteRexListVO)
    }

    override fun onRefreshFinished(isNoData: Boolean) {
        adapter?.notifyDataSetChanged()
    }

    override fun onSettingUpdated(isSuccess: Boolean) {
        adapter?.notifyDataSetChanged()
    }

    override fun initViews() {
        findViewById<SuperTextView>(R.id.back_button).setOnClickListener {
            finish()
        }
        findViewById<MyTextView>(R.id.menu_right).setOnClickListener {
            finish()
        }
        val recyclerView = findViewById<MyRecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = WrapContentLinearLayoutManager(this)
        // Takes whatever the field holds now, so the list is wired only if initData has already
        // run.
        recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume reloads the list after the user comes back to this screen.
        mPresenter?.refresh()
    }

    override fun initData() {
        super.initData()
        val titleText = findViewById<SuperTextView>(R.id.title_text)
        titleText.text = StringResolver.getString(2131689740)
        titleText.visibility = View.VISIBLE
        findViewById<MyTextView>(R.id.menu_right).visibility = View.GONE

        // Row actions go straight to the presenter; their results come back through
        // onSettingUpdated and onVerificationResult.
        adapter = PhoneNumberAdapter(this, object : PhoneNumberAdapter.OnPhoneActionListener {
            override fun onSendCode(telCode: String, phone: String) {
                mPresenter?.sendCode(telCode, phone)
            }

            override fun onAutoRenewChanged(isAutoRenew: Boolean) {
                mPresenter?.setAutoRenew(isAutoRenew)
            }

            override fun onCallForwardingChanged(isCallForward: Boolean) {
                mPresenter?.setCallForwarding(isCallForward)
            }

        })

    }

    override fun onVerificationResult(verificationVO: VerificationVO) {
        mPresenter?.updateLoadMore(true)
    }
}
