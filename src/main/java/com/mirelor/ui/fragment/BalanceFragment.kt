/*
 * Shows the balance screen and passes most UI work to a delegate, balancePresenter, which init
 * creates. A ProfilePresenter2 built in createPresenter does the loading and reports back through
 * the BonusView methods. createPresenter hands that presenter to the delegate, so init must run
 * first. EventBus events for refresh, handshake, balance, register and account changes each redraw
 * part of the screen through the delegate. Check-in and video bonus results open a message dialog;
 * its OK button dismisses the dialog and notifies AppUtils.
 */
package com.mirelor.ui.fragment

import android.content.DialogInterface
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.BonusVO
import com.mirelor.been.CheckInVO
import com.mirelor.been.LogoutVO
import com.mirelor.been.VideoBonusVO
import com.mirelor.init.PingMeApplication
import com.mirelor.multiple.wetalk.fragment.AccountFragmentView as BalancePresenterImpl
import com.mirelor.mvpframework.presenter.ProfilePresenter2 as BalanceUiPresenter
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.utils.AppUtils
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.MyTextView
import app.dialog.MessageDialogBuilder
import app.event.BalanceEvent
import app.event.HandShakingEvent
import app.event.RefreshEvent
import app.event.RegisterEvent
import app.event.SetAccountEvent
import app.dao.manager.UserSettingsStore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.mirelor.multiple.wetalk.fragment.AccountView as BalancePresenter
import recyclerbase.BaseMvpFragment
import app.view.BonusView

class BalanceFragment : BaseMvpFragment<BalanceUiPresenter>(), BonusView {
    /**
     * Set in init, so the delegate exists before getLayoutId and createPresenter.
     */
    private var balancePresenter: BalancePresenter? = null

    /**
     * Forwards the pair unchanged to the delegate's updateWatchVideo; the !! throws if init has
     * not set the delegate.
     */
    override fun showFollowState(type: String, value: Boolean) {
        balancePresenter!!.updateWatchVideo(type, value)
    }


    /**
     * Logs the pair, then hands it unchanged to the delegate's updateCheckInDaily.
     */
    override fun showLikeState(type: String, value: Boolean) {
        LogUtils.t("onInterstitialAdLoaded type $type result $value")
        balancePresenter!!.updateCheckInDaily(type, value)
    }

    override fun getLayoutId(): Int {
        return balancePresenter!!.layoutId
    }

    override fun showLoading(value: Boolean) {
        if (value) showLoading() else hideLoading()
    }

    /**
     * The delegate sets up all click handling for this screen.
     */
    override fun setListeners() {
        balancePresenter?.bindClickListeners()
    }

    init {
        // This must run before createPresenter. Otherwise the attachPresenter call there is skipped
        // silently by ?. and the delegate never gets its UI presenter.
        balancePresenter = BalancePresenterImpl(this)
    }

    override fun initViews() {
        super.initViews()
        // Registration pairs with the unregister in onDestroy, not onDestroyView. A second
        // initViews before onDestroy finds this subscriber already registered and skips it.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // The delegate draws the header first; the block below then sets only the store button and
        // the two logo images.
        balancePresenter!!.updateHeader()
        // Each of the four lambdas sets the same three views (the store button drawable, the app
        // logo and the logo text) to one matching drawable set. invokeThirdCallback decides which
        // lambda runs. Each lambda calls requireView, which throws if the view is gone when it
        // runs.
        NewMsgDialogs.invokeThirdCallback({
            requireView().findViewById<MyTextView>(R.id.addBalance).setDrawable(ResourceHelper.getDrawable(R.drawable.top_btn_store))
            requireView().findViewById<ImageView>(R.id.app_logo).setImageResource(R.drawable.flow)
            requireView().findViewById<ImageView>(R.id.app_logo_text).setImageResource(R.drawable.my_balance_text_flow)
        }, {
            requireView().findViewById<MyTextView>(R.id.addBalance).setDrawable(ResourceHelper.getDrawable(R.drawable.top_btn_store_newcent))
            requireView().findViewById<ImageView>(R.id.app_logo).setImageResource(R.drawable.newcent)
            requireView().findViewById<ImageView>(R.id.app_logo_text).setImageResource(R.drawable.my_balance_text_newcent)
        }, {
            requireView().findViewById<MyTextView>(R.id.addBalance).setDrawable(ResourceHelper.getDrawable(R.drawable.top_btn_store_trollicon))
            requireView().findViewById<ImageView>(R.id.app_logo).setImageResource(R.drawable.trollicon)
            requireView().findViewById<ImageView>(R.id.app_logo_text).setImageResource(R.drawable.my_balance_text_trollicon)
        }, {
            requireView().findViewById<MyTextView>(R.id.addBalance).setDrawable(ResourceHelper.getDrawable(R.drawable.top_btn_store_ttop))
            requireView().findViewById<ImageView>(R.id.app_logo).setImageResource(R.drawable.ttop)
            requireView().findViewById<ImageView>(R.id.app_logo_text).setImageResource(R.drawable.my_balance_text_ttop)
        })
    }

