/*
 * Drives the account screen of a hosted fragment: it wires click handlers on the fragment's views
 * and redraws them from the user session, the settings store, the cached hand-shaking data and the
 * bonus data the presenter delivers. Views are looked up again through the fragment's root view on
 * each call instead of being cached. User actions such as logout, account deletion, the notify
 * toggle, the silent toggle and the reward rows are forwarded to the presenter through safe calls,
 * so they do nothing until attachPresenter has run. updateAccountView picks the account block's
 * layout from login state and which of phone and email are blank, and refreshBalance, onLoginEvent
 * and updateAdAndMission all reuse it. Reward rows are switched between full alpha with a live
 * listener and half alpha with an empty listener, and a first-run guide chains the recharge tip, a
 * scroll and the check-in tip.
 */
package com.mirelor.multiple.wetalk.fragment

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.google.android.gms.ads.AdRequest
import com.mirelor.R
import com.mirelor.been.BonusVO
import com.mirelor.been.OrderInfo
import com.mirelor.been.ZipVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.ProfilePresenter2
import com.mirelor.ui.activity.BillingActivity
import com.mirelor.ui.activity.CheckHistoryListActivity
import com.mirelor.ui.activity.InviteCodeActivity
import com.mirelor.ui.activity.InviteFriendActivity
import com.mirelor.ui.activity.ManageDevicesActivity
import com.mirelor.ui.activity.MemberCentreActivity
import com.mirelor.ui.activity.RechargeActivity
import com.mirelor.ui.activity.RecordingsActivity
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.ui.activity.UpdateYourProfileActivity
import com.mirelor.ui.activity.WebViewActivity
import com.mirelor.utils.AdBannerLoader
import com.mirelor.utils.DurationFormatter
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.GuideBuilder
import com.mirelor.utils.PhoneUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.utils.AdManager
import com.mirelor.widget.GuideView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.OnItemClickListener2
import com.mirelor.widget.RegisterPromptDialog
import com.mirelor.widget.UserActionPopup

import com.mirelor.multiple.wetalk.fragment.AccountView

import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.MessageDialogBuilder

import app.dao.manager.UserSettingsStore
import app.dao.manager.UserSystemInfoHolder

import app.event.BalanceEvent
import app.event.MembershipChangedEvent
import app.event.RegisterEvent

import app.text.TextUtils2

import ads.AdBannerView

import org.greenrobot.eventbus.EventBus

import recyclerbase.HostFragment

import app.model.UserInfo

/**
 * SetTextI18n is suppressed because several labels are built by string concatenation, such as the
 * phone line, the expiry line and the mission reward line.
 */
