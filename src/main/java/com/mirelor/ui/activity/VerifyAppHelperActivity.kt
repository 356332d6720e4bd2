/*
 * Hosts the lock-verification screen and passes nearly all view work to a LockVerifyView strategy,
 * which initBeforeContent creates as a LockVerifyScreen. The presenter is built from four bundle
 * values that start() packs. Callbacks from the presenter are forwarded straight to the strategy.
 * NumberEvent and MessageVO events come in over EventBus on the main thread. Registration happens
 * in onResumeRefresh and unregistration in onDestroy. Because mStrategy is lateinit,
 * initBeforeContent has to run before getLayoutId, bindClickListeners, initViews or any view
 * callback.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.os.Bundle
import app.briveto.manager.LockVerifyScreen
import app.view.LockView
import strategy.LockVerifyView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.CountryInfo
import com.mirelor.been.LockVerificationVO
import com.mirelor.been.VerifySmsListVO
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.mvpframework.presenter.VerificationSmsPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.event.NumberEvent

class VerifyAppHelperActivity : BaseMvpActivity<VerificationSmsPresenter>(), LockView {

    /**
     * Reading this before initBeforeContent has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mStrategy: LockVerifyView

    companion object {
        fun start(activity: BaseActivity, code: String, app: String, number: String, numberType: Int) {
            LogUtils.d(code, app, number, numberType)
            val intent = Intent(activity, VerifyAppHelperActivity::class.java)
            val bundle = Bundle()
            // These keys must match the ones createPresenter reads, or the presenter gets the
            // defaults.
            bundle.putString("-CODE_TAG-", code)
            bundle.putString("-APP_TAG-", app)
            bundle.putString("-NUMBER_TAG-", number)
            bundle.putInt("-NUMBER_TYPE_TAG-", numberType)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }
    }

    override fun showLockVerification(result: LockVerificationVO) = mStrategy.showLockVerification(result)

    /**
     * The z flag only controls whether the try-new-number option is visible.
     */
    override fun setLocked(z: Boolean) = mStrategy.setTryNewNumberVisible(z)

    override fun showSmsList(result: VerifySmsListVO) = mStrategy.showSmsList(result)
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        LogUtils.d("onRevive")
        // This hook can run many times, and EventBus throws if the same subscriber registers
        // twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this@VerifyAppHelperActivity)) {
            EventBus.getDefault().register(this@VerifyAppHelperActivity)
        }
        // The lock verification is queried again on every refresh.
        presenter?.lockVerificationPhone(false)
    }

    override fun requiresBundle() = true

    override fun showEmptyList() = mStrategy.showConfirmDialog()

    override fun createPresenter(): VerificationSmsPresenter {
        val b = getBundleArgs()
        // Missing keys become empty strings and a number type of 0. Because requiresBundle is
        // true, a bundle is expected to be present.
        val code = b.getString("-CODE_TAG-", "")
        val app = b.getString("-APP_TAG-", "")
        val number = b.getString("-NUMBER_TAG-", "")
        val numberType = b.getInt("-NUMBER_TYPE_TAG-", 0)

        val presenter = VerificationSmsPresenter(this, code, app, number, numberType)
        presenter.attachView(this)
        return presenter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyEvent(event: NumberEvent) {
        // A NumberEvent starts the same query that onResumeRefresh does.
        presenter?.lockVerificationPhone(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyNewMessageEvent(event: MessageVO) {
        // Pushed messages go to the presenter, which decides how they change the list.
        presenter?.onSmsPushReceived(event)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only result code 264 for request 254 carries a CountryInfo extra, and the strategy then
        // shows that country.
        if (requestCode == 254 && resultCode == 264) {
            val info: CountryInfo = intent!!.getSerializableExtra("CountryInfo") as CountryInfo
            mStrategy.showCountry(info)
        }
    }

    override fun onBackPressed() {
        // super is not called, so Back never closes the screen directly. It only shows the
        // strategy's subscribe dialog.
        mStrategy.showSubscribeDialog()
    }

    override fun onDestroy() {
        // The presenter is marked completed before the event bus subscription is dropped and the
        // base class tears down.
        presenter?.markCompleted()
        EventBus.getDefault().unregister(this@VerifyAppHelperActivity)
        super.onDestroy()
    }

    override fun showLoadingState(z: Boolean) = mStrategy.showSentState(z)
    /**
     * The strategy supplies the layout, so mStrategy must already be set when the base class asks
     * for it.
     */
    override fun getLayoutId() = mStrategy.getLayoutId()

    override fun bindClickListeners() {
        super.bindClickListeners()
        mStrategy.bindClickListeners()
    }

    override fun initBeforeContent() {
        // This captures whatever presenter holds at this moment. The base class therefore needs to
        // have created the presenter before this hook runs.
        mStrategy = LockVerifyScreen(this, presenter)
    }

    override fun initViews() {
        super.initViews()
        mStrategy.initViews()
        getTitleBar()?.text = ""
    }
}
