/*
 * Drives the SMS list screen of a HostFragment as its SmsListView, looking up views afresh through
 * fragment.requireView() on most calls, so those calls expect the fragment's view to exist.
 * bindPresenter wires the three buttons. onSearchResult then either reloads or searches the list,
 * or shows a reconnecting dialog and disables the sms button. The sms button toggles an action
 * list (listHolder) that scales in and out over 170 ms, and the new-message buttons and
 * onTouchOutside collapse it. loadingDialog, smsPopup and showPopupRunnable carry state between
 * calls: a failed result leaves a dialog that the next result dismisses, and a successful result
 * can schedule a one-time guide popup.
 */
package com.mirelor.multiple.wetalk.fragment

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.SmsPresenter
import com.mirelor.service.ContactSyncService
import com.mirelor.ui.activity.CreateNewNumberActivity
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.ui.activity.SendMessageActivity
import com.mirelor.ui.activity.WebViewActivity
import com.mirelor.ui.adapter.SmsAdapter
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.GuideBuilder
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.EmptyAnimatorListener
import com.mirelor.widget.GuideView
import com.mirelor.widget.ListItem
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.OperationHolder3
import com.mirelor.widget.RegisterPromptDialog
import com.mirelor.widget.WrapContentLinearLayoutManager

import app.dao.manager.UserSettingsStore
import app.dialog.ListDialogBuilder
import app.permission.PermissionHelper

import contract.SmsListView

import app.permission.request.PermissionChecker

import recyclerbase.HostFragment

class SmsListPresenter(private val fragment: HostFragment) : SmsListView {
    /**
     * Set only on a failed result, and dismissed at the start of the next onSearchResult even if
     * it was never shown.
     */
    private var loadingDialog: RegisterPromptDialog? = null
    /**
     * The guide popup anchored to the sms button, built by showSmsPopup and dismissed by
     * onSearchResult or by its own click.
     */
    private var smsPopup: GuideView? = null
    /**
     * Kept as a field so removeCallbacks can cancel the exact instance posted earlier; a new
     * lambda on each call would not match the pending one.
     */
    private var showPopupRunnable = Runnable { showSmsPopup() }
    override fun onUnreadCountChanged(num: Int) {}

    /**
     * The presenter argument is not used; this only attaches click handlers to the sms, newSms and
     * newFree views.
     */
    override fun bindPresenter(presenter: SmsPresenter?) {
        fragment.requireView().findViewById<OperationHolder3>(R.id.sms).setClickListener { v ->
            onSmsButtonClick(v)
        }
        fragment.requireView().findViewById<MyTextView>(R.id.newSms).setOnClickListener{ v ->
            onNewSmsClick(v)
        }
        fragment.requireView().findViewById<MyTextView>(R.id.newFree).setOnClickListener{ v ->
            onNewFreeClick(v)
        }
    }

    /**
     * Besides attaching the adapter, it clears the webChat label and tints both new-message
     * buttons with the primary colour.
     */
    override fun setupRecyclerView(adapter: SmsAdapter) {
        val linearLayoutManager = WrapContentLinearLayoutManager(fragment.requireActivity())
        fragment.requireView().findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        fragment.requireView().findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        fragment.requireView().findViewById<MyRecyclerView>(R.id.recyclerView).adapter = adapter
        fragment.requireView().findViewById<MyTextView>(R.id.webChat).text = ""
        fragment.requireView().findViewById<MyTextView>(R.id.newSms).setTextColor(ResourceHelper.getColor(R.color.primary))
        fragment.requireView().findViewById<MyTextView>(R.id.newFree).setTextColor(ResourceHelper.getColor(R.color.primary))
    }

    /**
     * Reads the search field's current text on each access, so it is never cached.
     */
    override val searchText: String
        get() = fragment.requireView().findViewById<EditText>(R.id.search).text.toString()

    override fun showEmptyView() {}

    override fun getSearchInput(): EditText {
        return fragment.requireView().findViewById(R.id.search)
    }

