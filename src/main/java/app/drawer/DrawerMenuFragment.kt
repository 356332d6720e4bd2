/*
 * Runs the main activity's left navigation drawer and the tabbed page it backs. Each drawer entry
 * gets a click handler that closes the drawer and then opens a screen, posts an EventBus event or
 * shows a confirm or register prompt, depending on the session's login state. updateNavInfo and
 * updateLogoutButton read the current user from the session manager to fill in the phone number,
 * balance and login/logout button. onPageScrolled records the page index that onHideTab later
 * checks, and shows one-time eSIM notices whose shown flags are stored in UserSettingsStore.
 * Actions backed by the presenter do nothing until setPresenter supplies one.
 */
package app.drawer

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import androidx.drawerlayout.widget.DrawerLayout
import app.page.TabPageBase
import com.mirelor.R
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.MainPresenter
import com.mirelor.ui.activity.CreateNewNumberActivity2
import com.mirelor.ui.activity.InviteCodeActivity
import com.mirelor.ui.activity.InviteFriendActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.ManageDevicesActivity
import com.mirelor.ui.activity.RechargeActivity
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.ui.activity.UpdateNumAndSetAccActivity
import com.mirelor.ui.activity.WebViewActivity
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.RegisterPromptDialog
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.MessageDialogBuilder
import app.event.DraftEvent
import app.event.MessageEvent
import app.dao.manager.UserSettingsStore
import app.dao.manager.UserSystemInfoHolder
import logging.Logger
import com.mirelor.utils.FormatUtils as StringUtils2
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_drawer_menu.view.*
import org.greenrobot.eventbus.EventBus

@SuppressLint("SetTextI18n")
class DrawerMenuFragment(private var mainActivity: MainActivity) : TabPageBase() {
    /**
     * Stays null until setPresenter is called, so every presenter?. call before that is a silent
     * no-op.
     */
    private var presenter: MainPresenter? = null
    /**
     * Last index reported by onPageScrolled; onHideTab reads it, so it stays 0 until the first
     * scroll callback.
     */
    private var pageIndex = 0

    override val pageCount: Int
        get() = 2
    override val tabCount: Int
        get() = 4
    override val menuTabIndex: Int
        get() = 1
    override val homeTabIndex: Int
        get() = 0

    /**
     * A stored DEFAULT_INDEX of -1 falls back to tab 2; any other value, for example 0, is
     * returned unchanged.
     */
    override val defaultTab: Int
        get() {
            val info = UserSystemInfoHolder.getUserSystemInfo()
            return if (info.DEFAULT_INDEX == -1) {
                2
            } else {
                info.DEFAULT_INDEX
            }
        }

    override val layoutId: Int
        get() = R.layout.fragment_drawer_menu

    /**
     * On hide, the phone label goes back to the prompt text and both invite rows are hidden; the
     * drawer is closed in both cases.
     */
    override fun onMenuVisible(visible: Boolean) {
        if (!visible) {
            mainActivity.nav_phone_number.text = ResourceHelper.getString2(R.string.phoneNumberPrompt)
            mainActivity.inviteFriend_holder.visibility = View.GONE
            mainActivity.inviteCode_holder.visibility = View.GONE
        }
        mainActivity.drawerLayout.closeDrawer(Gravity.LEFT)
    }

    override fun setPresenter(presenter: MainPresenter?) {
        this.presenter = presenter
    }

    /**
     * Must run after login state or balance changes, because nothing else in this class refreshes
     * these labels.
     */
    fun updateNavInfo() {
        val info = PingMeApplication.getInstance().userSessionManager.queryUser()
        // Country code 44 with number 7700900000 becomes "+44 7700900000"; no number shows the prompt.
        mainActivity.nav_phone_number.text = if (StringUtils2.isNotEmpty(info.phone)) "+" + info.telCode + " " + info.localNumber
            else ResourceHelper.getString2(R.string.phoneNumberPrompt)

        // The balance string goes through formatFourDecimalsFromString before it is prefixed with
        // the navBalance label and a space.
        val balance = PingMeApplication.getInstance().userSessionManager.queryUser().balance2
        val b = ResourceHelper.getString2(R.string.navBalance) + " " + StringUtils.Companion.formatFourDecimalsFromString(balance)
        mainActivity.nav_balance.text = b
        // Keeps the login/logout button in step with the user data just shown.
        updateLogoutButton()
    }