    override fun showLogout(result: LogoutVO) {
        balancePresenter?.postRefreshEvent()
        // The session was cleared when the server's logout answered (BaseActivity.fetchVerification);
        // the delegate posts a refresh, then the register screen opens with the logout_timeout
        // message.
        RegisterActivity.start(baseActivity, ResourceHelper.getString(R.string.logout_timeout))
    }

    /**
     * Turns notification off through the UI presenter, then has the delegate load the balance.
     */
    override fun startPresenter() {
        super.startPresenter()
        presenter?.toggleNotify(false)
        balancePresenter?.refreshBalance()
    }

    /**
     * On each resume refresh, prepares ads through initAdmob and asks the presenter for the bonus.
     * The delegate then redraws its ad and mission section. showBonus is the BonusView callback
     * that receives a bonus result.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        LogUtils.t("onShown")

        presenter?.initAdmob()

        presenter?.loadBonus()

        balancePresenter?.updateAdAndMission()
    }

    /**
     * Builds the UI presenter for the host activity and attaches this fragment as its view. It
     * shares the presenter with the delegate before returning it to the base class.
     */
    override fun createPresenter(): BalanceUiPresenter {
        val balancePresenter = BalanceUiPresenter(baseActivity)
        balancePresenter.attachView(this)
        this.balancePresenter?.attachPresenter(balancePresenter)
        return balancePresenter
    }

    /**
     * Any RefreshEvent reloads the balance through the delegate, the same call startPresenter
     * makes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: RefreshEvent) {
        balancePresenter?.refreshBalance()
    }

    /**
     * Draws the bonus through the delegate, then asks the presenter to run refreshTapjoy.
     */
    override fun showBonus(result: BonusVO) {
        balancePresenter!!.updateBonus(result)
        presenter?.refreshTapjoy()
    }

    /**
     * Unlike showLogout, this clears the session itself with baseActivity.logout and posts no
     * refresh. It then opens the register screen with the same logout_timeout message.
     */
    override fun showRetry() {
        baseActivity.logout()
        RegisterActivity.start(baseActivity, ResourceHelper.getString(R.string.logout_timeout))

    }

    /**
     * Passes the toggle state to the delegate's updateRemind.
     */
    override fun showToggle(value: Boolean) {
        balancePresenter!!.updateRemind(value)
    }

    /**
     * A handshake event redraws the same ad and mission section that onResumeRefresh updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyEvent(event: HandShakingEvent) {
        balancePresenter?.updateAdAndMission()
    }

    /**
     * This is the only place the fragment leaves EventBus, so its subscribers stay registered
     * while the view is torn down and rebuilt.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReCheckBalance(event: BalanceEvent) {
        // updateBalance only redraws the stored balance, so it runs for an event that reports a
        // stored change. An event that asks for a query is left to the dialer's balance check,
        // whose result posts such a change.
        if (!event.shouldQuery()) {
            balancePresenter!!.updateBalance()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegisterEvent(event: RegisterEvent) {
        balancePresenter!!.onLoginEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetAccountEvent(event: SetAccountEvent) {
        // Redraws the account view from the user currently held by the session manager, together
        // with the event's success flag.
        balancePresenter?.updateAccountView(PingMeApplication.instance.userSessionManager.queryUser(), event.success)
    }

    override fun showDialog(value: Boolean) {
        // Passes the flag to the delegate's updateTapjoyMission.
        balancePresenter!!.updateTapjoyMission(value)
    }


    /**
     * Shows the check-in result's bonusHint in a dialog with only an OK button wired.
     */
    override fun showCheckIn(result: CheckInVO) {
        val messageDialogBuilder = MessageDialogBuilder(baseActivity)
        messageDialogBuilder.setOkButton { di: DialogInterface?, i: Int -> this.onCheckInConfirmed(di, i) }
            .setMessage(result.bonusHint)
            .create().show()
    }

    /**
     * Dismisses the dialog, records the check-in in UserSettingsStore, then calls
     * onBonusDialogDismissed. The video bonus path below does the same without the record step.
     */
    private fun onCheckInConfirmed(di: DialogInterface?, i: Int) {
        di?.dismiss()
        UserSettingsStore.onCheckIn()
        AppUtils.onBonusDialogDismissed(baseActivity)
    }

    /**
     * Same dialog as showCheckIn, built from the video bonus result's hint.
     */
    override fun showVideoBonus(result: VideoBonusVO) {
        val messageDialogBuilder = MessageDialogBuilder(baseActivity)
        messageDialogBuilder.setOkButton { di: DialogInterface?, i: Int -> onVideoBonusConfirmed(di, i) }
            .setMessage(result.bonusHint)
            .create().show()
    }

    private fun onVideoBonusConfirmed(di: DialogInterface?, i: Int) {
        di?.dismiss()
        AppUtils.onBonusDialogDismissed(baseActivity)
    }
}
