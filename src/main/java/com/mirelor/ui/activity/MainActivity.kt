package com.mirelor.ui.activity

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.Techie_Gamer
import com.coorchice.library.SuperTextView
import com.blankj.utilcode.util.LogUtils as o_2
import com.mirelor.R as AviR
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.AccountInfo
import com.mirelor.been.BannerAdsVo
import com.mirelor.been.LogoutVO
import com.mirelor.been.ProfileVO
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
import b7.TabPageBase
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
import app.dao.manager.UserSystemStore
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.atomic.AtomicBoolean

class MainActivity : BaseMvpActivity<MainPresenter>(), UpgradeView {
  private var viewBinding: ViewBinding? = null
  private val isUpdating = AtomicBoolean(false)
  private val activityCallback: AccountListener = object : AccountListener {
    override fun onPanelToggled(show: Boolean) {
      if (show) v4()
      else w4()
    }

    override fun onAccountInfo(account: AccountInfo) {
      o_2.w(account)
      M3(account.phone, true)
    }

    override fun makeTransitionOptions(): ActivityOptions? {
      return if (AppUtils.isCustomAnimationEnabled())
        // Returning null leaves the platform default transition in place.
        ActivityOptions.makeCustomAnimation(this@MainActivity, 2130771994, 2130771995)
      else
        null
    }
  }
  private var tabListener: DialerFragment.DialerStateListener? = null
  private var accountListener: DialerFragment.ContactClickListener? = null
  /**
   * -1 means no page has been selected yet. Any valid position is zero or greater.
   */
  private var currentTab = -1
  private var navigator = Navigator()
  private lateinit var mStrategy: TabPageBase
  private var tabAdapter: MainPagerAdapter? = null
  /**
   * Inflated with no parent, so layout params on the layout root are not applied.
   */
  private val contentView: View by lazy { LayoutInflater.from(this).inflate(2131492975, null) }
  private val loadingDialog by lazy { BottomDialog(this, 2131755219) }
  /**
   * Reading this before it is assigned throws UninitializedPropertyAccessException.
   */
  private lateinit var mUpgradeVo: UpgradeVo