    /**
     * Three cases: logged in with an email or phone shows Logout; logged in with neither hides the
     * button; not logged in shows Login, which opens registration.
     */
    private fun updateLogoutButton() {
        val user = PingMeApplication.getInstance().userSessionManager.queryUser()
        if(PingMeApplication.getInstance().userSessionManager.isLoggedIn && (StringUtils2.isNotEmpty(user.email) || StringUtils2.isNotEmpty(user.phone))){
            mainActivity.logoutOrIn.visibility = View.VISIBLE
            mainActivity.logoutOrIn.text  = ResourceHelper.getString2(R.string.navLogout)
            mainActivity.logoutOrIn.setOnClickListener {
                // Only the button labelled Yes has a listener: it dismisses the dialog and then
                // asks the presenter to log out. The other button just closes the dialog.
                MessageDialogBuilder(mainActivity)
                        .setMessageRes(R.string.logoutMesssage)
                        .setPositiveButton(2131690466, null)
                        .setNegativeButton(R.string.Yes, { dialog, _ ->
                            dialog.dismiss()
                            presenter?.logout()
                        }, true)
                        .create().show()
            }
        }else if(PingMeApplication.getInstance().userSessionManager.isLoggedIn){
            mainActivity.logoutOrIn.visibility = View.GONE
        }else{
            mainActivity.logoutOrIn.visibility = View.VISIBLE
            mainActivity.logoutOrIn.text  = ResourceHelper.getString2(R.string.navlogin)
            mainActivity.logoutOrIn.setOnClickListener {
                RegisterActivity.launcher.openWith(mainActivity, ResourceHelper.getString2(R.string.menu))
            }
        }

    }

    /**
     * The position is passed straight to UpdateNumAndSetAccActivity; signed-out users get the
     * register prompt instead.
     */
    private fun openUpdateNumber(position: Int) {
        if (PingMeApplication.getInstance().userSessionManager.isLoggedIn) {
            UpdateNumAndSetAccActivity.openWith(mainActivity, position)
        } else {
            RegisterPromptDialog(mainActivity, ResourceHelper.getString2(R.string.menu)).showDialog()
        }
    }

