/*
 * Lists the user's virtual phone numbers in a RecyclerView with a search box that filters them,
 * and drives the register and profile prompts plus a two-step guide tip. The presenter reports
 * back through view callbacks: onRegisterChecked requests loadVirtualPhones, whose result arrives
 * in onMelteRexList, which keeps the full list in allVirtualPhones and writes the filtered subset
 * back into melteRexList before updateListState passes it to the adapter. Adding a number goes
 * through loadAreaCodes to onAreaCodeTree, which picks a dialog or activity and may record
 * pendingAction. The next onRegisterChecked, run on resume, consumes pendingAction.
 */
package com.mirelor.ui.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.AreaCodeTreeVO
import com.mirelor.been.PlanListVO
import com.mirelor.been.VerificationVO
import com.mirelor.been.MelteRex
import com.mirelor.been.MelteRexListVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.MelteRexPresenter
import com.mirelor.ui.activity.CreateNewNumberActivity
import com.mirelor.ui.activity.ManagerNumberActivity
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.ui.activity.UpdateYourProfileActivity
import com.mirelor.ui.adapter.MelteRexAdapter
import com.mirelor.utils.GuideBuilder
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.widget.GuideView
import com.mirelor.widget.RegisterPromptDialog
import com.mirelor.widget.SimpleTextWatcher
import com.mirelor.widget.WrapContentLinearLayoutManager

import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.view.ManagerNumberView
import app.event.HandShakingEvent
import app.event.MembershipChangedEvent as RefreshEvent
import app.dao.manager.UserSettingsStore

import logging.Logger

import recyclerbase.BaseMvpFragment

import com.mirelor.utils.FormatUtils as StringUtils

import kotlinx.android.synthetic.main.fragment_manager_number.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("NotifyDataSetChanged")
class MelteRexListFragment: BaseMvpFragment<MelteRexPresenter<ManagerNumberView>>(), ManagerNumberView {
    private lateinit var mAdapter: MelteRexAdapter
    private lateinit var layoutManager: WrapContentLinearLayoutManager
    /**
     * The last loaded result. Its virtualPhones list is overwritten with the filtered subset, so
     * while a search key is set it holds only matches and the full set lives in allVirtualPhones.
     */
    private var melteRexList: MelteRexListVO? = null
    private var tipPopup: GuideView? = null
    /**
     * Stays -2 until the first onAreaCodeTree stores the server value; onRegisterChecked compares
     * it with 1.
     */
    private var profileStatus = -2
    /**
     * -1 means nothing is pending; other values are the PENDING_ACTION_ constants, set before a
     * dialog or activity hands control away and consumed by onRegisterChecked when the screen
     * resumes.
     */
    private var pendingAction = -1
    /**
     * Unfiltered phones from the last load; filterPhoneList always rebuilds from this list, never
     * from the filtered one.
     */
    private val allVirtualPhones = mutableListOf<MelteRex>()