  @SuppressLint("SetTextI18n")
  private val progressListener: (Long, Long) -> Unit = { count: Long, total: Long ->
    val progress = (100 * count / mUpgradeVo.getSize()).toInt()
    o_2.t(progress)
    o_2.t(count)
    o_2.t(total)
    if (progress <= 100) {
      // A zero result is shown as 1 %. Results above 100 leave the bar and label unchanged.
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
    val forceShow = PingMeApplication.getInstance().getAppConfig().isProfileRequired()
    val titleId = 2131690076
    val appNameId = AviR.string.app_name
    val messageId = 2131689891
    if (forceShow) {
      // The timestamp is saved before the dialog is built, so it counts as shown even if the user
      // dismisses it without choosing.
      val settings = UserSettingsStore.getUserSettings()
      settings.setLAST_SHOW_PROFILE_DIALOG(System.currentTimeMillis())
      UserSettingsStore.saveUserSettings(settings)
      // The message resource takes the app name as its format argument.
      val message = String.format(ResourceHelper.getString(messageId), ResourceHelper.getString(appNameId))
      AlertDialogBuilder(this@MainActivity)
          .setIcon(image)
          .setTitle(ResourceHelper.getString(titleId))
          .setMessage(message)
          .setNegativeButton(2131689737) { dialog, _ ->
            dialog.dismiss()
            // Only the negative button raises the later count. The read and the write are separate
            // calls, so the increment is not atomic.
            UserSettingsStore.setProfileDialogLaterCount(UserSettingsStore.getProfileDialogLaterCount() + 1)
          }
          .setPositiveButton(2131690072) { dialog, _ ->
            dialog.dismiss()
          }
          .create().show()
    } else if (profile.profileStatus != 1 && profile.profileStatus != 2) {
      val settings = UserSettingsStore.getUserSettings()
      settings.setLAST_SHOW_PROFILE_DIALOG(System.currentTimeMillis())
      UserSettingsStore.saveUserSettings(settings)
      val message = String.format(ResourceHelper.getString(messageId), ResourceHelper.getString(appNameId))
      AlertDialogBuilder(this@MainActivity)
          .setIcon(image)
          .setTitle(ResourceHelper.getString(titleId))
          .setMessage(message)
          .setNegativeButton(2131689737) { dialog, _ ->
            dialog.dismiss()
            UserSettingsStore.setProfileDialogLaterCount(UserSettingsStore.getProfileDialogLaterCount() + 1)
          }
          .setPositiveButton(2131690072) { dialog, _ ->
            dialog.dismiss()
          }
          .create().show()
    }
  }

  private val dismissLoadingAction: () -> Unit = { Z3().dismiss() }

  companion object {
    /**
     * This runs once, when the class is first loaded. The external methods of this class rely on
     * the registration done here.
     */
    init {
      // Registers the native implementations of this class
      Techie_Gamer.classesInit0(1)
    }

    fun start(activity: BaseActivity, data: Bundle?) {
      val intent = Intent(activity, MainActivity::class.java)
      // A null bundle is replaced by an empty one, so the intent always carries an extras bundle.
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
   * Combines the account, panel and marker contracts, so a single object such as activityCallback
   * can be passed wherever any of them is expected.
   */
  interface AccountListener: AccountInfoCallback, PanelCallback, ActivityMarker {
  }

  private external fun M3(phone: String, fromActivity: Boolean)

  private external fun R3(phoneNumber: String, resetStartDraw: Boolean)

  private external fun T3(intent: Intent)

  private external fun V3(bundle: Bundle?)

  private external fun Z3(): BottomDialog

  private external fun a4(): View

  private external fun b4()

  private external fun g4()

  private external fun n4(tabIndex: Int, updateState: Boolean)

  private external fun o4(enabled: Boolean)

  private external fun q4(enabled: Boolean)

  private external fun v4()

  private external fun w4()

  @SuppressLint("SetTextI18n")
  private external fun x4(upgrade: UpgradeVo)

  override external fun L2()

  override external fun N0(count: Int)

  override external fun N2(bundle: Bundle?)

  override external fun P(logout: LogoutVO)

  override external fun b3(): MainPresenter

  override external fun S2(): Boolean

  override external fun T0(index: Int)

  external fun X3(): DialerFragment.DialerStateListener?

  external fun Y3(): AccountListener

  override external fun i1(bannerAds: BannerAdsVo)

  override external fun l()

  /**
   * EventBus delivers these handlers on the main thread, so they may touch views directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun noticeAppToCallHistory(callHistoryEvent: CallHistoryEvent)

  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun notifyAppToCallback(event: CallbackEvent)

  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun notifyHideLoadingEvent(event: HideLoadingEvent)

  override external fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun onAfterChatRoomEvent(afterChatRoomEvent: AfterChatRoomEvent)

  override external fun onCreate(savedInstanceState: Bundle?)

  override external fun onDestroy()

  override external fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean

  override external fun onNewIntent(intent: Intent?)

  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun onReCheckBalance(event: BalanceEvent)

  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun onReceiveEvent(event: MembershipChangedEvent)

  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun onRegisterEvent(event: RegisterEvent)

  override external fun onResume()

  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun onSelectTabEvent(draftEvent: DraftEvent)

  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun onSetAccountEvent(setAccountEvent: SetAccountEvent)

  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun onStoreHandShakingConfig(event: HandShakingEvent)

  override external fun p2(id: Int): View?

  override external fun r1(upgrade: UpgradeVo)

  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun receiveEvent(event: NewMessageNotifyEvent)

  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun receiveEvent(event: ReceiveEvent)

  override external fun t2(): Int

  external fun t4(listener: DialerFragment.DialerStateListener?)

  external fun u4(listener: DialerFragment.ContactClickListener)

  @Subscribe(threadMode = ThreadMode.MAIN)
  external fun updateMessageTab(event: MessageTabEvent)

  override external fun w2()

  override external fun y2()

  override external fun z2()

  /**
   * Every outcome is only logged. No state changes on grant, denial or cancel.
   */
  class PermissionCallback : PermissionCallbackBase {
    override fun onGranted() {
      o_2.t("onGranted")
    }

    override fun onDenied() {
      o_2.t("onDenied")
    }

    override fun cancel() {
      o_2.t("cancel")
    }
  }

  /**
   * Does nothing. It serves where an action is required but no work is wanted.
   */
  private object NoopAction : () -> Unit {
    override fun invoke() {
    }
  }

  inner class RetryAction : MainTabLayout.OnUpdateFinishedListener {
    override fun onUpdateFinished() {
      o_2.t(mStrategy.getDefaultIndex())
      // Unlike the scroll path, this call passes false for updateState.
      n4(mStrategy.getDefaultIndex(), false)
    }
  }

  inner class TabPageListener : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      // Both offsets are zero only when the pager rests exactly on a page, so n4 runs after
      // settling and not on every scroll frame.
      if (positionOffset == 0f && positionOffsetPixels == 0) {
        o_2.t(position)
        n4(position, true)
      }
    }

    override fun onPageSelected(position: Int) {
      super.onPageSelected(position)
      o_2.t(position)
      // The position is saved as DEFAULT_INDEX on every selection, so RetryAction returns to the
      // last page the user chose.
      currentTab = position
      // Only the page at the strategy's refresh index reloads presenter data. Other pages keep
      // what they show.
      if (position == mStrategy.getRefreshIndex()) {
        presenter?.refreshData()
      }
      val info = UserSystemStore.getUserSystemInfo()
      info.setDEFAULT_INDEX(position)
      UserSystemStore.saveUserSystemInfo(info)
      mStrategy.setCurrentIndex(position)
    }
  }

  inner class PanelAnimatorListener(private val show: Boolean) : EmptyAnimatorListener() {
    override fun onAnimationStart(animation: Animator) {
      super.onAnimationStart(animation)
      // When showing, visibility is settled at the start so the view is correct throughout the
      // animation. When hiding, it is removed only at the end.
      if (show) {
        // p2 returns View?. The cast throws if the id is not found or the view is not a
        // MyTextView.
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
      // Dark and default share the same background drawable and differ only in the button colour.
      container.background = ResourceHelper.getDrawable(2131231000)
      a4().findViewById<SuperTextView>(R.id.tv_later).setSolid(ResourceHelper.getColor(2131099733))
    }
  }

  private inner class DefaultThemeAction : () -> Unit {
    override fun invoke() {
      val container = a4().findViewById<FrameLayout>(R.id.bg)
      container.background = ResourceHelper.getDrawable(2131231000)
      a4().findViewById<SuperTextView>(R.id.tv_later).setSolid(ResourceHelper.getColor(2131099886))
    }
  }

  private inner class NightThemeAction : () -> Unit {
    override fun invoke() {
      val container = a4().findViewById<FrameLayout>(R.id.bg)
      container.background = ResourceHelper.getDrawable(2131231001)
      a4().findViewById<SuperTextView>(R.id.tv_later).setSolid(ResourceHelper.getColor(2131099803))
    }
  }
}