    override fun setupClicks() {
        mainActivity.nav_phone_number.setOnClickListener(OnClickListener { openUpdateNumber(0) })
        // LOCKED_CLOSED stops the user from swiping the drawer open; the code can still open and
        // close it.
        mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        mainActivity.nav_addBalance.setOnClickListener(View.OnClickListener {
            RechargeActivity.launcher.openWith(mainActivity, ResourceHelper.getString2(R.string.menu))
            mainActivity.drawerLayout.closeDrawer(Gravity.LEFT)
        })

        // Posts a DraftEvent carrying the string "toBuyPlan()" for an EventBus subscriber to
        // handle; no login check is made here.
        mainActivity.addEsimPlan.setOnClickListener {
            mainActivity.drawerLayout.closeDrawer(Gravity.LEFT)
            val e = DraftEvent(3)
            e.draft = "toBuyPlan()"
            EventBus.getDefault().post(e)
        }

        // The drawer closes first, then either the new-number screen or the register prompt is
        // shown.
        mainActivity.addPlan.setOnClickListener {
            mainActivity.drawerLayout.closeDrawer(Gravity.LEFT)
            if (PingMeApplication.getInstance().userSessionManager.isLoggedIn) {
                CreateNewNumberActivity2.start(mainActivity, ResourceHelper.getString2(R.string.menu))
            } else {
                RegisterPromptDialog(mainActivity, ResourceHelper.getString2(R.string.menu)).showDialog()
            }
        }

        mainActivity.inviteFriend.setOnClickListener(OnClickListener {
            if (PingMeApplication.getInstance().userSessionManager.isLoggedIn) {
                InviteFriendActivity.openWith(mainActivity)
            } else {
                RegisterPromptDialog(mainActivity, ResourceHelper.getString2(R.string.menu)).showDialog()
            }
            mainActivity.drawerLayout.closeDrawer(Gravity.LEFT)
        })
        // This handler checks isGuest rather than isLoggedIn. A guest gets a dialog whose OK
        // button opens registration, and anyone else goes to InviteCodeActivity.
        mainActivity.inviteCode.setOnClickListener(OnClickListener {
            if (PingMeApplication.getInstance().userSessionManager.isGuest) {
                MessageDialogBuilder(mainActivity)
                        .setMessageRes(R.string.shouldHaveAccount)
                        .setCancelButton { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setOkButton { dialog, _ ->
                            RegisterActivity.launcher
                                    .openWith(mainActivity, ResourceHelper.getString2(R.string.menu))
                            dialog.dismiss()
                        }.create().show()
            } else {
                InviteCodeActivity.openWith(mainActivity, false)
            }
        })
        mainActivity.device.setOnClickListener(OnClickListener {
            if (PingMeApplication.getInstance().userSessionManager.isLoggedIn) {
                ManageDevicesActivity.openWith(mainActivity)
            } else {
                RegisterPromptDialog(mainActivity, ResourceHelper.getString2(R.string.menu)).showDialog()
            }
            mainActivity.drawerLayout.closeDrawer(Gravity.LEFT)
        })
        // Depends on the presenter; with a null presenter this only closes the drawer.
        mainActivity.feedback.setOnClickListener(OnClickListener {
            presenter?.openFeedback()
            mainActivity.drawerLayout.closeDrawer(Gravity.LEFT)
        })
        mainActivity.deleteAccount.setOnClickListener(OnClickListener {
            // Deletion runs only from the red Delete button, after the dialog is dismissed; the No
            // button has no listener.
            AlertDialogBuilder(mainActivity)
                    .setIcon(R.drawable.ic_mydouble_setting_red)
                    .setMessage(ResourceHelper.getString2(R.string.deleteAccountPrompt))
                    .setPositiveButton(R.string.delete, { dialog, _ ->
                        dialog.dismiss()
                        presenter?.deleteAccount()
                    }, R.color.Red)
                    .setNegativeButton(R.string.No, null, false)
                    .create().show()
        })
        mainActivity.privacy.setOnClickListener(OnClickListener {
            WebViewActivity.launcher.startWithLoading(mainActivity,
                    StringUtils.getPrivacyLink(), ResourceHelper.getString2(R.string.privacyPolicy), ResourceHelper.getString2(R.string.menu)
                    , true)
            mainActivity.drawerLayout.closeDrawer(Gravity.LEFT)
        })
        // Sets the button's initial state once the click handlers are wired.
        updateLogoutButton()
    }

    /**
     * Only page 3 can hide its tab strip. Hiding also calls setNoScroll(true) on the view pager so
     * the user cannot page away while the tabs are gone.
     */
    override fun onHideTab(hide: Boolean) {
        super.onHideTab(hide)
        Logger.log("onHideTab: $hide index: $pageIndex")
        if (pageIndex != 3) {
            return
        }
        if (hide) {
            pageView().tabLayout.visibility = View.GONE
            pageView().viewPager.setNoScroll(true)
        } else {
            pageView().tabLayout.visibility = View.VISIBLE
            pageView().viewPager.setNoScroll(false)
        }
    }

    /**
     * The index is stored before any notice logic runs, so a later onHideTab sees the current
     * page.
     */
    override fun onPageScrolled(index: Int) {
        super.onPageScrolled(index)
        pageIndex = index
        Logger.log("onPageScrolled index: $index")
        // One settings object holds both flags; it is changed and written back in each branch, so
        // setting one flag keeps the other.
        val noticeBuyData = UserSettingsStore.noticeBuyData
        // The eSIM notice appears at most once: it needs page 3, the flag still unset, the popup
        // enabled by the handshake data, and a user with a callpin, an email or phone, and an
        // esimUrl.
        if (index == 3 && !noticeBuyData.hasShowToBuyData) {
            val o = PingMeApplication.getInstance().cacheDaoManager.handShaking

            if(o.enableEsimPopup) {
                val user = PingMeApplication.getInstance().userSessionManager.queryUser()
                val vo = PingMeApplication.getInstance().cacheDaoManager.handShaking
                val isNew = vo.isnewaccount
                if(!StringUtils.isEmpty(user.callpin) && (!StringUtils.isEmpty(user.email) || !StringUtils.isEmpty(user.phone)) && !StringUtils.isEmpty(vo.esimUrl)
                ) {
                    // The flag is saved before anything is shown, so closing the app mid-notice
                    // will not show it again.
                    noticeBuyData.hasShowToBuyData = true
                    UserSettingsStore.noticeBuyData = noticeBuyData
                    // Existing accounts get a dialog built from the handshake's esimTip texts. New
                    // accounts get an overlay on the page instead, and both paths post the
                    // "toBuyPlan()" message.
                    if (!isNew) {
                        MessageDialogBuilder(mainActivity)
                                .setTitle(vo.esimTip.dataTitle)
                                .setMessage(vo.esimTip.dataTip)
                                .setStacked(true)
                                .setPositiveButton(R.string.invce_menu_item_esim_plan, { dialog, which ->
                                    dialog?.dismiss()
                                    EventBus.getDefault().post(MessageEvent("toBuyPlan()"))
                                })
                                .create().show()
                    } else {

                        pageView().noticeAddEsim.visibility = View.VISIBLE
                        // swallow touches so the overlay blocks the page beneath it
                        pageView().noticeAddEsim.setOnTouchListener { _, _ -> true }
                        pageView().addEsimDataPlanGotIt.setOnClickListener {
                            pageView().noticeAddEsim.visibility = View.GONE
                            EventBus.getDefault().post(MessageEvent("toBuyPlan()"))
                        }
                    }
                }
            }
        }
        // The introducing overlay on page 2 shows only while isAlternateKeypadGuide is false, and
        // only once, because its flag is saved straight away.
        if(!UserSettingsStore.isAlternateKeypadGuide) {
            if (index == 2 && !noticeBuyData.hasShowIntroducing){
                noticeBuyData.hasShowIntroducing = true
                UserSettingsStore.noticeBuyData = noticeBuyData
                pageView().introducingEsimDataHolder.visibility = View.VISIBLE
                pageView().introducingEsimDataHolder.setOnTouchListener { v, event -> true }

                // Got-it only hides the overlay and posts no event, unlike the eSIM notice.
                pageView().introducingEsimDataGetIt.setOnClickListener {
                    pageView().introducingEsimDataHolder.visibility = View.GONE

                }
            }
        }
    }

}
