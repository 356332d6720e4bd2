/*
 * Shows a searchable list of virtual phone numbers inside a BaseActivity, lets the user select one
 * to unsubscribe or manage it, and routes plan clicks to registration, profile or plan screens.
 * Loaded data arrives in onDataLoaded, which keeps a full copy in allPhones and overwrites
 * melteRexList.virtualPhones with the subset matching searchKey. Typing schedules filterTask,
 * which refilters from allPhones and calls refreshList to update the no-match hint, the buttons
 * and the adapter. Each handler that launches another screen first stores a code in pendingAction,
 * and onResume acts on that code and resets it to -1.
 */
package melterex.search

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView


import strategy.PhoneStrategy

import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.PlanListVO
import com.mirelor.been.MelteRex
import com.mirelor.been.MelteRexListVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.MelteRexPresenter
import com.mirelor.ui.activity.ChoosePlanActivity4
import com.mirelor.ui.activity.CreateNewNumberActivity
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.ui.activity.UpdateYourProfileActivity
import com.mirelor.ui.adapter.MelteRexAdapter
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.RegisterPromptDialog
import com.mirelor.widget.SimpleTextWatcher
import com.mirelor.widget.WrapContentLinearLayoutManager

import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.MessageDialogBuilder

import app.view.ManagerNumberView