    /**
     * flag selects the connected path (reload or search) or the reconnecting path (dialog,
     * disabled button, emptied list).
     */
    override fun onSearchResult(flag: Boolean, presenter: SmsPresenter?, adapter: SmsAdapter) {
        var s: String
        // Dismisses any dialog left by an earlier failed result before this one is handled, since
        // the reference is replaced on the next failure.
        if (loadingDialog != null) {
            loadingDialog!!.dismissDialog()
        }
        if (flag) {
            if (UserSettingsStore.isSmsGuideEnabled()) {
                val sms = fragment.requireView().findViewById<OperationHolder3>(R.id.sms)
                // Cancelling the pending runnable and dismissing any shown popup first keeps at
                // most one guide popup scheduled or visible across repeated results.
                sms.removeCallbacks(showPopupRunnable)
                if (smsPopup != null) {
                    smsPopup!!.dismiss()
                }
                LogUtils.t("userVisibleHint " + fragment.userVisibleHint)
                if (fragment.userVisibleHint) {
                    // The popup appears 300 ms later through the sms view's message queue, and
                    // only while the fragment is marked visible to the user.
                    fragment.requireView().findViewById<OperationHolder3>(R.id.sms).postDelayed(showPopupRunnable, 300L)
                }
            }
            // Re-enables the button that the reconnecting path disables.
            fragment.requireView().findViewById<OperationHolder3>(R.id.sms).isEnabled = true
            s = fragment.requireView().findViewById<EditText>(R.id.search).text.toString()
            // A blank search box reloads the whole local list; otherwise the typed text is
            // searched. If presenter is null, neither happens.
            if (FormatUtils.isBlank(s)) {
                presenter?.loadLocateSmsOnStart()
            } else {
                presenter?.searchSms(s)
            }
        } else {
            // The !! throws if the fragment is not attached to an activity at this point.
            val activity = fragment.activity!!
            s = ResourceHelper.getString(R.string.reconnecting)
            loadingDialog = RegisterPromptDialog(activity, s)
            // The pages load together: only the page the user sees asks to register.
            if (fragment.userVisibleHint) loadingDialog!!.showDialog()
            fragment.requireView().findViewById<OperationHolder3>(R.id.sms).isEnabled = false
            // The list is emptied while disconnected, so stale messages are not shown.
            adapter.resetSmsList()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sms_list
    }

    /**
     * Each non-blank call replaces the click listener, so a click always opens the most recent
     * url.
     */
    override fun showWebChat(url: String) {
        if ((FormatUtils.isBlank(url))) {
            fragment.requireView().findViewById<MyTextView>(R.id.webChat).visibility = View.GONE
        } else {
            fragment.requireView().findViewById<MyTextView>(R.id.webChat).visibility = View.VISIBLE
            fragment.requireView().findViewById<MyTextView>(R.id.webChat)
                    .setOnClickListener{ v ->
                onWebChatClick(url, v)
            }
        }
    }

    override fun onPause() {}

    /**
     * Builds a tip with the use_operation text above the sms button at LEFT_BOTTOM; clicking the
     * popup runs dismissSmsPopup.
     */
    private fun showSmsPopup() {
        val tipView = GuideBuilder.createTipView(fragment.context, ResourceHelper.getString(R.string.use_operation), Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        val smsView: OperationHolder3 = fragment.requireView().findViewById(R.id.sms)
        val guideBuilder = GuideBuilder.createBuilder(fragment.context, smsView, tipView)
        guideBuilder.setPosition(GuideView.GuidePosition.LEFT_BOTTOM)
        smsPopup = guideBuilder.setOnclickListener { dismissSmsPopup() }.build()
        if (smsPopup != null) {
            smsPopup!!.show()
        }
    }

    private fun dismissSmsPopup() {
        // Turns the guide setting off, so onSearchResult no longer schedules the popup after it
        // has been clicked once.
        UserSettingsStore.setSmsGuideEnabled(false)
        if (smsPopup != null) {
            smsPopup!!.dismiss()
        }
    }

    /**
     * Opens the list when listHolder is GONE and closes it otherwise, including while a closing
     * animation is still running.
     */
    private fun onSmsButtonClick(v: View) {
        animateListHolder(fragment.requireView().findViewById<LinearLayout>(R.id.listHolder).visibility == View.GONE)
    }

    private fun onNewSmsClick(v: View) {
        if (fragment.activity == null) {
            return
        }
        // The action list collapses before the dialog or the next screen opens.
        animateListHolder(false)
        // With an empty melteRexList the user is offered number creation instead of the composer;
        // otherwise SendMessageActivity opens with false.
        if (PingMeApplication.getInstance().cacheDaoManager.handShaking.melteRexList.isEmpty()){
            ListDialogBuilder(fragment.context!!).setTitle(R.string.select_action).addItem(ListItem(R.string.create_number) { _ ->
                CreateNewNumberActivity.startCreateNewNumber(fragment.activity!!, ResourceHelper.getString(R.string.createVpn_desc))
            }).create().show()
        } else{
            SendMessageActivity.start(fragment.activity!!, false)
        }

    }

    private fun onNewFreeClick(v: View) {
        if (fragment.activity == null) {
            return
        }
        // Only when contacts are neither synced nor readable, a permission dialog opens; its
        // callback starts ContactSyncService, and the method returns without collapsing the list.
        if (!UserSettingsStore.isContactsSynced() && !PermissionChecker.isGranted(fragment.activity!!, Manifest.permission.READ_CONTACTS)) {
            PermissionHelper.showContactsPermissionDialog(fragment.activity!!, NewMsgDialogs.buildPrivacyTip(fragment.activity!!, R.string.allow_contact_permission)) { PingMeApplication.getInstance().startService(Intent(fragment.context, ContactSyncService::class.java)) }
            return
        }
        animateListHolder(false)
        // A blank phone in the cached handshake leads to the register prompt instead of the
        // composer.
        if (FormatUtils.isBlank(PingMeApplication.getInstance().cacheDaoManager.handShaking.phone)) {
            ListDialogBuilder(fragment.activity!!).setTitle(R.string.select_action_register).addItem(ListItem(R.string.menu_register) { _ ->
                RegisterActivity.start(fragment.activity!!, ResourceHelper.getString(R.string.reconnecting))
            }).create().show()
        } else {
            // Passes true here, while onNewSmsClick passes false to the same activity.
            SendMessageActivity.start(fragment.activity!!, true)
        }
    }

    private fun onWebChatClick(url: String, view: View) {
        if (fragment.activity == null) {
            return
        }
        WebViewActivity.start(fragment.activity!!, url, ResourceHelper.getString(R.string.title_web_chat), ResourceHelper.getString(R.string.reconnecting))
    }

    /**
     * Showing sets VISIBLE before the animation so the scale-up can be seen; hiding sets GONE only
     * in onAnimationEnd so the shrink plays first. The pivot comes from two dimension resources.
     */
    private fun animateListHolder(show: Boolean) {
        if (show) {
            fragment.requireView().findViewById<LinearLayout>(R.id.listHolder).visibility = View.VISIBLE
        }
        fragment.requireView().findViewById<LinearLayout>(R.id.listHolder).pivotX = ResourceHelper.getDimension(R.dimen.margin10dp)
        fragment.requireView().findViewById<LinearLayout>(R.id.listHolder).pivotY = ResourceHelper.getDimension(R.dimen.margin_minus_10dp)
        val objectAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
        objectAnimator.addUpdateListener { updateListScale(show, it) }
        objectAnimator.duration = 170
        objectAnimator.addListener(object : EmptyAnimatorListener() {
             override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (!show) {
                    fragment.requireView().findViewById<LinearLayout>(R.id.listHolder).visibility = View.GONE
                }
             }
        })
        objectAnimator.start()
    }

    /**
     * Maps the animator's 0→1 value onto both axes: at 0.25 the list is scaled to 0.25 when
     * opening and to 0.75 (1 − 0.25) when closing.
     */
    private fun updateListScale(scaleUp: Boolean, valueAnimator: ValueAnimator) {
        val f = if (scaleUp) {
            valueAnimator.animatedValue as Float
        } else {
            1 - (valueAnimator.animatedValue as Float)
        }
        fragment.requireView().findViewById<LinearLayout>(R.id.listHolder).scaleX = f
        fragment.requireView().findViewById<LinearLayout>(R.id.listHolder).scaleY = f
    }

    // Collapses the open action list on a touch outside it; a touch on the sms button is consumed.
    override fun onTouchOutside(ev: MotionEvent, unfocusedView: View?): Boolean {
        // Uses the nullable fragment.view here, so a missing view or a hidden list just returns
        // false.
        val listHolder = fragment.view?.findViewById<LinearLayout>(R.id.listHolder)
        if (listHolder != null && listHolder.visibility == View.VISIBLE) {
            val location = IntArray(2)
            listHolder.getLocationInWindow(location)
            // The comparisons are strict, so a touch exactly on an edge counts as outside. A touch
            // inside the list returns false and leaves it open.
            if (location[0] < ev.rawX && location[0] + listHolder.measuredWidth > ev.rawX && location[1] < ev.rawY && location[1] + listHolder.measuredHeight > ev.rawY) {
                return false
            }
            // The sms button's own width and height are tested at its window position.
            val sms = fragment.requireView().findViewById<OperationHolder3>(R.id.sms)
            sms.getLocationInWindow(location)
            if (location[0] < ev.rawX && location[0] + sms.measuredWidth > ev.rawX && location[1] < ev.rawY && location[1] + sms.measuredHeight > ev.rawY) {
                // A touch on the button closes the list and returns true; any other outside touch
                // below closes it but returns false.
                animateListHolder(false)
                return true
            }
            animateListHolder(false)
        }
        return false
    }

}