@SuppressLint("SetTextI18n")
class AccountFragmentView(
    fragment: HostFragment,
) : AccountView {
    /**
     * Host fragment whose root view and activity every lookup and launch goes through; the class
     * keeps no view references besides the banner and the guide popup.
     */
    private val mFragment: HostFragment = fragment

    /**
     * Always returns VISIBLE; updateHeader applies it to the silent-mode holder, so that block is
     * shown on every header update.
     */
    fun getSilentVisibility(): Int {
        return View.VISIBLE
    }

    /**
     * Null until attachPresenter runs; every presenter?. call before then is skipped, and
     * updateBonus checks it explicitly before drawing the check-in and video rows.
     */
    private var presenter: ProfilePresenter2? = null
    /**
     * Banner created on demand by updateAdAndMission; null means no banner is attached to
     * faceHolder, which is what lets a later call build one again after a member's banner was
     * removed.
     */
    private var adView: AdBannerView? = null
    /**
     * Holds whichever guide popup was built last; both tips write here, so dismissCheckInTip and
     * scrollToCheckIn dismiss the most recent one.
     */
    private var tipPopup: GuideView? = null

    /**
     * Must run before user actions are expected to reach the presenter; the reference is simply
     * replaced on a second call.
     */
    override fun attachPresenter(presenter: ProfilePresenter2) {
        this.presenter = presenter
    }

    /**
     * Binds the static listeners on the current root view. Listeners that depend on login or bonus
     * data are set again later by bindRemindClick, updateBonus, updateAccountView and the row
     * update methods, and each later call replaces whatever listener the view had.
     */
    override fun bindClickListeners() {
        // The recharge tag and the add-balance entry open the same recharge screen with the same
        // string resource argument.
        mFragment.requireView().findViewById<MyTextView>(R.id.rechargeTag).setOnClickListener {
            RechargeActivity.launch_(mFragment.requireActivity(), ResourceHelper.getString(2131690506))
        }

        mFragment.requireView().findViewById<MyTextView>(R.id.addBalance).setOnClickListener {
            RechargeActivity.launch_(mFragment.requireActivity(), ResourceHelper.getString(2131690506))
        }

        // Starting handler always shows the register prompt; updateBonus replaces it with one that
        // checks login at click time and opens the member centre.
        mFragment.requireView().findViewById<RelativeLayout>(R.id.goOn).setOnClickListener {
            RegisterPromptDialog(mFragment.requireActivity(), ResourceHelper.getString(2131690506)).showDialog()
        }

        mFragment.requireView().findViewById<MyTextView>(R.id.rates).setOnClickListener {
            // The rates link from the cached hand-shaking data is used when it is not blank.
            val flatRate = PingMeApplication.instance.cacheDaoManager.handShaking.ratesLink
            // takeIf turns a blank link into null, which selects the fallback address built below.
            var link = flatRate.takeIf { !FormatUtils.isBlank(it) }
            if (link == null) {
                val recentGspLangCode = UserSystemInfoHolder.getUserSystemInfo().LANGUAGECODE
                val url = "https://app.example/portal/rate.html"
                // Only "zh_cn" and "zh_tw" map to country code CN, every other language code maps
                // to US. For example "en_us" yields
                // "?countrycode=US&clientTag=WeTalkAndroid&languagecode=en_us" appended to the
                // portal address.
                val queryString = when (recentGspLangCode) {
                    "zh_cn", "zh_tw" -> "?countrycode=CN"
                    else -> "?countrycode=US"
                }
                link = url + queryString + "&clientTag=WeTalkAndroid&languagecode=" + recentGspLangCode
            }
            // Opens whichever link was chosen in the in-app web view with two string resources as
            // its extra arguments.
            WebViewActivity.start(mFragment.requireActivity(), link, ResourceHelper.getString(2131689895), ResourceHelper.getString(
                2131690506))
        }

        // Login is checked when the entry is clicked, not when it is bound, so this and the other
        // history entries follow later login changes without rebinding; logged-out users get the
        // register prompt.
        mFragment.requireView().findViewById<MyTextView>(R.id.call_history).setOnClickListener {
            if (PingMeApplication.instance.userSessionManager.isLoggedIn()) {
                CheckHistoryListActivity.launch(
                    mFragment.requireActivity(),
                    CheckHistoryListActivity.Type.Call
                )
            } else {
                RegisterPromptDialog(mFragment.requireActivity(), ResourceHelper.getString(2131690506)).showDialog()
            }
        }

        // Billing history uses the same click-time login check as the call history.
        mFragment.requireView().findViewById<MyTextView>(R.id.bill_history).setOnClickListener {
            if (PingMeApplication.instance.userSessionManager.isLoggedIn()) {
                BillingActivity.start(mFragment.requireActivity())
            } else {
                RegisterPromptDialog(mFragment.requireActivity(), ResourceHelper.getString(2131690506)).showDialog()
            }
        }

        // Subscription history opens the same history list with the Subscription type and a step
        // argument of 5.
        mFragment.requireView().findViewById<MyTextView>(R.id.subscription_history)
            .setOnClickListener {
                if (PingMeApplication.instance.userSessionManager.isLoggedIn()) {
                    CheckHistoryListActivity.launchWithStep(
                        mFragment.requireActivity(),
                        CheckHistoryListActivity.Type.Subscription, 5
                    )
                } else {
                    RegisterPromptDialog(mFragment.requireActivity(), ResourceHelper.getString(2131690506)).showDialog()
                }
            }

        // SMS history follows the same login check and opens the list with the Sms type.
        mFragment.requireView().findViewById<MyTextView>(R.id.sms_history).setOnClickListener {
            if (PingMeApplication.instance.userSessionManager.isLoggedIn()) {
                CheckHistoryListActivity.launch(mFragment.requireActivity(),
                    CheckHistoryListActivity.Type.Sms)
            } else {
                RegisterPromptDialog(mFragment.requireActivity(), ResourceHelper.getString(2131690506)).showDialog()
            }
        }

        // The remind entry's behaviour is chosen by login state at bind time, so onLoginEvent
        // calls this again after every login change.
        bindRemindClick()

        mFragment.requireView().findViewById<MyTextView>(R.id.inviteCode).setOnClickListener {
            // Guests see a confirmation dialog first; its OK button opens registration, while
            // other users go straight to the invite-code screen.
            if (PingMeApplication.instance.userSessionManager.isGuest()) {
                AlertDialogBuilder(mFragment.requireActivity())
                    .setMessageRes(2131689978)
                    .setCancelButton { it, _ -> it.dismiss() }
                    .setOkButton { it, _ ->
                        RegisterActivity.start(mFragment.requireActivity(), ResourceHelper.getString(2131690506))
                        // The dialog is dismissed only after the register screen has been started.
                        it.dismiss()
                    }
                    .create()
                    .show()
            } else {
                InviteCodeActivity.openWith(mFragment.requireActivity(), false)
            }
        }

        // Inviting friends has no login or guest check here; updateBonus controls whether its row
        // is visible at all.
        mFragment.requireView().findViewById<MyTextView>(R.id.inviteFriend).setOnClickListener {
            InviteFriendActivity.Companion.start(mFragment.requireActivity())
        }

        mFragment.requireView().findViewById<MyTextView>(R.id.feedback).setOnClickListener {
            presenter?.intent
        }

        mFragment.requireView().findViewById<MyTextView>(R.id.privacy).setOnClickListener {
            // The privacy page opens through the loading variant of the web view, with the link
            // taken from FormatUtils.
            WebViewActivity.startWithLoading(mFragment.requireActivity(), FormatUtils.getPrivacyLink(), ResourceHelper.getString(2131689887), ResourceHelper.getString(
                2131690506), true)
        }

        // The set-account row opens registration; its label and visibility are set by
        // updateAccountView.
        mFragment.requireView().findViewById<MyTextView>(R.id.setAccount).setOnClickListener {
            RegisterActivity.start(mFragment.requireActivity(), ResourceHelper.getString(2131690506))
        }

        // Opens registration in its update-phone mode, passing true for that flag.
        mFragment.requireView().findViewById<MyTextView>(R.id.updatePhone).setOnClickListener {
            RegisterActivity.startWithUpdatePhone(mFragment.requireActivity(), ResourceHelper.getString(2131690506), true)
        }

        // The confirm dialog's positive button has a null listener; logging out happens in the
        // negative button's handler, which dismisses the dialog first and then calls
        // presenter?.logout().
        mFragment.requireView().findViewById<MyTextView>(R.id.logout).setOnClickListener {
            AlertDialogBuilder(mFragment.requireActivity())
                .setMessageRes(2131690468)
                .setPositiveButton(
                    2131690466,
                    null
                )
                .setNegativeButton(
                    2131690467,
                    { d, w ->
                        d.dismiss()
                        presenter?.logout()
                    }, true)
                .create()
                .show()
        }

        // The login row is only visible while logged out, as set by updateAccountView.
        mFragment.requireView().findViewById<MyTextView>(R.id.login).setOnClickListener {
            RegisterActivity.start(mFragment.requireActivity(), ResourceHelper.getString(2131690506))
        }

        mFragment.requireView().findViewById<MyTextView>(R.id.recordings).setOnClickListener {
            RecordingsActivity.start(mFragment.requireActivity())
        }

        // The device manager row is shown only for logged-in users by updateAccountView.
        mFragment.requireView().findViewById<MyTextView>(R.id.device).setOnClickListener {
            ManageDevicesActivity.openWith(mFragment.requireActivity())
        }

        // The toggle goes to the presenter; the switch icon and the time fields are redrawn
        // afterwards by updateTimeRange.
        mFragment.requireView().findViewById<ImageView>(R.id.silentSwitch).setOnClickListener {
            presenter?.toggleSilent()
        }
        // Opens a fresh time picker titled by a string resource; the picked item's tag1 becomes
        // the start field's text and its tag2 the duration label. The listener only changes
        // labels, and updateTimeRange later rewrites both fields from UserSettingsStore.
        mFragment.requireView().findViewById<TextView>(R.id.startTime).setOnClickListener {
            DurationFormatter().pickTime(
                mFragment.requireActivity(),
                ResourceHelper.getString(2131690701),
                object : OnItemClickListener2<ZipVO> {
                    override fun onItemClick(item: ZipVO) {
                        mFragment.requireView().findViewById<TextView>(R.id.startTime).setText(item.tag1)
                        mFragment.requireView().findViewById<TextView>(R.id.tvDuration).setText(item.tag2)
                    }
                })
        }
        // Same as the start field, but for the end field, with its own title resource; both
        // pickers write the shared duration label.
        mFragment.requireView().findViewById<TextView>(R.id.endTime).setOnClickListener {
            DurationFormatter().pickTime(
                mFragment.requireActivity(),
                ResourceHelper.getString(2131690700),
                object : OnItemClickListener2<ZipVO> {
                    override fun onItemClick(item: ZipVO) {
                        mFragment.requireView().findViewById<TextView>(R.id.endTime).setText(item.tag1)
                        mFragment.requireView().findViewById<TextView>(R.id.tvDuration).setText(item.tag2)
                    }
                })
        }
    }

    /**
     * Logged-in users get full alpha and a listener that calls toggleNotify(true); everyone else
     * gets half alpha and an empty listener that replaces any earlier one, so the entry looks
     * disabled and does nothing.
     */
    private fun bindRemindClick() {
        if (PingMeApplication.instance.userSessionManager.isLoggedIn()) {
            mFragment.requireView().findViewById<MyTextView>(R.id.remind).setOnClickListener {
                presenter?.toggleNotify(true)
            }
            mFragment.requireView().findViewById<RelativeLayout>(R.id.remind_holder).alpha = 1f
        } else {
            mFragment.requireView().findViewById<MyTextView>(R.id.remind).setOnClickListener { }
            mFragment.requireView().findViewById<RelativeLayout>(R.id.remind_holder).alpha = 0.5f
        }
    }


    /**
     * Sets the fixed parts of the header: silent holder visibility, version text and logos, hides
     * the expiry line and shows vipState2 in place of vipState, then redraws the silent section.
     */
    override fun updateHeader() {
        mFragment.requireView().findViewById<LinearLayout>(R.id.silentHolder).visibility = getSilentVisibility()

        // Expiry is hidden here by default; updateBonus shows it again for members.
        mFragment.requireView().findViewById<SuperTextView>(R.id.expireDate).visibility = View.GONE
        mFragment.requireView().findViewById<TextView>(R.id.version).text = PhoneUtils.getVersionInfo()

        mFragment.requireView().findViewById<ImageView>(R.id.app_logo).setImageResource(2131558810)
        mFragment.requireView().findViewById<ImageView>(R.id.app_logo_text).setImageResource(2131558812)
        mFragment.requireView().findViewById<ImageView>(R.id.vipState).visibility =View.GONE
        mFragment.requireView().findViewById<ImageView>(R.id.vipState2).visibility =View.VISIBLE

        // The stored silent-mode flag decides which color set and icon updateTimeRange applies.
        if (UserSettingsStore.isSilentModeOn) {
            updateTimeRange(true)
        } else {
            updateTimeRange(false)
        }
    }

    /**
     * Applies bonus data: benefits text, membership icons and expiry, the member-centre click, the
     * invite rows, the check-in and video rows and the mission reward label.
     */
    override fun updateBonus(result: BonusVO) {
        LogUtils.t(result.membershipBenefits)
        LogUtils.t(result.membershipExpireDate)


        mFragment.requireView().findViewById<SuperTextView>(R.id.benefits).text=result.membershipBenefits


        // Both branches post MembershipChangedEvent; membership only decides whether the expiry
        // line shows and which drawable both vip icons get.
        if (!PingMeApplication.instance.cacheDaoManager.handShaking.isMembership) {
            EventBus.getDefault().post(MembershipChangedEvent())
            mFragment.requireView().findViewById<SuperTextView>(R.id.expireDate).visibility = View.GONE
            val vipState = mFragment.requireView().findViewById<ImageView>(R.id.vipState)
            vipState.setImageDrawable(ResourceHelper.getDrawable(2131558977))
            mFragment.requireView().findViewById<ImageView>(R.id.vipState2).setImageDrawable(ResourceHelper.getDrawable(2131558977))
        } else {
            EventBus.getDefault().post(MembershipChangedEvent())
            mFragment.requireView().findViewById<SuperTextView>(R.id.expireDate).visibility = View.VISIBLE
            // The expiry line is the string resource followed directly by the server's date, with
            // no separator added here.
            mFragment.requireView().findViewById<SuperTextView>(R.id.expireDate).text = ResourceHelper.getStringFromId(2131690481) + result.membershipExpireDate

            val vipState = mFragment.requireView().findViewById<ImageView>(R.id.vipState)
            vipState.setImageDrawable(ResourceHelper.getDrawable(2131558758))
            mFragment.requireView().findViewById<ImageView>(R.id.vipState2).setImageDrawable(ResourceHelper.getDrawable(2131558758))
        }

        // Replaces the handler set in bindClickListeners; it captures this result's expiry date
        // and checks login when clicked.
        mFragment.requireView().findViewById<RelativeLayout>(R.id.goOn).setOnClickListener {
            if (PingMeApplication.instance.userSessionManager.isLoggedIn()) {
                MemberCentreActivity.start(mFragment.requireActivity(), result.membershipExpireDate)
            } else {
                RegisterPromptDialog(mFragment.requireActivity(), ResourceHelper.getString(2131690506)).showDialog()
            }
        }

        // canInvite controls the invite-friend row and canSetInviter the invite-code row; both
        // reward labels show the same inviteBonusGif text.
        if (result.canInvite) {
            mFragment.requireView().findViewById<LinearLayout>(R.id.inviteFriend_holder).visibility =
                View.VISIBLE
            mFragment.requireView().findViewById<TextView>(R.id.inviteFriendReward).text =
                result.inviteBonusGif
        } else {
            mFragment.requireView().findViewById<LinearLayout>(R.id.inviteFriend_holder).visibility =
                View.GONE
        }

        if (result.canSetInviter) {
            mFragment.requireView().findViewById<LinearLayout>(R.id.inviteCode_holder).visibility =
                View.VISIBLE
            mFragment.requireView().findViewById<TextView>(R.id.inviteCodeReward).text =
                result.inviteBonusGif
        } else {
            mFragment.requireView().findViewById<LinearLayout>(R.id.inviteCode_holder).visibility =
                View.GONE
        }
        // Without a presenter the check-in and video rows keep their current state, while the
        // labels below are still written.
        if (presenter != null) {
            // Expects checkInOrder to hold at least one entry, since first() throws
            // NoSuchElementException on an empty list; only its first entry is read.
            val checkInOrder: OrderInfo = result.checkInOrder.first()
            // The row is enabled only when the source is exactly "admod", the order is allowed and
            // an interstitial is loaded; every other case is dimmed. For example an allowed
            // "admod" order with no interstitial loaded gives ("", false).
            if (checkInOrder.source == "admod" && checkInOrder.isAllow && AdManager.hasInterstitialAd()) {
                updateCheckInDaily("admod", true)
            } else {
                updateCheckInDaily("", false)
            }

            // Same rule for the video row, using the first watchVideoOrder entry and requiring a
            // loaded rewarded ad; it also throws if that list is empty.
            val watchVideoOrder: OrderInfo = result.watchVideoOrder.first()
            if (watchVideoOrder.source == "admod" && watchVideoOrder.isAllow && AdManager.hasRewardedAd()) {
                updateWatchVideo("admod", true)
            } else {
                updateWatchVideo("", false)
            }
        }

        // Reward labels are written whether or not a presenter is attached.
        mFragment.requireView().findViewById<TextView>(R.id.checkReward).text = result.checkInBonusGif

        mFragment.requireView().findViewById<TextView>(R.id.watchReward).text = result.videoBonusGif

        // Only an exact 0f bonus selects the fixed string; any other value, including a negative
        // one, goes through the scaling below.
        if (result.tapjoyBonus == 0f) {
            mFragment.requireView().findViewById<TextView>(R.id.tapjoyMissionReward).text = ResourceHelper.getStringFromId(2131690029)
        } else {
            // The bonus is scaled by 10000 and then rounded to the nearest whole number. For example,
            // 0.0125 gives 125. Because the value is a float, a product landing just under a whole
            // number is rounded up to it.
            val slice = (result.tapjoyBonus) * 10000
            // The label is the two string resources around the rounded number, joined by single
            // spaces; Math.round on a Float returns an Int, so no decimal point appears.
            mFragment.requireView().findViewById<TextView>(R.id.tapjoyMissionReward).text =
                ResourceHelper.getStringFromId(2131689677) + " " + Math.round(slice) + " " + ResourceHelper.getStringFromId(2131690231)
        }
    }

    /**
     * An open state uses setRemindIcon's drawable and a closed state another drawable; these are
     * the same two resources the silent switch uses for on and off.
     */
    override fun updateRemind(isOpen: Boolean) {
        if (isOpen) setRemindIcon()
        else mFragment.requireView().findViewById<MyTextView>(R.id.remind).setDrawable2(
            ResourceHelper.getDrawable(2131558928)
        )
        // The second show state is only switched on, never off, so after the first call it stays
        // on.
        if (!mFragment.requireView().findViewById<MyTextView>(R.id.remind).isShowState2()) {
            mFragment.requireView().findViewById<MyTextView>(R.id.remind).setShowState2(true)
        }
    }

    /**
     * Posts the same MembershipChangedEvent that updateBonus posts, without changing any view.
     */
    override fun postRefreshEvent() {
        EventBus.getDefault().post(MembershipChangedEvent())
    }

    /**
     * The session's balance2 string is first formatted to four decimals and then as a dollar
     * amount before display.
     */
    override fun updateBalance() {
        mFragment.requireView().findViewById<TextView>(R.id.balance).text =
            FormatUtils.formatDollarAmount(FormatUtils.formatFourDecimalsFromString(PingMeApplication.instance.userSessionManager.queryUser().balance2))
    }

    /**
     * Redraws the account block, writes the balance, calls toggleNotify(false), applies
     * accessibility spacing and may schedule the first-run guide, in that order.
     */
    override fun refreshBalance() {
        val userSession = PingMeApplication.instance.userSessionManager.queryUser()
        val isUserLoggedIn = PingMeApplication.instance.userSessionManager.isLoggedIn()
        updateAccountView(userSession, isUserLoggedIn)

        mFragment.requireView().findViewById<TextView>(R.id.balance).text =
            FormatUtils.formatDollarAmount(FormatUtils.formatFourDecimalsFromString(userSession.balance2))
        presenter?.toggleNotify(false)

        // With accessibility on, space out the tag's characters so they are read one by one
        if (TextUtils2.isAccessibilityEnabled) {
            // Double spaces are stripped first so spacing added by an earlier refresh is undone
            // rather than widened. For example "A  B" becomes "AB" and is then spaced again to "A
            // B"; single spaces in the text are kept.
            val text = mFragment.requireView().findViewById<MyTextView>(R.id.rechargeTag).text.toString().replace("  ", "")
            val sb = StringBuffer()
            var len = text.length
            var i = 0
            while (i < len) {
                // Two spaces go before every character except the first, so "ABC" becomes "A  B
                // C".
                if (i != 0) sb.append("  ")
                sb.append(text[i])
                // Each pass writes the partial string; the write after the last character leaves
                // the fully spaced text.
                mFragment.requireView().findViewById<MyTextView>(R.id.rechargeTag).text = sb.toString()
                i++
            }
        }

        // The tip is posted 400 ms later on the tag's own queue; the flag is only cleared in
        // scrollToCheckIn, so the guide is scheduled again on each refresh until the recharge tip
        // has been dismissed.
        if (UserSettingsStore.isProfileGuide) {
            mFragment.requireView().findViewById<MyTextView>(R.id.rechargeTag)
                .postDelayed(checkInTipRunnable, 400)
        }
    }

    /**
     * Reacts to a login change: logging in asks the presenter to set up ads and load bonus data,
     * while logging out resets the reward-related rows locally.
     */
    override fun onLoginEvent(event: RegisterEvent) {
        LogUtils.w(event)
        val userSession = PingMeApplication.instance.userSessionManager.queryUser()
        LogUtils.w(userSession)

        if (event.isLoggedIn()) {
            presenter?.initAdmob()
            presenter?.loadBonus()
        } else {
            // The session queried above is written back unchanged and a BalanceEvent(false) is
            // posted for other listeners.
            PingMeApplication.instance.userSessionManager.updateUser(userSession)
            EventBus.getDefault().post(BalanceEvent(false))
            // Each invite row is hidden only if it is currently visible; the result is the same as
            // hiding it unconditionally.
            if (mFragment.requireView().findViewById<LinearLayout>(R.id.inviteCode_holder).visibility == View.VISIBLE) {
                mFragment.requireView().findViewById<LinearLayout>(R.id.inviteCode_holder).visibility =
                    View.GONE
            }
            if (mFragment.requireView().findViewById<LinearLayout>(R.id.inviteFriend_holder).visibility == View.VISIBLE) {
                mFragment.requireView().findViewById<LinearLayout>(R.id.inviteFriend_holder).visibility =
                    View.GONE
            }
            // All three reward rows are dimmed with empty listeners, because the bonus data behind
            // them belongs to the previous login.
            updateWatchVideo("", false)
            updateCheckInDaily("", false)
            updateTapjoyMission(false)
        }
        // Both steps run for either outcome, so the remind entry and the account block always
        // match the new login state.
        bindRemindClick()
        updateAccountView(userSession, event.isLoggedIn())
    }

    /**
     * Lays out the account block. While logged in, one of four branches is chosen by which of
     * phone and email are blank; while logged out, a fixed prompt layout is used. Listeners on the
     * number and email fields are replaced on every call.
     */
    override fun updateAccountView(userSession: UserInfo, isUserLoggedIn: Boolean) {
        LogUtils.t(isUserLoggedIn)
        LogUtils.w(userSession)

        // The more button is hidden only when both phone and email are blank; a single filled
        // field is enough to show it.
        mFragment.requireView().findViewById<SuperTextView>(R.id.more)
            .setVisibility(if (FormatUtils.isBlank(userSession.phone) && FormatUtils.isBlank(userSession.email)) View.GONE else View.VISIBLE)
        // The popup content is inflated fresh for each click, and setAccount and premiseWhite are
        // hidden inside that popup view, not in the fragment's own layout.
        mFragment.requireView().findViewById<SuperTextView>(R.id.more).setOnClickListener {
            val customView = LayoutInflater.from(mFragment.requireActivity())
                .inflate(2131493106, null)
            customView.findViewById<View>(R.id.setAccount).visibility = View.GONE
            customView.findViewById<View>(R.id.premiseWhite).visibility = View.GONE

            var anchor = mFragment.requireView().findViewById<SuperTextView>(R.id.more)

            // Of the popup's actions, only the third and fourth are handled here: the third asks
            // to confirm account deletion and the fourth opens profile editing.
            UserActionPopup.showAnchored(anchor, customView, userSession, object : UserActionPopup.UserActionListener {

                override fun onThirdAction(popupWindow: PopupWindow?, userSession: UserInfo?) {
                    MessageDialogBuilder(mFragment.requireActivity())
                        .setLayout(2131558866)
                        .setTitle(ResourceHelper.getString(2131690309))
                        .setPositiveButton(
                            2131689602,
                            { d, w ->
                                d.dismiss()
                                // The dialog is dismissed before the presenter is asked to delete
                                // the account.
                                presenter?.deleteAccount()
                            },
                            2131099893
                        )
                        .setNegativeButton(
                            2131689541,
                            null,
                            false)
                        .create()
                        .show()
                }

                override fun onFourthAction(popupWindow: PopupWindow?, userSession: UserInfo?) {
                    UpdateYourProfileActivity.start(mFragment.requireActivity(), false)
                }
            })
        }

        // Logged-in defaults are set first, and the branches below may override them, for example
        // the vip icon pair.
        if (isUserLoggedIn) {
            mFragment.requireView().findViewById<LinearLayout>(R.id.device_holder).visibility = View.VISIBLE
            mFragment.requireView().findViewById<LinearLayout>(R.id.recordingsHolder).visibility = View.VISIBLE
            mFragment.requireView().findViewById<LinearLayout>(R.id.logout_holder).visibility = View.VISIBLE
            // The update-phone row needs a phone number; logout stays visible unless both phone
            // and email are blank.
            if (FormatUtils.isBlank(userSession.phone)) {
                mFragment.requireView().findViewById<LinearLayout>(R.id.updatePhone_holder).visibility = View.GONE
                if (FormatUtils.isBlank(userSession.email)) {
                    mFragment.requireView().findViewById<LinearLayout>(R.id.logout_holder).visibility = View.GONE
                }
            } else {
                mFragment.requireView().findViewById<LinearLayout>(R.id.updatePhone_holder).visibility = View.VISIBLE
            }
            mFragment.requireView().findViewById<LinearLayout>(R.id.login_holder).visibility = View.GONE
            mFragment.requireView().findViewById<ImageView>(R.id.vipState).visibility = View.GONE
            mFragment.requireView().findViewById<ImageView>(R.id.vipState2).visibility = View.VISIBLE

            // No contact data: both fields show prompt strings, the set-account row is shown, and
            // clicking either field opens registration.
            if (FormatUtils.isBlank(userSession.phone) && FormatUtils.isBlank(userSession.email)) {
                mFragment.requireView().findViewById<MyTextView>(R.id.number).visibility = View.VISIBLE
                mFragment.requireView().findViewById<MyTextView>(R.id.email).visibility = View.VISIBLE
                mFragment.requireView().findViewById<MyTextView>(R.id.number).setShowState2(false)
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setPadding(ResourceHelper.getDimensionPixelSize(2131165257), 0, 0, 0)
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setText(ResourceHelper.getStringFromId(2131690610))
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setTextColor(ResourceHelper.getColor(2131099913))
                mFragment.requireView().findViewById<MyTextView>(R.id.email)
                    .setTextColor(ResourceHelper.getColor(2131099913))
                mFragment.requireView().findViewById<MyTextView>(R.id.email)
                    .setText(ResourceHelper.getStringFromId(2131689974))
                mFragment.requireView().findViewById<LinearLayout>(R.id.setAccount_holder)
                    .visibility = View.VISIBLE
                mFragment.requireView().findViewById<MyTextView>(R.id.setAccount)
                    .setText(ResourceHelper.getStringFromId(2131689973))
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setOnClickListener {
                        RegisterActivity.start(mFragment.requireActivity(), ResourceHelper.getString(2131690506))
                    }
                mFragment.requireView().findViewById<MyTextView>(R.id.email)
                    .setOnClickListener {
                        RegisterActivity.start(mFragment.requireActivity(), ResourceHelper.getString(2131690506))
                    }
            } else if (FormatUtils.isBlank(userSession.phone) && !FormatUtils.isBlank(userSession.email)) {
                mFragment.requireView().findViewById<MyTextView>(R.id.email).visibility = View.VISIBLE
                mFragment.requireView().findViewById<MyTextView>(R.id.email)
                    .setText(userSession.email)
                mFragment.requireView().findViewById<MyTextView>(R.id.number).visibility = View.VISIBLE
                mFragment.requireView().findViewById<MyTextView>(R.id.number).setShowState2(false)
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setPadding(ResourceHelper.getDimensionPixelSize(2131165257), 0, 0, 0)
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setText(ResourceHelper.getStringFromId(2131690610))
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setTextColor(ResourceHelper.getColor(2131099913))
                mFragment.requireView().findViewById<MyTextView>(R.id.email)
                    .setTextColor(ResourceHelper.getColor(2131099913))
                mFragment.requireView().findViewById<LinearLayout>(R.id.setAccount_holder)
                    .visibility = View.VISIBLE
                mFragment.requireView().findViewById<MyTextView>(R.id.setAccount)
                    .setText(ResourceHelper.getStringFromId(2131689975))
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setOnClickListener {
                        RegisterActivity.start(mFragment.requireActivity(), ResourceHelper.getString(2131690506))
                    }
                mFragment.requireView().findViewById<MyTextView>(R.id.email)
                    .setOnClickListener { }
            } else if (!FormatUtils.isBlank(userSession.phone) && FormatUtils.isBlank(userSession.email)) {
                mFragment.requireView().findViewById<MyTextView>(R.id.number).visibility = View.VISIBLE
                mFragment.requireView().findViewById<MyTextView>(R.id.number).setShowState2(false)
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setPadding(ResourceHelper.getDimensionPixelSize(2131165257), 0, 0, 0)
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setText("+" + userSession.telCode + " " + userSession.localNumber)

                mFragment.requireView().findViewById<MyTextView>(R.id.email).visibility = View.VISIBLE
                mFragment.requireView().findViewById<MyTextView>(R.id.email)
                    .setText(ResourceHelper.getStringFromId(2131689974))
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setTextColor(ResourceHelper.getColor(2131099913))
                mFragment.requireView().findViewById<MyTextView>(R.id.email)
                    .setTextColor(ResourceHelper.getColor(2131099913))
                mFragment.requireView().findViewById<LinearLayout>(R.id.setAccount_holder)
                    .visibility = View.VISIBLE
                mFragment.requireView().findViewById<MyTextView>(R.id.setAccount)
                    .setText(ResourceHelper.getStringFromId(2131689974))
                mFragment.requireView().findViewById<MyTextView>(R.id.email)
                    .setOnClickListener {
                        RegisterActivity.start(mFragment.requireActivity(), ResourceHelper.getString(2131690506))
                    }
                mFragment.requireView().findViewById<MyTextView>(R.id.number).setOnClickListener {
                    RegisterActivity.startWithUpdatePhone(mFragment.requireActivity(), ResourceHelper.getString(2131690506), true)
                }
                // With a phone number the first vip icon is shown in place of vipState2, reversing
                // the default set above.
                mFragment.requireView().findViewById<ImageView>(R.id.vipState).visibility = View.VISIBLE
                mFragment.requireView().findViewById<ImageView>(R.id.vipState2).visibility = View.GONE
            } else if (!FormatUtils.isBlank(userSession.phone) && !FormatUtils.isBlank(userSession.email)) {
                mFragment.requireView().findViewById<MyTextView>(R.id.email).visibility = View.VISIBLE
                mFragment.requireView().findViewById<MyTextView>(R.id.email)
                    .setText(userSession.email)
                mFragment.requireView().findViewById<MyTextView>(R.id.number).visibility = View.VISIBLE
                mFragment.requireView().findViewById<MyTextView>(R.id.number).setShowState2(false)
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setPadding(ResourceHelper.getDimensionPixelSize(2131165257), 0, 0, 0)
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setText("+" + userSession.telCode + " " + userSession.localNumber)

                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setTextColor(ResourceHelper.getColor(2131099913))
                mFragment.requireView().findViewById<MyTextView>(R.id.email)
                    .setTextColor(ResourceHelper.getColor(2131099913))
                mFragment.requireView().findViewById<LinearLayout>(R.id.setAccount_holder)
                    .visibility = View.GONE
                mFragment.requireView().findViewById<MyTextView>(R.id.number).setOnClickListener { }
                mFragment.requireView().findViewById<MyTextView>(R.id.email).setOnClickListener { }
                mFragment.requireView().findViewById<ImageView>(R.id.vipState).visibility = View.VISIBLE
                mFragment.requireView().findViewById<ImageView>(R.id.vipState2).visibility = View.GONE
            } else {
                mFragment.requireView().findViewById<LinearLayout>(R.id.setAccount_holder)
                    .visibility = View.GONE
                mFragment.requireView().findViewById<MyTextView>(R.id.email).visibility = View.GONE
                mFragment.requireView().findViewById<MyTextView>(R.id.number).setShowState2(false)
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setPadding(ResourceHelper.getDimensionPixelSize(2131165257), 0, 0, 0)
                mFragment.requireView().findViewById<MyTextView>(R.id.number)
                    .setText("+" + userSession.telCode + " " + userSession.localNumber)
            }

        } else {
            mFragment.requireView().findViewById<LinearLayout>(R.id.device_holder).visibility = View.GONE
            mFragment.requireView().findViewById<MyTextView>(R.id.number).visibility = View.VISIBLE
            mFragment.requireView().findViewById<MyTextView>(R.id.email).visibility = View.VISIBLE
            mFragment.requireView().findViewById<LinearLayout>(R.id.updatePhone_holder).visibility = View.GONE
            mFragment.requireView().findViewById<LinearLayout>(R.id.recordingsHolder).visibility = View.GONE
            mFragment.requireView().findViewById<MyTextView>(R.id.number).setShowState2(false)
            mFragment.requireView().findViewById<ImageView>(R.id.vipState).setImageDrawable(
                ResourceHelper.getDrawable(2131558977)
            )
            mFragment.requireView().findViewById<ImageView>(R.id.vipState2).setImageDrawable(
                ResourceHelper.getDrawable(2131558977)
            )
            mFragment.requireView().findViewById<MyTextView>(R.id.number)
                .setPadding(ResourceHelper.getDimensionPixelSize(2131165257), 0, 0, 0)
            mFragment.requireView().findViewById<MyTextView>(R.id.email)
                .setText(ResourceHelper.getStringFromId(2131689974))
            mFragment.requireView().findViewById<MyTextView>(R.id.number)
                .setText(ResourceHelper.getStringFromId(2131690610))
            mFragment.requireView().findViewById<MyTextView>(R.id.number)
                .setTextColor(ResourceHelper.getColor(2131099913))
            mFragment.requireView().findViewById<LinearLayout>(R.id.setAccount_holder).visibility = View.GONE
            mFragment.requireView().findViewById<MyTextView>(R.id.number).setOnClickListener {
                RegisterActivity.start(mFragment.requireActivity(), ResourceHelper.getString(2131690506))
            }
            mFragment.requireView().findViewById<MyTextView>(R.id.email).setOnClickListener {
                RegisterActivity.start(mFragment.requireActivity(), ResourceHelper.getString(2131690506))
            }
            mFragment.requireView().findViewById<LinearLayout>(R.id.logout_holder).visibility = View.GONE
            mFragment.requireView().findViewById<LinearLayout>(R.id.login_holder).visibility = View.VISIBLE
            mFragment.requireView().findViewById<ImageView>(R.id.vipState).visibility = View.GONE
            mFragment.requireView().findViewById<ImageView>(R.id.vipState2).visibility = View.VISIBLE
            // Clears any expiry line that updateBonus showed for the previous login.
            mFragment.requireView().findViewById<SuperTextView>(R.id.expireDate).setVisibility(View.GONE)
        }
    }

    /**
     * "admod" shows an interstitial on click and "tapjoy" asks the presenter for check-in. Any
     * other type, even when allowed, is dimmed exactly like allowShow false, with an empty
     * listener that replaces the previous one.
     */
    override fun updateCheckInDaily(type: String, allowShow: Boolean) {
        if (allowShow) {
            if (type == "admod") {
                mFragment.requireView().findViewById<RelativeLayout>(R.id.checkInDaily_holder).alpha =
                    1f
                mFragment.requireView().findViewById<MyTextView>(R.id.checkInDaily).setOnClickListener {
                    AdManager.showInterstitial(mFragment.requireActivity())
                }
            } else if (type == "tapjoy") {
                mFragment.requireView().findViewById<RelativeLayout>(R.id.checkInDaily_holder).alpha =
                    1f
                mFragment.requireView().findViewById<MyTextView>(R.id.checkInDaily).setOnClickListener {
                    presenter?.showCheckIn()
                }
            } else {
                mFragment.requireView().findViewById<RelativeLayout>(R.id.checkInDaily_holder).alpha =
                    0.5f
                mFragment.requireView().findViewById<MyTextView>(R.id.checkInDaily)
                    .setOnClickListener { }
            }
        } else {
            mFragment.requireView().findViewById<RelativeLayout>(R.id.checkInDaily_holder).alpha =
                0.5f
            mFragment.requireView().findViewById<MyTextView>(R.id.checkInDaily).setOnClickListener { }
        }
    }

    /**
     * Same three outcomes as updateCheckInDaily, but for the video row: "admod" shows a rewarded
     * ad and "tapjoy" calls presenter?.showVideo().
     */
    override fun updateWatchVideo(type: String, allowShow: Boolean) {
        if (allowShow) {
            if (type == "admod") {
                mFragment.requireView().findViewById<RelativeLayout>(R.id.watchVideo_holder).alpha =
                    1f
                mFragment.requireView().findViewById<MyTextView>(R.id.watchVideo).setOnClickListener {
                    AdManager.showRewarded(mFragment.requireActivity())
                }
            } else if (type == "tapjoy") {
                mFragment.requireView().findViewById<RelativeLayout>(R.id.watchVideo_holder).alpha =
                    1f
                mFragment.requireView().findViewById<MyTextView>(R.id.watchVideo).setOnClickListener {
                    presenter?.showVideo()
                }
            } else {
                mFragment.requireView().findViewById<RelativeLayout>(R.id.watchVideo_holder).alpha =
                    0.5f
                mFragment.requireView().findViewById<MyTextView>(R.id.watchVideo).setOnClickListener { }
            }
        } else {
            mFragment.requireView().findViewById<RelativeLayout>(R.id.watchVideo_holder).alpha =
                0.5f
            mFragment.requireView().findViewById<MyTextView>(R.id.watchVideo).setOnClickListener { }
        }
    }

    // Shows the recharge tip only while the fragment is visible to the user
    private val checkInTipRunnable = Runnable {
        // By the time this runs, 400 ms after scheduling, the fragment may have lost its view or
        // be hidden, so both are checked before the tip is built.
        if (mFragment.view != null && mFragment.getUserVisibleHint()) showRechargeTip()
    }

    /**
     * The row is enabled with a presenter call or dimmed with an empty listener; its visibility is
     * decided separately by updateAdAndMission.
     */
    override fun updateTapjoyMission(allowShow: Boolean) {
        if (allowShow) {
            mFragment.requireView().findViewById<RelativeLayout>(R.id.tapjoyMission_holder).alpha = 1f
            mFragment.requireView().findViewById<MyTextView>(R.id.tapjoyMission).setOnClickListener {
                presenter?.showMission()
            }
        } else {
            mFragment.requireView().findViewById<RelativeLayout>(R.id.tapjoyMission_holder).alpha = 0.5f
            mFragment.requireView().findViewById<MyTextView>(R.id.tapjoyMission).setOnClickListener { }
        }
    }

    /**
     * Chooses one color and background set for the time fields, duration label and underline by
     * the silent flag, then rewrites both times from UserSettingsStore.
     */
    override fun updateTimeRange(isSilentModeOpen: Boolean) {

        if (isSilentModeOpen) {
            // The on state sets the switch icon through setSilentIcon, while the off branch sets
            // its drawable directly.
            setSilentIcon()
            mFragment.requireView().findViewById<TextView>(R.id.startTime).setTextColor(ResourceHelper.getColor(2131099907))
            mFragment.requireView().findViewById<TextView>(R.id.startTime).setBackgroundResource(2131230995)

            mFragment.requireView().findViewById<TextView>(R.id.endTime).setTextColor(ResourceHelper.getColor(2131099907))
            mFragment.requireView().findViewById<TextView>(R.id.endTime).setBackgroundResource(2131230995)

            mFragment.requireView().findViewById<TextView>(R.id.tvDuration).setTextColor(ResourceHelper.getColor(2131099907))
            mFragment.requireView().findViewById<View>(R.id.underline).setBackgroundResource(2131099907)
        } else {
            mFragment.requireView().findViewById<ImageView>(R.id.silentSwitch).setImageDrawable(ResourceHelper.getDrawable(2131558928))


            mFragment.requireView().findViewById<TextView>(R.id.startTime).setTextColor(ResourceHelper.getColor(2131099668))
            mFragment.requireView().findViewById<TextView>(R.id.startTime).setBackgroundResource(2131230996)

            mFragment.requireView().findViewById<TextView>(R.id.endTime).setTextColor(ResourceHelper.getColor(2131099668))
            mFragment.requireView().findViewById<TextView>(R.id.endTime).setBackgroundResource(2131230996)

            mFragment.requireView().findViewById<TextView>(R.id.tvDuration).setTextColor(ResourceHelper.getColor(2131099668))
            mFragment.requireView().findViewById<View>(R.id.underline).setBackgroundResource(2131099668)
        }

        // Each stored time must have at least four characters; the first two and the next two are
        // joined with a colon, so "2230" becomes "22:30". A shorter value throws
        // StringIndexOutOfBoundsException.
        mFragment.requireView().findViewById<TextView>(R.id.startTime).text =
            UserSettingsStore.silentStartTime.substring(0, 2) +
                    ":" + UserSettingsStore.silentStartTime.substring(2, 4)
        mFragment.requireView().findViewById<TextView>(R.id.endTime).text =
            UserSettingsStore.silentEndTime.substring(0, 2) +
                    ":" + UserSettingsStore.silentEndTime.substring(2, 4)
    }

    /**
     * Second step of the guide: a tip anchored above the check-in row whose dismissal dismisses
     * tipPopup.
     */
    private fun showCheckInTip() {
        val popContentView: View = GuideBuilder.createTipView(
            mFragment.activity,
            ResourceHelper.getString(2131690238),
            Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        )

        val builder = GuideBuilder.builder(mFragment.activity,
            mFragment.requireView().findViewById<MyTextView>(R.id.checkInDaily),
            popContentView)

        builder.setPosition(GuideView.GuidePosition.TOP)
        builder.setOnDismiss {
                dismissCheckInTip()
            }
            .build()
            .also {
                tipPopup = it
            }
            ?.show()
    }

    private fun dismissCheckInTip() {
        tipPopup?.dismiss()
    }

    /**
     * First step of the guide: a tip anchored to the recharge tag; dismissing it runs
     * scrollToCheckIn, which continues the chain.
     */
    private fun showRechargeTip() {
        val popContentView: View = GuideBuilder.createTipView(
            mFragment.activity,
            ResourceHelper.getString(2131690628),
            Gravity.CENTER_HORIZONTAL or Gravity.TOP
        )

        val builder = GuideBuilder.builder(mFragment.activity,
            mFragment.requireView().findViewById<MyTextView>(R.id.rechargeTag),
            popContentView)

        builder.setPosition(GuideView.GuidePosition.LEFT_BOTTOM)
        builder.setOnDismiss {
                scrollToCheckIn()
            }
            .build()
            .also {
                // Stored so scrollToCheckIn can dismiss it before the check-in tip replaces it
                // here.
                tipPopup = it
            }
            ?.show()
    }

    /**
     * Uses the same drawable as setSilentIcon.
     */
    private fun setRemindIcon() {
        mFragment.requireView().findViewById<MyTextView>(R.id.remind)
            .setDrawable2(
                ResourceHelper.getDrawable(2131558931)
            )
    }

    /**
     * Dismisses the current tip, scrolls so the feedback row's bottom edge is reached, waits 300
     * ms for the check-in tip, and clears the guide flag so refreshBalance stops scheduling it.
     */
    private fun scrollToCheckIn() {
        tipPopup?.dismiss()
        if (ScreenUtils.hasSoftNavigationBar()) {
            // With a soft navigation bar the bar's height is added to the target, for example a
            // feedback bottom of 1200 px and a 96 px bar scroll to 1296.
            mFragment.requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0,
                mFragment.requireView().findViewById<MyTextView>(R.id.feedback).bottom + ScreenUtils.getNavigationBarHeight())
        } else {
                mFragment.requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).smoothScrollTo(0, mFragment.requireView().findViewById<MyTextView>(R.id.feedback).bottom)
        }
        // The 300 ms delay is posted on the check-in row; showCheckInTip builds its tip from that
        // same row.
        mFragment.requireView().findViewById<MyTextView>(R.id.checkInDaily).postDelayed({
            showCheckInTip()
        }, 300)
        UserSettingsStore.isProfileGuide = false
    }

    /**
     * Only swaps the switch icon; updateTimeRange applies the colors.
     */
    private fun setSilentIcon() {
        val drawable = ResourceHelper.getDrawable(2131558931)
        mFragment.requireView().findViewById<ImageView>(R.id.silentSwitch).setImageDrawable(drawable)
    }

    /**
     * Layout resource id used for this screen's view.
     */
    override val layoutId: Int
        get() = 2131492998

    /**
     * Redraws the account block, then adds or removes the banner by membership and ad unit, loads
     * it once ads are initialized, and sets the mission row's visibility.
     */
    override fun updateAdAndMission() {
        val app = PingMeApplication.instance
        updateAccountView(app.userSessionManager.queryUser(), app.userSessionManager.isLoggedIn())

        // A banner is only built when none exists, the cached banner unit id is not blank and the
        // user is not a member.
        if (adView == null) {
            val bannerUnitId1 = app.cacheDaoManager.handShaking.adUnits.banner
            if (!FormatUtils.isBlank(bannerUnitId1) && !app.cacheDaoManager.handShaking.isMembership) {
                adView = AdBannerView(mFragment.requireActivity()).also {
                    it.setAdUnitId(bannerUnitId1)
                    AdBannerLoader.load(mFragment.requireActivity(), it)
                    // The banner fills faceHolder's width at a fixed dimension height and is
                    // pinned to its bottom.
                    val height = ResourceHelper.getDimensionPixelSize(2131165204)
                    val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        height)
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                    mFragment.requireView().findViewById<RelativeLayout>(R.id.faceHolder).addView(it, params)
                }
            }
        } else if (app.cacheDaoManager.handShaking.isMembership) {
            mFragment.requireView().findViewById<RelativeLayout>(R.id.faceHolder).removeView(adView)
            adView = null
        }

        // Runs for both a new and an existing banner, but only after AdManager reports it is
        // initialized; without a banner the safe call does nothing.
        if (AdManager.isInitialized) {
            adView?.loadAd(AdRequest.Builder().build())
        }

        // The mission row is visible only when the user is logged in and the hand-shaking data
        // enables it; otherwise it is removed from layout.
        mFragment.requireView().findViewById<RelativeLayout>(R.id.tapjoyMission_holder).visibility =
            if (app.userSessionManager.isLoggedIn() && app.cacheDaoManager.handShaking.enableTapjoy) View.VISIBLE else View.GONE
    }
}
