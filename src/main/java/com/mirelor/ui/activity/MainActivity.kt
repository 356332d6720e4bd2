/*
 * Runs the app's main tabbed screen. A drawer-menu strategy object supplies the page view, and n4
 * keeps its ViewPager and TabLayout in step; taps, swipes, intent extras, EventBus events and
 * presenter callbacks all switch tabs through it. The activity registers with EventBus before its
 * content is set and unregisters in onDestroy, and most events either ask the presenter to refresh
 * or jump to a fixed tab. The presenter reports back through the view methods (badge, logout,
 * upgrade, retry). An upgrade opens a bottom dialog built from one lazily inflated view, which the
 * progress listener also updates. onCreate reads the lateinit mStrategy after super.onCreate, so
 * initViews must already have assigned it by then.
 */
package com.mirelor.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import app.drawer.DrawerMenuFragment
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import com.Techie_Gamer
import com.coorchice.library.SuperTextView
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R as AviR
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.AccountInfo
import com.mirelor.been.BannerAdsVo
import com.mirelor.been.CountryInfo
import com.mirelor.been.LogoutVO
import com.mirelor.been.ProfileVO
import com.mirelor.been.QRatesVO
import com.mirelor.been.UpgradeVo
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.MainPresenter
import com.mirelor.ui.adapter.MainPagerAdapter
import com.mirelor.ui.fragment.DialerFragment
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ImageHelper
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.AccountInfoCallback
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.EmptyAnimatorListener
import com.mirelor.widget.MainTabLayout
import com.mirelor.widget.MyTextView
import a7.PermissionCallbackBase
import a8.Navigator
import app.page.TabPageBase
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import k5.ViewBinding
import app.view.UpgradeView
import app.event.AfterChatRoomEvent
import app.event.BalanceEvent
import app.event.CallHistoryEvent
import app.event.CallbackEvent
import app.event.HideLoadingEvent
import app.event.MessageTabEvent
import app.event.ReceiveEvent
import app.event.RegisterEvent
import app.event.SetAccountEvent
import app.event.DraftEvent
import app.event.HandShakingEvent
import app.event.MembershipChangedEvent
import app.event.NewMessageNotifyEvent
import app.dao.manager.UserSettingsStore
import app.dao.manager.UserSystemInfoHolder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : BaseMvpActivity<MainPresenter>(), UpgradeView {
  private var viewBinding: ViewBinding? = null
  private val isUpdating = AtomicBoolean(false)
  /**
   * The one AccountListener this activity owns, passed to MainPagerAdapter and returned by
   * providePanelCallback. Pages use it to fade the dialer line in or out, to report the signed-in
   * account, and to get transition options.
   */
  private val activityCallback: AccountListener = object : AccountListener {
    override fun onPanelToggled(show: Boolean) {
      if (show) v4()
      else w4()
    }

    override fun onAccountInfo(account: AccountInfo) {
      LogUtils.w(account)
      M3(account.phone, true)
    }

    // Returns null when custom animations are disabled, so callers get the platform's default
    // transition.
    override fun makeTransitionOptions(): ActivityOptions? {
      return if (AppUtils.isCustomAnimationEnabled())
        ActivityOptions.makeCustomAnimation(this@MainActivity, 2130771994, 2130771995)
      else
        null
    }
  }
  /**
   * Set by setCallDialerStateListener and read through X3. While it is null, PanelAnimatorListener
   * keeps the dialer line hidden, and rate results in onActivityResult reach no one.
   */
  private var tabListener: DialerFragment.DialerStateListener? = null
  private var accountListener: DialerFragment.ContactClickListener? = null
  /**
   * Records the last page reported by TabPageListener.onPageSelected.
   */
  private var currentTab = -1
  private var navigator = Navigator()
  /**
   * Assigned only in initViews. Every pager, tab, badge and menu lookup goes through its
   * pageView(), so none of them may run before initViews.
   */
  private lateinit var mStrategy: TabPageBase
  private var tabAdapter: MainPagerAdapter? = null
  /**
   * Content of the upgrade dialog, inflated once without a parent. The progress listener and the
   * theme actions find their child views inside this one instance.
   */
  private val contentView: View by lazy { LayoutInflater.from(this).inflate(2131492975, null) }
  /**
   * Created on the first Z3 call. The same dialog is reused for every upgrade prompt and closed by
   * dismissLoadingAction.
   */
  private val loadingDialog by lazy { BottomDialog(this, 2131755219) }
  /**
   * Set in x4 before the dialog shows. progressListener divides by its size, so progress updates
   * must come after showUpgrade.
   */
  private lateinit var mUpgradeVo: UpgradeVo

  /**
   * The percentage is computed in Long before toInt. For example, count 2500 of size 10000 gives
   * 250000 / 10000 = 25. A result of 0 is shown as 1 so the bar never looks empty, values above
   * 100 are ignored, and total is only logged.
   */
  @SuppressLint("SetTextI18n")
  private val progressListener: (Long, Long) -> Unit = { count: Long, total: Long ->
    val progress = (100 * count / mUpgradeVo.getSize()).toInt()
    LogUtils.t(progress)
    LogUtils.t(count)
    LogUtils.t(total)
    if (progress <= 100) {
      if (progress == 0) {
        a4().findViewById<ProgressBar>(R.id.progressBar).progress = 1
        a4().findViewById<TextView>(R.id.tv_progress).text = "1 %"
      } else {
        a4().findViewById<ProgressBar>(R.id.progressBar).progress = progress
        a4().findViewById<TextView>(R.id.tv_progress).text = progress.toString() + " %"
      }
    }
  }

  // Asks the user to complete the profile, either always or while the profile is not yet filled in
  private val profileDialogAction: (ProfileVO) -> Unit = { profile ->
    val image = ImageHelper.getDialogImage()
    val forceShow = PingMeApplication.getInstance().cacheDaoManager.handShaking.isProfileRequired()
    val titleId = 2131690076
    val appNameId = AviR.string.app_name
    val messageId = 2131689891
    if (forceShow) {
      // forceShow comes from the cached handshake config. When it is set, the dialog appears
      // whatever the profile's status; otherwise it appears only when profileStatus is neither 1
      // nor 2. Either branch stamps LAST_SHOW_PROFILE_DIALOG and writes the settings back before
      // showing.
      val settings = UserSettingsStore.userSettingsInfo
      settings.LAST_SHOW_PROFILE_DIALOG = System.currentTimeMillis()
      UserSettingsStore.userSettingsInfo = settings
      val message = String.format(ResourceHelper.getString(messageId), ResourceHelper.getString(appNameId))
      AlertDialogBuilder(this@MainActivity)
          .setIcon(image)
          .setTitle(ResourceHelper.getString(titleId))
          .setMessage(message)
          .setNegativeButton(2131689737) { dialog, _ ->
            dialog.dismiss()
            // Only the negative button raises showProfileCount; the positive button just
            // dismisses.
            UserSettingsStore.showProfileCount = UserSettingsStore.showProfileCount + 1
          }
          .setPositiveButton(2131690072) { dialog, _ ->
            dialog.dismiss()
          }
          .create().show()
    } else if (profile.profileStatus != 1 && profile.profileStatus != 2) {
      val settings = UserSettingsStore.userSettingsInfo
      settings.LAST_SHOW_PROFILE_DIALOG = System.currentTimeMillis()
      UserSettingsStore.userSettingsInfo = settings
      val message = String.format(ResourceHelper.getString(messageId), ResourceHelper.getString(appNameId))
      AlertDialogBuilder(this@MainActivity)
          .setIcon(image)
          .setTitle(ResourceHelper.getString(titleId))
          .setMessage(message)
          .setNegativeButton(2131689737) { dialog, _ ->
            dialog.dismiss()
            UserSettingsStore.showProfileCount = UserSettingsStore.showProfileCount + 1
          }
          .setPositiveButton(2131690072) { dialog, _ ->
            dialog.dismiss()
          }
          .create().show()
    }
  }

  /**
   * Shared by the upgrade dialog's later button and by HideLoadingEvent.
   */
  private val dismissLoadingAction: () -> Unit = { Z3().dismiss() }

  companion object {
    /**
     * Runs once when the class is initialised, before any instance exists.
     */
    init {
      // Registers the native implementations of this class
      Techie_Gamer.classesInit0(1)
    }

    /**
     * A null bundle is replaced by an empty one, so the intent always carries extras. This matters
     * because requiresBundle returns true for this activity.
     */
    fun start(activity: BaseActivity, data: Bundle?) {
      val intent = Intent(activity, MainActivity::class.java)
      intent.putExtras(data ?: Bundle())
      activity.startActivity(intent)
    }
  }

  interface PanelCallback {
    fun onPanelToggled(show: Boolean)
    fun makeTransitionOptions(): ActivityOptions?
  }
  interface ActivityMarker {

  }

  /**
   * Joins the account callback and the panel callback into one type; activityCallback is its only
   * implementation here.
   */
  interface AccountListener: AccountInfoCallback, PanelCallback, ActivityMarker {
  }

  private fun M3(phone: String, fromActivity: Boolean) {
    // Shows the signed-in account in the menu; from an activity the dialer line follows it.
    (mStrategy as? DrawerMenuFragment)?.updateNavInfo()
    if (fromActivity) R3(phone, false)
  }

  /**
   * Only M3 calls this, and it passes false, so the dialer line shows the given number; true would
   * clear it.
   */
  private fun R3(phoneNumber: String, resetStartDraw: Boolean) {
    val dialer = p2(R.id.phone_dialer) as MyTextView
    dialer.text = if (resetStartDraw) "" else phoneNumber
  }

  /**
   * Sends extras from a new intent through the same flag handling V3 applies to the starting
   * bundle.
   */
  private fun T3(intent: Intent) {
    V3(intent.extras)
  }

  /**
   * When both flags are true, mePage wins. When neither is set, the current tab stays.
   */
  private fun V3(bundle: Bundle?) {
    if (bundle == null) return
    // "mePage" opens the account tab, "keyPadPageTag" the dialer.
    if (bundle.getBoolean("mePage")) n4(4, true)
    else if (bundle.getBoolean("keyPadPageTag")) n4(2, true)
  }

  private fun Z3(): BottomDialog = loadingDialog

  private fun a4(): View = contentView

  /**
   * Opens the left drawer; bound to the menu button in bindClickListeners.
   */
  private fun b4() {
    findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.LEFT)
  }

  private fun g4() {
    mStrategy.onMenuVisible(false)
  }

  /**
   * Sets the pager and the TabLayout only when they differ from tabIndex. Changing either one
   * fires listeners that call n4 again with the same index, and on that second pass both checks
   * are false, so no further change follows. It then marks only the target tab's custom view as
   * selected. updateState false, used by RetryAction, skips telling mStrategy.
   */
  private fun n4(tabIndex: Int, updateState: Boolean) {
    val pager = mStrategy.pageView().findViewById<ViewPager>(R.id.viewPager)
    val tabs = mStrategy.pageView().findViewById<TabLayout>(R.id.tabLayout)
    if (pager.currentItem != tabIndex) pager.currentItem = tabIndex
    if (tabs.selectedTabPosition != tabIndex) tabs.getTabAt(tabIndex)?.select()
    for (i in 0 until tabs.tabCount) {
      tabs.getTabAt(i)?.customView?.isSelected = i == tabIndex
    }
    if (updateState) mStrategy.onPageScrolled(tabIndex)
  }

  private fun o4(enabled: Boolean) {
    mStrategy.onHideTab(!enabled)
  }

  private fun q4(enabled: Boolean) {
    findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(
      if (enabled) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
  }

  /**
   * Fades the dialer line in from alpha 0 to 1. PanelAnimatorListener decides at the start whether
   * the view is actually visible.
   */
  private fun v4() {
    ObjectAnimator.ofFloat(p2(R.id.phone_dialer), View.ALPHA, 0f, 1f).apply {
      addListener(PanelAnimatorListener(true))
    }.start()
  }

  /**
   * Fades the dialer line out; the listener sets it to GONE only when the fade ends.
   */
  private fun w4() {
    ObjectAnimator.ofFloat(p2(R.id.phone_dialer), View.ALPHA, 1f, 0f).apply {
      addListener(PanelAnimatorListener(false))
    }.start()
  }

  /**
   * Stores the upgrade for progressListener and themes the dialog by night mode: the masked uiMode
   * equal to UI_MODE_NIGHT_YES picks NightThemeAction, and anything else picks DefaultThemeAction.
   * It then wires the upgrade link and the later button.
   */
  @SuppressLint("SetTextI18n")
  private fun x4(upgrade: UpgradeVo) {
    mUpgradeVo = upgrade
    val night = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    if (night) NightThemeAction().invoke() else DefaultThemeAction().invoke()
    val dialog = Z3()
    (a4().parent as? ViewGroup)?.removeView(a4())
    dialog.setContentView(a4())
    a4().findViewById<TextView>(R.id.tv_upgrade).setOnClickListener {
      AppUtils.openLink(this, upgrade.upgradelink)
    }
    a4().findViewById<View>(R.id.tv_later).setOnClickListener { dismissLoadingAction() }
    dialog.show()
  }

  /**
   * Registers before the content view exists and is paired with the unregister in onDestroy.
   */
  override fun initBeforeContent() {
    EventBus.getDefault().register(this)
  }

  /**
   * The badge is the tabtitle view in tab 1's custom view; if the tab or that view is missing,
   * nothing happens. A count of zero or below hides it.
   */
  override fun showBadge(count: Int) {
    val badge = mStrategy.pageView().findViewById<TabLayout>(R.id.tabLayout)
      .getTabAt(1)?.customView?.findViewById<TextView>(R.id.tabtitle) ?: return
    badge.text = count.toString()
    badge.visibility = if (count > 0) View.VISIBLE else View.GONE
  }

  override fun onBundleReady(bundle: Bundle) {
    super.onBundleReady(bundle)
    V3(bundle)
  }

  /**
   * Clears the account shown in the menu without touching the dialer line, then returns to the
   * strategy's default tab.
   */
  override fun showLogout(logout: LogoutVO) {
    M3("", false)
    n4(mStrategy.getDefaultIndex(), true)
  }

  /**
   * The presenter gets this activity attached as its view as soon as it is created.
   */
  override fun createPresenter(): MainPresenter = MainPresenter(this).apply { attachView(this@MainActivity) }

  override fun requiresBundle(): Boolean = true

  override fun showTabIndex(index: Int) = n4(index, true)

  fun X3(): DialerFragment.DialerStateListener? = tabListener

  fun providePanelCallback(): AccountListener = activityCallback

  override fun showBanner(bannerAds: BannerAdsVo) {
    LogUtils.t(bannerAds)
  }

  /**
   * Rebuilds the pager pages; MembershipChangedEvent triggers the same call.
   */
  override fun showRetry() {
    tabAdapter?.notifyDataSetChanged()
  }

  /**
   * MAIN thread mode delivers these on the UI thread, so handlers touch views directly.
   * Call-history and callback events both open tab 2.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun noticeAppToCallHistory(callHistoryEvent: CallHistoryEvent) = n4(2, true)

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun notifyAppToCallback(event: CallbackEvent) = n4(2, true)

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun notifyHideLoadingEvent(event: HideLoadingEvent) = dismissLoadingAction()

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The line screen (request 254) returns 260 with the chosen rates; the dialer places the call.
    if (requestCode == 254 && resultCode == 260) {
      data?.let { X3()?.onRateSelected(it.extras?.getParcelable<QRatesVO>("-QRatesVO-")!!) }
    }
    // The country screen (request 254) returns 264 with the picked CountryInfo; the dialer's code key shows it.
    if (requestCode == 254 && resultCode == 264) {
      val info = data?.getSerializableExtra("CountryInfo") as? CountryInfo ?: return
      // Every DialerFragment attached directly to this activity's fragment manager gets the
      // country, not only the visible one.
      supportFragmentManager.fragments.filterIsInstance<DialerFragment>().forEach { it.showCountry(info) }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onAfterChatRoomEvent(afterChatRoomEvent: AfterChatRoomEvent) = n4(1, true)

  /**
   * Selects the default tab after the base setup, which relies on mStrategy already being
   * assigned.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    n4(mStrategy.getDefaultIndex(), true)
  }

  /**
   * Unregisters before super.onDestroy so no event reaches an activity that is being torn down.
   */
  override fun onDestroy() {
    EventBus.getDefault().unregister(this)
    super.onDestroy()
  }

  /**
   * While the left drawer is open, Back closes it and consumes the key. Otherwise the default
   * handling runs.
   */
  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    val drawer = findViewById<DrawerLayout>(R.id.drawerLayout)
    if (keyCode == KeyEvent.KEYCODE_BACK && drawer.isDrawerOpen(Gravity.LEFT)) {
      drawer.closeDrawer(Gravity.LEFT)
      return true
    }
    return super.onKeyDown(keyCode, event)
  }

  /**
   * setIntent makes later getIntent calls return this newest intent.
   */
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    intent?.let { setIntent(it); T3(it) }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onReCheckBalance(event: BalanceEvent) {
    if (event.shouldQuery()) presenter?.refreshData()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onReceiveEvent(event: MembershipChangedEvent) = showRetry()

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onRegisterEvent(event: RegisterEvent) {
    // A user without a phone shows an empty string in the menu.
    M3(PingMeApplication.getInstance().userSessionManager.queryUser().phone ?: "", false)
    presenter?.refreshData()
  }

  override fun onResume() {
    super.onResume()
    (mStrategy as? DrawerMenuFragment)?.updateNavInfo()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onSelectTabEvent(draftEvent: DraftEvent) = n4(draftEvent.conversationId, true)

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onSetAccountEvent(setAccountEvent: SetAccountEvent) = M3("", false)

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onStoreHandShakingConfig(event: HandShakingEvent) {
    presenter?.refreshData()
  }

  override fun findCachedView(viewId: Int): View? = super.findCachedView(viewId)

  /**
   * Short form used for the dialer line and menu views; it returns whatever findCachedView returns
   * for the id.
   */
  private fun p2(id: Int): View? = findCachedView(id)

  override fun showUpgrade(upgrade: UpgradeVo) = x4(upgrade)

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun receiveEvent(event: NewMessageNotifyEvent) {
    presenter?.refreshData()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun receiveEvent(event: ReceiveEvent) {
    presenter?.refreshData()
  }

  override fun getLayoutId(): Int = R.layout.activity_main

  /**
   * Passing null removes the dialer listener, which then hides the dialer line on the next
   * fade-in.
   */
  fun setCallDialerStateListener(listener: DialerFragment.DialerStateListener?) {
    tabListener = listener
  }

  fun setContactClickListener(listener: DialerFragment.ContactClickListener) {
    accountListener = listener
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun updateMessageTab(event: MessageTabEvent) {
    presenter?.refreshData()
  }

  /**
   * The dialer line jumps to tab 2, and the menu button opens the drawer.
   */
  override fun bindClickListeners() {
    super.bindClickListeners()
    p2(R.id.phone_dialer)?.setOnClickListener { n4(2, true) }
    p2(R.id.menu)?.setOnClickListener { b4() }
  }

  /**
   * Runs a handshake, then a refresh. When a user is logged in, it subscribes to the profile under
   * the key "profile", and profileDialogAction decides whether to prompt.
   */
  override fun onResumeRefresh() {
    presenter?.handshake()
    presenter?.refreshData()
    if (PingMeApplication.getInstance().userSessionManager.isLoggedIn) {
      subscribeKeyed("profile", PingMeApplication.getInstance().domain.getProfile(), { profileDialogAction(it) }, null)
    }
  }

  /**
   * The strategy must be attached to the content view before its pageView lookups.
   * offscreenPageLimit equal to the page count keeps every page alive. Tabs are added before the
   * selection listener, so adding them does not go through n4.
   */
  override fun initViews() {
    super.initViews()
    mStrategy = DrawerMenuFragment(this)
    mStrategy.attach(findViewById(R.id.content))
    mStrategy.setPresenter(presenter)
    mStrategy.setupClicks()
    val adapter = MainPagerAdapter(supportFragmentManager, this, activityCallback, RetryAction())
    tabAdapter = adapter
    val pager = mStrategy.pageView().findViewById<ViewPager>(R.id.viewPager)
    val tabs = mStrategy.pageView().findViewById<TabLayout>(R.id.tabLayout)
    pager.offscreenPageLimit = adapter.count
    pager.adapter = adapter
    pager.addOnPageChangeListener(TabPageListener())
    for (i in 0 until adapter.count) tabs.addTab(adapter.getTabView(tabs, i))
    tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab) = n4(tab.position, true)
      override fun onTabUnselected(tab: TabLayout.Tab) {}
      override fun onTabReselected(tab: TabLayout.Tab) {}
    })
  }

  /**
   * Only logs each permission outcome.
   */
  class PermissionCallback : PermissionCallbackBase {
    override fun onGranted() {
      LogUtils.t("onGranted")
    }

    override fun onDenied() {
      LogUtils.t("onDenied")
    }

    override fun cancel() {
      LogUtils.t("cancel")
    }
  }

  private object NoopAction : () -> Unit {
    override fun invoke() {
    }
  }

  /**
   * After the tab layout finishes updating, reselects the default tab without calling
   * onPageScrolled on the strategy.
   */
  inner class RetryAction : MainTabLayout.OnUpdateFinishedListener {
    override fun onUpdateFinished() {
      LogUtils.t(mStrategy.getDefaultIndex())
      n4(mStrategy.getDefaultIndex(), false)
    }
  }

  inner class TabPageListener : ViewPager.SimpleOnPageChangeListener() {
    /**
     * Acts only when the page has fully settled, with zero offset both as a fraction and in
     * pixels.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      if (positionOffset == 0f && positionOffsetPixels == 0) {
        LogUtils.t(position)
        n4(position, true)
      }
    }

    /**
     * Saves the selected page as the user's DEFAULT_INDEX and passes it to the strategy, and
     * refreshes data when it is the strategy's refresh index.
     */
    override fun onPageSelected(position: Int) {
      super.onPageSelected(position)
      LogUtils.t(position)
      currentTab = position
      if (position == mStrategy.getRefreshIndex()) {
        presenter?.refreshData()
      }
      val info = UserSystemInfoHolder.getUserSystemInfo()
      info.setDEFAULT_INDEX(position)
      UserSystemInfoHolder.saveUserSystemInfo(info)
      mStrategy.setCurrentIndex(position)
    }
  }

  /**
   * The show flag picks the moment visibility changes. A fade-in sets visibility at the start,
   * leaving the line GONE when no dialer listener is registered. A fade-out sets GONE only at the
   * end, so the fade stays visible.
   */
  inner class PanelAnimatorListener(private val show: Boolean) : EmptyAnimatorListener() {
    override fun onAnimationStart(animation: Animator) {
      super.onAnimationStart(animation)
      if (show) {
        if (X3() == null) {
          (p2(R.id.phone_dialer) as MyTextView).visibility = View.GONE
        } else {
          (p2(R.id.phone_dialer) as MyTextView).visibility = View.VISIBLE
        }
      }
    }

    override fun onAnimationEnd(animation: Animator) {
      super.onAnimationEnd(animation)
      if (!show) (p2(R.id.phone_dialer) as MyTextView).visibility = View.GONE
    }
  }

  private inner class LightThemeAction : () -> Unit {
    override fun invoke() {
      val container = a4().findViewById<FrameLayout>(R.id.bg)
      container.background = ResourceHelper.getDrawable(2131230999)
      a4().findViewById<SuperTextView>(R.id.tv_later).setSolid(ResourceHelper.getColor(2131099802))
    }
  }

  private inner class DarkThemeAction : () -> Unit {
    override fun invoke() {
      val container = a4().findViewById<FrameLayout>(R.id.bg)
      container.background = ResourceHelper.getDrawable(2131231000)
      a4().findViewById<SuperTextView>(R.id.tv_later).setSolid(ResourceHelper.getColor(2131099733))
    }
  }

  /**
   * Used by x4 outside night mode; it sets the dialog background and the fill of the later button.
   */
  private inner class DefaultThemeAction : () -> Unit {
    override fun invoke() {
      val container = a4().findViewById<FrameLayout>(R.id.bg)
      container.background = ResourceHelper.getDrawable(2131231000)
      a4().findViewById<SuperTextView>(R.id.tv_later).setSolid(ResourceHelper.getColor(2131099886))
    }
  }

  /**
   * Used by x4 in night mode; it sets the same two views with a different background and fill
   * colour.
   */
  private inner class NightThemeAction : () -> Unit {
    override fun invoke() {
      val container = a4().findViewById<FrameLayout>(R.id.bg)
      container.background = ResourceHelper.getDrawable(2131231001)
      a4().findViewById<SuperTextView>(R.id.tv_later).setSolid(ResourceHelper.getColor(2131099803))
    }
  }
}