    override fun getLayoutId(): Int {
        return 2131492985
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * searchRunnable is posted to and removed from it.
     */
    private val handler = Handler()
    /**
     * An empty key matches every phone, because any string contains the empty string.
     */
    var searchKey = ""

    private val searchRunnable = Runnable {
        filterPhoneList()
    }

    override fun setListeners() {
        layoutManager = WrapContentLinearLayoutManager(getHostActivity())
        recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = this@MelteRexListFragment.layoutManager
            adapter = mAdapter
        }

        menu_right.setOnClickListener { view -> onSearchMenuClick(view) }

        // The two callbacks debounce filtering: onTextChanged removes any queued run before
        // afterTextChanged posts a new one. Typing "1" then "2" quickly filters once, 100 ms after
        // the "2".
        search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                searchKey = s.toString()
                // INVISIBLE rather than GONE keeps the clear button's space in the layout.
                close.visibility = if (TextUtils.isEmpty(searchKey)) View.INVISIBLE else View.VISIBLE
                handler.postDelayed(searchRunnable, 100L)
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                handler.removeCallbacks(searchRunnable)
            }
        })

        close.setOnClickListener { view -> onClearSearchClick(view) }

    }


    /**
     * Kept as a field so onMelteRexList posts one fixed instance.
     */
    private var showTipRunnable = Runnable { showTipIfAttached() }

    /**
     * Second step of the guide, reached by tapping the first tip with index set to firstIndex.
     * Offset is 1 when a banner picture URL is set and the user is not a member. Example: index 2,
     * offset 1, banner enabled: scroll to position 4, then place the tip at position 3 after 300
     * ms.
     */
    private fun scrollAndShowTip(index: Int) {
        tipPopup?.dismiss()
        val book = PingMeApplication.mApp.cacheDaoManager.handShaking
        var offset = 0
        if (StringUtils.isNotEmpty(book.bannerAdsPictureUrl) &&
            !PingMeApplication.mApp.cacheDaoManager.handShaking.isMembership
        ) {
            offset = 1
        }
        if (ScreenUtils.isBannerEnabled()) {
            layoutManager.smoothScrollToPosition(recyclerView, null, index + offset + 1)
            // Smooth scrolling is animated, so the tip is placed after a delay rather than
            // straight away.
            recyclerView.postDelayed({ delayedShowTipWithAd(index, offset) }, 300L)
        } else {
            layoutManager.smoothScrollToPosition(recyclerView, null, index + offset)
            recyclerView.postDelayed({ delayedShowTipNoAd(index, offset) }, 300L)
        }
        // Clearing the flag stops onMelteRexListLoaded from starting the tip sequence again.
        UserSettingsStore.setTipShown(false)
    }

    private fun delayedShowTipWithAd(index: Int, offset: Int) {
        showTipAtPosition(index + offset)
    }

    private fun delayedShowTipNoAd(index: Int, offset: Int) {
        showTipAtPosition(index + offset)
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position.
     * Example: position 3 with first visible 1 gives child 2. If that child is not laid out,
     * getChildAt returns null and no tip appears.
     */
    private fun showTipAtPosition(position: Int) {
        val relPos = position - layoutManager.findFirstVisibleItemPosition()
        val child = recyclerView.getChildAt(relPos) ?: return
        val anchor = child.findViewById<View>(R.id.text)
        val tipText = GuideBuilder.createTipView(context, ResourceHelper.getString2(2131690517), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        val guideBuilder = GuideBuilder.createGuideBuilder(context, anchor, tipText)
        guideBuilder.setPosition(GuideView.GuidePosition.TOP)
        tipPopup = guideBuilder.setOnClick { dismissTip() }.build()
        tipPopup?.show()
    }

    private fun dismissTip() {
        tipPopup?.dismiss()
    }

    /**
     * Hands the current key to the other screen under "SearchKey"; a key sent back returns through
     * onActivityResult.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onSearchMenuClick(view: View) {
        ManagerNumberActivity.launchFromFragment(
            this, Bundle().apply {
                putString("SearchKey", searchKey)
            }
        )
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onClearSearchClick(view: View) {
        // setText fires the text watcher, which also clears searchKey and queues a filter run. The
        // assignment below makes the key empty at once, without waiting for that path.
        search.setText("")
        searchKey = ""
    }

    /**
     * Matching is a plain, case-sensitive substring test on telCode followed by phone. Example:
     * telCode "1" and phone "5550100" give "15550100", which key "15" matches.
     */
    private fun filterPhoneList() {
        val filtered = mutableListOf<MelteRex>()
        for (phone in allVirtualPhones) {
            if ((phone.telCode + phone.phone).contains(searchKey)) {
                filtered.add(phone)
            }
        }
        // The displayed list is rebuilt in place from allVirtualPhones, so widening the search
        // brings back phones that an earlier, narrower key removed. Before the first load
        // melteRexList is null and nothing changes.
        melteRexList?.let {
            it.virtualPhones?.clear()
            it.virtualPhones?.addAll(filtered)
            updateListState()
        }
    }

    /**
     * The detail text shows only when a key is set, no virtual phone matched, and the user's own
     * number does not match either. Example: key "99", zero phones and myOwnPhone "123" show it;
     * an empty key with zero phones hides it.
     */
    private fun updateListState() {
        melteRexList?.let { phoneList ->
            val phones = phoneList.virtualPhones!!
            val hasMyNumber = !TextUtils.isEmpty(phoneList.myOwnPhone) && phoneList.myOwnPhone.contains(searchKey)
            if (phones.size == 0) {
                if (!hasMyNumber) {
                    if (TextUtils.isEmpty(searchKey)) {
                        detail.visibility = View.GONE
                    } else {
                        detail.visibility = View.VISIBLE
                    }
                } else {
                    detail.visibility = View.GONE
                }
            } else {
                detail.visibility = View.GONE
            }
            LogUtils.t("canAnonymous " + PingMeApplication.mApp.cacheDaoManager.handShaking.canAnonymous)
            // The second flag repeats the hasMyNumber test. The third is true only when the key is
            // empty and the cached config allows anonymous mode.
            mAdapter.setDataWithFlags(phoneList,
                !TextUtils.isEmpty(phoneList.myOwnPhone) && phoneList.myOwnPhone.contains(searchKey),
                TextUtils.isEmpty(searchKey) && PingMeApplication.mApp.cacheDaoManager.handShaking.canAnonymous)
        }
    }

    /**
     * Runs 300 ms after a load, when the fragment may already be detached or its view destroyed;
     * the check keeps recyclerView from being touched then.
     */
    private fun showTipIfAttached() {
        if (isAdded && view != null) {
            showFirstItemTip()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun dismissRegisterPrompt(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onRegisterConfirm(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Set before leaving the screen, so the onRegisterChecked that runs on return continues
        // the registration chain.
        pendingAction = PENDING_ACTION_REGISTER
        RegisterActivity.start(getHostActivity(), ResourceHelper.getString2(2131690506))
    }

    @Suppress("UNUSED_PARAMETER")
    private fun dismissUpdatePrompt(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onUpdateProfileConfirm(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        pendingAction = PENDING_ACTION_PROFILE
        UpdateYourProfileActivity.start(getHostActivity())
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSkipSetPhone(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        pendingAction = PENDING_ACTION_PROFILE
    }

    @Suppress("UNUSED_PARAMETER")
    private fun dismissCancelPrompt(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onUpdateProfileAltConfirm(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        pendingAction = PENDING_ACTION_PROFILE
        UpdateYourProfileActivity.start(getHostActivity())
    }

    /**
     * First step of the guide. firstIndex adds the adapter's header, phone and anonymous counts
     * and is capped at 2; zero means no rows, so no tip. The highlight spans the full width from
     * the list's top to the anchor row's bottom. Example: counts 1, 3 and 0 give firstIndex 4 and
     * targetIndex 2, so child 1 is the anchor, and a tap calls scrollAndShowTip(4).
     */
    private fun showFirstItemTip() {
        val tipContent = GuideBuilder.createTipView(context, ResourceHelper.getString2(2131690502), Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        val xy = intArrayOf(-1, -1)
        recyclerView.getLocationInWindow(xy)
        val firstIndex = mAdapter.headerCount + mAdapter.phoneCount +
                mAdapter.anonymousFlag
        val targetIndex = if (firstIndex > 2) 2 else firstIndex
        if (targetIndex == 0) return

        val anchor = recyclerView.getChildAt(targetIndex - 1)
        val anchorLoc = intArrayOf(-1, -1)
        anchor.getLocationInWindow(anchorLoc)
        val rect = RectF()
        rect.left = 0f
        rect.right = recyclerView.width.toFloat()
        rect.top = xy[1].toFloat()
        rect.bottom = anchorLoc[1].toFloat() + anchor.height
        val guideBuilder = GuideBuilder.createGuideBuilder(context, anchor, tipContent)
        guideBuilder.setPosition(GuideView.GuidePosition.BOTTOM).setHighlightRect(rect)

        // The previous popup is dismissed before being replaced, so only one tip is on screen.
        tipPopup?.dismiss()
        tipPopup = null
        tipPopup = guideBuilder.setOnClick {
            scrollAndShowTip(firstIndex)
        }.build()
        tipPopup?.show()
    }

    override fun initViews() {
        super.initViews()
        // Registration enables the two @Subscribe handlers below.
        EventBus.getDefault().register(this)
        title_text.text = ResourceHelper.getString2(2131689762)
        back_button.visibility = View.GONE
        title_text.visibility = View.VISIBLE
        menu_right.visibility = View.VISIBLE
        menu_right.text = ResourceHelper.getString2(2131690472)
        detail.text = ResourceHelper.getString2(2131689825)

        getHostActivity().search.background =
            ResourceHelper.getDrawable2(2131230966)

        // mAdapter is lateinit and is read in setListeners, so this must run before setListeners.
        mAdapter = MelteRexAdapter(getHostActivity(), object : MelteRexAdapter.MelteRexListener {
            // The presenter's answer arrives in onUnsubscribed, which reloads the list.
            override fun onCallNumber(telCode: String, phone: String) {
                presenter?.unsubscribe(telCode, phone)
            }

            override fun onAddPhone() {
                // The result arrives in onAreaCodeTree.
                presenter?.loadAreaCodes()
            }

            override fun onPhoneSelected(vo: MelteRex) {
                super.onPhoneSelected(vo)
            }

            override fun onAnonymousChanged(isEnable: Boolean) {
                presenter?.toggleVoiceMail(isEnable)
            }

            override fun onVerificationChanged(enabled: Boolean) {
                presenter?.toggleNotify(enabled)
            }
        })
    }

    override fun onNotifyChanged(isEmpty: Boolean) {
        mAdapter.notifyDataSetChanged()
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        presenter?.checkRegister()
    }

    override fun onError(throwable: Throwable, tag: Int, message: String) {
        Logger.e(throwable)
    }

    /**
     * Runs after checkRegister, both on resume and on HandShakingEvent. After loading or blanking
     * the list, it advances pendingAction one step. REGISTER may open the profile screen and
     * becomes PICK_NUMBER. PICK_NUMBER may open number creation and becomes -1. PROFILE and SEARCH
     * simply clear. So the chain from register to number creation spans two resumes.
     */
    override fun onRegisterChecked(success: Boolean) {
        if (success) {
            // isListNull is passed so the presenter can tell whether the adapter has data yet.
            presenter?.loadVirtualPhones(mAdapter.isListNull)
        } else {
            mAdapter.markEmpty()
            // The pages load together: only the page the user sees asks to register.
            if (userVisibleHint) RegisterPromptDialog(getHostActivity(), ResourceHelper.getString2(2131690506)).showDialog()
        }
        when (pendingAction) {
            PENDING_ACTION_REGISTER -> {
                if (!PingMeApplication.mApp.userSessionManager.isRegistered() &&
                    profileStatus != 1
                ) {
                    UpdateYourProfileActivity.start(getHostActivity())
                }
                pendingAction = PENDING_ACTION_PICK_NUMBER
            }
            PENDING_ACTION_PICK_NUMBER -> {
                if (!PingMeApplication.mApp.userSessionManager.isRegistered()) {
                    CreateNewNumberActivity.startCreateNewNumber(getHostActivity(), ResourceHelper.getString2(2131690506))
                }
                pendingAction = -1
            }
            PENDING_ACTION_PROFILE -> pendingAction = -1
            PENDING_ACTION_SEARCH -> pendingAction = -1
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: RefreshEvent) {
        LogUtils.t("BannerEvent")
        refreshAdapter()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: HandShakingEvent) {
        LogUtils.t("StoreHandShakingConfig")
        // Registration is re-checked, and on success the phone list is reloaded.
        presenter?.checkRegister()
    }

    override fun onManagePlanList(vo: PlanListVO, view: View) {
    }

    /**
     * The adapter's data comes only from here and from filterPhoneList, both through
     * updateListState.
     */
    override fun onMelteRexList(result: MelteRexListVO) {
        melteRexList = result
        allVirtualPhones.clear()
        // The copy must be taken before the clear below, since melteRexList and result are the
        // same object and share one virtualPhones list.
        allVirtualPhones.addAll(result.virtualPhones)
        val filtered = mutableListOf<MelteRex>()
        // phones is the same list instance that is cleared at the next step, which is why the
        // matches go into the separate list filtered first.
        val phones = result.virtualPhones
        if (TextUtils.isEmpty(searchKey)) {
            filtered.addAll(phones)
        } else {
            for (phone in phones) {
                if ((phone.telCode + phone.phone).contains(searchKey)) {
                    filtered.add(phone)
                }
            }
        }
        melteRexList!!.virtualPhones.clear()
        melteRexList!!.virtualPhones.addAll(filtered)
        updateListState()
        // When the flag is set, the first tip shows 300 ms after the list is drawn.
        if (UserSettingsStore.isTipShown()) {
            recyclerView.postDelayed(showTipRunnable, 300L)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.t("=====requestCode $requestCode resultCode $resultCode")
        // Only resultCode 0xFF (255) with extras is handled. setText fires the text watcher, which
        // filters the list, and setSelection moves the cursor to the end.
        if (resultCode == 0xFF && data != null && data.extras != null) {
            searchKey = data.extras!!.getString("SearchKey", "")
            search.setText(searchKey)
            search.setSelection(search.text.length)
        }
    }

    /**
     * The first matching branch wins, and the order narrows the later ones. When needSetPhone is
     * true, every status except 2 takes the register dialog, so statuses 0, 1 and 100 are reached
     * only when needSetPhone is false. The needSetPhone branch near the end needs status 2. The
     * final else covers needSetPhone false with any other status, such as 3.
     */
    override fun onAreaCodeTree(result: AreaCodeTreeVO) {
        profileStatus = result.profileStatus
        val alertLayout = NewMsgDialogs.getDialogLayoutId()
        // Example: needSetPhone false and status -1 or 2 open number creation directly, with no
        // dialog and no pendingAction.
        if (!result.needSetPhone && (profileStatus == -1 || profileStatus == 2)) {
            CreateNewNumberActivity.startCreateNewNumber(getHostActivity(), ResourceHelper.getString2(2131690506))
        } else if (result.needSetPhone && profileStatus != 2) {
            val message = String.format(
                ResourceHelper.getString2(2131689891),
                ResourceHelper.getString2(com.mirelor.R.string.app_name)
            )
            val dialog = AlertDialogBuilder(getHostActivity())
                .setLayout(alertLayout)
                .setTitle(ResourceHelper.getString2(2131690076))
                .setMessage(message)
                .setNegativeButton(2131689737) { dialog, which -> dismissRegisterPrompt(dialog, which) }
                .setPositiveButton(2131690072) { dialog, which -> onRegisterConfirm(dialog, which) }
                .create()
            dialog.show()
        } else if (profileStatus == 0) {
            val message = String.format(
                ResourceHelper.getString2(2131689891),
                ResourceHelper.getString2(com.mirelor.R.string.app_name)
            )
            val dialog = AlertDialogBuilder(getHostActivity())
                .setLayout(alertLayout)
                .setTitle(ResourceHelper.getString2(2131690076))
                .setMessage(message)
                .setNegativeButton(2131689737) { dialog, which -> dismissUpdatePrompt(dialog, which) }
                .setPositiveButton(2131690072) { dialog, which -> onUpdateProfileConfirm(dialog, which) }
                .create()
            dialog.show()
        } else if (profileStatus == 1) {
            AlertDialogBuilder(getHostActivity())
                .setLayout(NewMsgDialogs.getAlertLayoutId())
                .setTitle(ResourceHelper.getString2(2131690120))
                .setMessage(ResourceHelper.getString2(2131690124))
                .setPositiveButton(2131690341) { dialog, which -> onSkipSetPhone(dialog, which) }
                .create()
                .show()
        } else if (profileStatus == 100) {
            AlertDialogBuilder(getHostActivity())
                .setLayout(NewMsgDialogs.getAlertLayoutId())
                .setTitle(ResourceHelper.getString2(2131690122))
                .setMessage(ResourceHelper.getString2(2131690123))
                .setNegativeButton(2131689737) { dialog, which -> dismissCancelPrompt(dialog, which) }
                .setPositiveButton(2131690072) { dialog, which -> onUpdateProfileAltConfirm(dialog, which) }
                .create()
                .show()
        } else if (result.needSetPhone) {
            pendingAction = PENDING_ACTION_PICK_NUMBER
            RegisterActivity.start(getHostActivity(), ResourceHelper.getString2(2131690506))
        } else {
            pendingAction = PENDING_ACTION_SEARCH
            CreateNewNumberActivity.startCreateNewNumber(getHostActivity(), ResourceHelper.getString2(2131690506))
        }
    }

    /**
     * Attaching the fragment as the view makes the presenter's callbacks land in the methods
     * above.
     */
    override fun createPresenter(): MelteRexPresenter<ManagerNumberView> {
        return MelteRexPresenter<ManagerNumberView>(getHostActivity()).apply {
            attachView(this@MelteRexListFragment)
        }
    }

    override fun onVoiceMailChanged(refresh: Boolean) {
        mAdapter.notifyDataSetChanged()
    }

    fun refreshAdapter() {
        mAdapter.notifyDataSetChanged()
    }

    override fun onUnsubscribed(result: VerificationVO) {
        // Passing true reloads the list after an unsubscribe.
        presenter?.loadVirtualPhones(true)
    }

    /**
     * Values for pendingAction; -1, meaning none, is written as a literal.
     */
    companion object {
        private const val PENDING_ACTION_REGISTER = 1
        private const val PENDING_ACTION_PICK_NUMBER = 2
        private const val PENDING_ACTION_PROFILE = 3
        private const val PENDING_ACTION_SEARCH = 4
    }
}