class MelteRexSearchPresenter(
    private val activity: BaseActivity,
    private val presenter: MelteRexPresenter<ManagerNumberView>?,
    private val adapter: MelteRexAdapter
) : PhoneStrategy {
    /**
     * Set by bindPhone and cleared by refreshList when the filtered list no longer holds it;
     * onPlanClick and onResume case 2 read it with !!, so those paths expect a selection to exist.
     */
    private var selectedPhone: MelteRex? = null
    /**
     * Most recent load result; after onDataLoaded or filterPhones its virtualPhones holds only the
     * filtered subset.
     */
    private var melteRexList: MelteRexListVO? = null
    /**
     * Current search field text, matched as a substring of telCode + phone; an empty key keeps
     * every number.
     */
    var searchKey = ""
    /**
     * Full unfiltered list from the last load. melteRexList.virtualPhones is overwritten with
     * the filtered subset, so this is the only copy to filter from.
     */
    private val allPhones: MutableList<MelteRex> = ArrayList()

    // 返回页面时待处理的动作
    private var pendingAction = -1
    /**
     * profileStatus of the last clicked plan, -2 until one is clicked; onResume case 1 skips the
     * profile screen when it is 1.
     */
    private var profileStatus = -2
    private val handler = Handler()
    override fun getLayoutId(): Int = 2131492916


    /**
     * Cancel on the registration prompt only closes it; pendingAction is not touched.
     */
    private fun onCancelDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * After the unsubscribe request the adapter is reset and both buttons are made non-clickable
     * until bindPhone runs again.
     */
    private fun onUnsubscribeConfirm(vo: MelteRex, dialog: DialogInterface, which: Int) {
        presenter?.unsubscribe(vo.telCode, vo.phone)
        adapter.resetData()
        disableUnsubscribeButton()
        disableManageButton()
        dialog.dismiss()
    }

    /**
     * The unsubscribe request is wired to the negative button's callback; the positive button gets
     * only a label here.
     */
    private fun onUnsubscribeClick(vo: MelteRex, view: View) {
        MessageDialogBuilder(activity)
            .setMessageRes(2131690068)
            .setPositiveButton(2131689581)
            .setNegativeButton(2131690066, { dialog: DialogInterface, which: Int -> onUnsubscribeConfirm(vo, dialog, which) }, true)
            .create()
            .show()
    }

    /**
     * Joins telCode and phone into one string, e.g. "+1" and "5550100" give "+15550100", and hands
     * the manage button to the presenter with it; does nothing when no number is selected.
     */
    private fun onManageClick(view: View) {
        if (selectedPhone != null) {
            val phone = selectedPhone!!.telCode + selectedPhone!!.phone
            presenter?.loadManagePlan(phone, (activity.findViewById<View>(R.id.manage) as SuperTextView))
        }
    }

    /**
     * setText fires the text watcher, which hides the close icon and schedules a refilter over the
     * full list.
     */
    private fun clearSearchText(view: View) {
        (activity.findViewById<View>(R.id.search) as EditText).setText("")
        searchKey = ""
    }

    /**
     * Returns the current key under "SearchKey" with result code 255, the same extra name
     * onDataLoaded reads from an incoming intent.
     */
    private fun finishWithSearchKey(view: View) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putString("SearchKey", searchKey)
        intent.putExtras(bundle)
        activity.setResult(255, intent)
        activity.onBackPressed()
    }

    /**
     * "Later" on the profile dialog (status 0) only closes it, so no resume action follows.
     */
    private fun onDismissLater(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Sets 3 before opening the profile screen so onResume resets the list and buttons on return.
     */
    private fun onProfileDialogConfirm(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        pendingAction = 3
        UpdateYourProfileActivity.start(activity)
    }

    /**
     * Sets 3 although no screen is opened, so the next onResume still resets the list and buttons.
     */
    private fun onProfileDialogLater(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        pendingAction = 3
    }

    private fun onDismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Confirm on the status 100 dialog; same effect as onProfileDialogConfirm.
     */
    private fun onStatusDialogConfirm(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        pendingAction = 3
        UpdateYourProfileActivity.start(activity)
    }

    /**
     * Code 1 makes onResume open the profile screen if the user is still not logged in and
     * profileStatus is not 1.
     */
    private fun onRegisterDialogConfirm(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        pendingAction = 1
        RegisterActivity.Companion.start(activity, ResourceHelper.Companion.getString(2131690506), false, false)
    }

    /**
     * The disabled and enabled unsubscribe styles use the same fill and differ only in text color.
     */
    private fun disableUnsubscribeButton() {
        (activity.findViewById<View>(R.id.unsubscribe) as SuperTextView).isClickable = false
        (activity.findViewById<View>(R.id.unsubscribe) as SuperTextView).setSolid(ResourceHelper.Companion.getColor(2131099820))
        (activity.findViewById<View>(R.id.unsubscribe) as SuperTextView).setTextColor(ResourceHelper.Companion.getColor(2131099913))
    }

    /**
     * Manage switches both fill and text color between its disabled and enabled styles.
     */
    private fun disableManageButton() {
        (activity.findViewById<View>(R.id.manage) as SuperTextView).isClickable = false
        (activity.findViewById<View>(R.id.manage) as SuperTextView).setSolid(ResourceHelper.Companion.getColor(2131099820))
        (activity.findViewById<View>(R.id.manage) as SuperTextView).setTextColor(ResourceHelper.Companion.getColor(2131099913))
    }

    private fun enableUnsubscribeButton() {
        (activity.findViewById<View>(R.id.unsubscribe) as SuperTextView).isClickable = true
        (activity.findViewById<View>(R.id.unsubscribe) as SuperTextView).setSolid(ResourceHelper.Companion.getColor(2131099820))
        (activity.findViewById<View>(R.id.unsubscribe) as SuperTextView).setTextColor(ResourceHelper.Companion.getColor(2131099892))
    }

    private fun enableManageButton() {
        (activity.findViewById<View>(R.id.manage) as SuperTextView).isClickable = true
        (activity.findViewById<View>(R.id.manage) as SuperTextView).setSolid(ResourceHelper.Companion.getColor(2131099674))
        (activity.findViewById<View>(R.id.manage) as SuperTextView).setTextColor(ResourceHelper.Companion.getColor(2131099913))
    }

    /**
     * The detail text set here is the no-match hint whose visibility refreshList controls; the
     * right menu item is the one finishWithSearchKey is bound to.
     */
    override fun initViews() {
        val toolbar = activity.findViewById<View>(R.id.title_bar)
        toolbar.setBackgroundColor(ResourceHelper.Companion.getColor(2131099654))
        (activity.findViewById<View>(R.id.title_text) as SuperTextView).setText(ResourceHelper.Companion.getString(2131689762))
        (activity.findViewById<View>(R.id.title_text) as SuperTextView).visibility = View.VISIBLE
        (activity.findViewById<View>(R.id.back_button) as SuperTextView).visibility = View.GONE
        (activity.findViewById<View>(R.id.recyclerView) as MyRecyclerView).setHasFixedSize(true)
        (activity.findViewById<View>(R.id.recyclerView) as MyRecyclerView).layoutManager = WrapContentLinearLayoutManager(activity)
        (activity.findViewById<View>(R.id.recyclerView) as MyRecyclerView).adapter = adapter
        (activity.findViewById<View>(R.id.menu_right) as MyTextView).setText(ResourceHelper.Companion.getString(2131689617))
        (activity.findViewById<View>(R.id.menu_right) as MyTextView).visibility = View.VISIBLE
        (activity.findViewById<View>(R.id.bottomMenu) as MyTextView).visibility = View.GONE
        (activity.findViewById<View>(R.id.bottomMenu2) as LinearLayout).visibility = View.VISIBLE
        (activity.findViewById<View>(R.id.manage) as SuperTextView).setText(ResourceHelper.Companion.getString(2131689546))
        (activity.findViewById<View>(R.id.detail) as TextView).text = ResourceHelper.Companion.getString(2131689825)
        (activity.findViewById<View>(R.id.search) as EditText).background = ResourceHelper.Companion.getDrawable(2131230966)
    }

    /**
     * Must run after the views exist, since every listener is attached through findViewById.
     */
    override fun bindListeners() {
        (activity.findViewById<View>(R.id.close) as ImageView).setOnClickListener { view -> clearSearchText(view) }
        (activity.findViewById<View>(R.id.menu_right) as MyTextView).setOnClickListener { view -> finishWithSearchKey(view) }
        (activity.findViewById<View>(R.id.search) as EditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                searchKey = editable.toString()
                (activity.findViewById<View>(R.id.close) as ImageView).visibility = if (TextUtils.isEmpty(searchKey)) View.INVISIBLE else View.VISIBLE
                // Debounce: onTextChanged drops any pending filterTask and this reposts it, so
                // typing "55" within 100 ms causes one filter pass, about 100 ms after the second
                // key.
                handler.postDelayed(filterTask, 100)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                handler.removeCallbacks(filterTask)
            }
        })
        // Both buttons start disabled until a number is selected through bindPhone.
        disableUnsubscribeButton()
        disableManageButton()
    }

    /**
     * The unsubscribe listener captures this vo, while manage reads selectedPhone at click time;
     * both listeners are replaced on each selection.
     */
    override fun bindPhone(vo: MelteRex) {
        LogUtils.w(vo)
        selectedPhone = vo
        enableUnsubscribeButton()
        enableManageButton()
        (activity.findViewById<View>(R.id.unsubscribe) as SuperTextView).setOnClickListener { view -> onUnsubscribeClick(vo, view) }
        (activity.findViewById<View>(R.id.manage) as SuperTextView).setOnClickListener { view -> onManageClick(view) }
    }

    /**
     * When loading is not allowed the adapter is marked empty and a registration prompt is shown
     * instead.
     */
    override fun onLoadResult(canLoad: Boolean) {
        if (canLoad) {
            presenter?.loadVirtualPhones(adapter.isListNull)
        } else {
            adapter.markEmpty()
            val dialog = RegisterPromptDialog(activity, ResourceHelper.Companion.getString(2131690506))
            dialog.showDialog()
        }
    }

    /**
     * Branches are checked in order and the first match wins. needSetPhone false with status -1 or
     * 2 opens the plan screen; needSetPhone true with any status but 2 shows the registration
     * prompt; needSetPhone true with status 2 falls through to direct registration (code 2). With
     * needSetPhone false, status 0, 1 and 100 each show their own dialog and any other status,
     * e.g. 3, opens create-number (code 4).
     */
    override fun onPlanClick(planVO: PlanListVO, btnView: View) {
        profileStatus = planVO.profileStatus
        val id = NewMsgDialogs.getDialogLayoutId()
        if (!planVO.needSetPhone && (planVO.profileStatus == -1 || planVO.profileStatus == 2)) {
            pendingAction = 4
            ChoosePlanActivity4.Companion.start(activity, selectedPhone!!)
        } else if (planVO.needSetPhone && planVO.profileStatus != 2) {
            // The prompt text is a format string filled with the app name.
            val message = String.format(ResourceHelper.Companion.getString(2131689891),
                    ResourceHelper.Companion.getString(com.mirelor.R.string.app_name))
            AlertDialogBuilder(activity)
                    .setLayout(id)
                    .setTitle(ResourceHelper.Companion.getString(2131690076))
                    .setMessage(message)
                    .setNegativeButton(2131689737) { dialog: DialogInterface, which: Int -> onCancelDialog(dialog, which) }
                    .setPositiveButton(2131690072) { dialog: DialogInterface, which: Int -> onRegisterDialogConfirm(dialog, which) }
                    .create()
                    .show()
        } else if (planVO.profileStatus == 0) {
            val message = String.format(ResourceHelper.Companion.getString(2131689891),
                    ResourceHelper.Companion.getString(com.mirelor.R.string.app_name))
            AlertDialogBuilder(activity)
                    .setLayout(id)
                    .setTitle(ResourceHelper.Companion.getString(2131690076))
                    .setMessage(message)
                    .setNegativeButton(2131689737) { dialog: DialogInterface, which: Int -> onDismissLater(dialog, which) }
                    .setPositiveButton(2131690072) { dialog: DialogInterface, which: Int -> onProfileDialogConfirm(dialog, which) }
                    .create()
                    .show()
        } else if (planVO.profileStatus == 1) {
            AlertDialogBuilder(activity)
                    .setLayout(NewMsgDialogs.getAlertLayoutId())
                    .setTitle(ResourceHelper.Companion.getString(2131690120))
                    .setMessage(ResourceHelper.Companion.getString(2131690124))
                    .setPositiveButton(2131690341) { dialog: DialogInterface, which: Int -> onProfileDialogLater(dialog, which) }
                    .create()
                    .show()
        } else if (planVO.profileStatus == 100) {
            AlertDialogBuilder(activity)
                    .setLayout(NewMsgDialogs.getAlertLayoutId())
                    .setTitle(ResourceHelper.Companion.getString(2131690122))
                    .setMessage(ResourceHelper.Companion.getString(2131690123))
                    .setNegativeButton(2131689737) { dialog: DialogInterface, which: Int -> onDismissDialog(dialog, which) }
                    .setPositiveButton(2131690072) { dialog: DialogInterface, which: Int -> onStatusDialogConfirm(dialog, which) }
                    .create()
                    .show()
        } else if (planVO.needSetPhone) {
            pendingAction = 2
            RegisterActivity.Companion.start(activity, ResourceHelper.Companion.getString(2131690506), false, false)
        } else {
            pendingAction = 4
            CreateNewNumberActivity.Companion.startCreateNewNumber(activity, ResourceHelper.Companion.getString(2131690506))
        }
    }

    /**
     * Drops a pending filter pass so it cannot run after the host is destroyed.
     */
    override fun onDestroy() {
        handler.removeCallbacks(filterTask)
    }

    /**
     * Code 4 only clears; 3 and 1 reset the list and buttons; 2 reopens the plan screen if the
     * user is still not logged in; with nothing pending (-1) every resume resets the list and
     * buttons.
     */
    override fun onResume() {
        LogUtils.t(pendingAction)
        when (pendingAction) {
            4 -> pendingAction = -1
            3 -> {
                showEmptyState()
                pendingAction = -1
            }
            2 -> {
                if (!PingMeApplication.mApp.userSessionManager.isLoggedIn) {
                    ChoosePlanActivity4.Companion.start(activity, selectedPhone!!)
                }
                pendingAction = -1
            }
            1 -> {
                showEmptyState()
                if (!PingMeApplication.mApp.userSessionManager.isLoggedIn && profileStatus != 1) {
                    UpdateYourProfileActivity.start(activity)
                }
                pendingAction = -1
            }
            -1 -> showEmptyState()
        }
    }

    /**
     * No loading indicator is shown here.
     */
    override fun onLoading(flag: Boolean) {}
    override fun onDataLoaded(body: MelteRexListVO) {
        // A key passed in under "SearchKey" is applied on load and then blanked in the intent, so
        // it is not applied again on later loads.
        if (activity.intent.extras != null) {
            // setText below also fires the text watcher, whose filter pass runs 100 ms later,
            // after allPhones has been filled from this body.
            val str1 = activity.intent.extras!!.getString("SearchKey") ?: ""
            if (!TextUtils.isEmpty(str1)) {
                searchKey = str1
                activity.intent.putExtra("SearchKey", "")
                (activity.findViewById<View>(R.id.search) as EditText).setText(searchKey)
                (activity.findViewById<View>(R.id.search) as EditText).setSelection((activity.findViewById<View>(R.id.search) as EditText).text.length)
            }
        }
        melteRexList = body
        allPhones.clear()
        // The unfiltered copy is taken before virtualPhones is overwritten below, so later filters
        // can widen again.
        allPhones.addAll(melteRexList!!.virtualPhones)
        val result: MutableList<MelteRex> = ArrayList()
        val phones = melteRexList!!.virtualPhones
        if (TextUtils.isEmpty(searchKey)) {
            result.addAll(phones)
        } else {
            for (melteRex in phones) {
                // Substring match on the joined number: key "0100" keeps "+1" + "5550100", while
                // key "+2" drops it.
                if ((melteRex.telCode + melteRex.phone)!!.contains(searchKey)) result.add(melteRex)
            }
        }
        // The same list object is refilled in place rather than replaced, so melteRexList keeps
        // the list it was loaded with.
        melteRexList!!.virtualPhones.clear()
        melteRexList!!.virtualPhones.addAll(result)
        refreshList()
    }

    /**
     * 刷新列表，没有匹配时显示提示
     */
    private fun refreshList() {
        // Redundant null checks inside follow from this guard; nothing happens before the first
        // load.
        if (melteRexList != null) {
            val share = melteRexList!!.myOwnPhone
            val list = if (melteRexList == null) null else melteRexList!!.virtualPhones
            // The hint shows only for a non-empty key with no number matches and an own phone that
            // is empty or lacks the key; key "999" with own phone "+15550999" hides it.
            if (list!!.size == 0 && !TextUtils.isEmpty(searchKey) && (TextUtils.isEmpty(share) || !share!!.contains(searchKey))) {
                (activity.findViewById<View>(R.id.detail) as TextView).visibility = View.VISIBLE
            } else {
                (activity.findViewById<View>(R.id.detail) as TextView).visibility = View.GONE
            }
            // Keeps the buttons enabled only if the filtered list still contains the selected
            // number; otherwise the selection is cleared and the buttons disabled.
            if (selectedPhone != null) {
                val items = if (melteRexList == null) null else melteRexList!!.virtualPhones
                val result: MutableList<MelteRex> = ArrayList()
                for (melteRex in items!!) {
                    if ((melteRex.telCode + melteRex.phone)!!.contains(selectedPhone!!.telCode + selectedPhone!!.phone)) {
                        result.add(melteRex)
                    }
                }
                if (!result.isEmpty()) {
                    enableUnsubscribeButton()
                    enableManageButton()
                } else {
                    selectedPhone = null
                    showEmptyState()
                }
            } else {
                showEmptyState()
            }

            // An empty key always matches here, since any string contains "", so the own phone
            // counts as matching when no filter is set.
            if (share != null && share.contains(searchKey)) {
                adapter.setData(melteRexList!!, !adapter.isReady)
            } else {
                adapter.setData(melteRexList!!, false)
            }
        }
    }

    /**
     * Reloads the adapter and disables both buttons; called from onResume and whenever refreshList
     * finds no selection.
     */
    private fun showEmptyState() {
        adapter.reloadData()
        disableUnsubscribeButton()
        disableManageButton()
    }

    /**
     * A single Runnable instance so handler.removeCallbacks can cancel the pending pass.
     */
    private val filterTask = Runnable { filterPhones() }

    // 按搜索词过滤号码列表
    private fun filterPhones() {
        val result: MutableList<MelteRex> = ArrayList()
        for (melteRex in allPhones) {
            if ((melteRex.telCode + melteRex.phone)!!.contains(searchKey)) result.add(melteRex)
        }
        if (melteRexList != null) {
            melteRexList!!.virtualPhones?.clear()
            melteRexList!!.virtualPhones?.addAll(result)
            refreshList()
        }
    }
}
