/*
 * Drives a screen that lists virtual phone numbers grouped by app, filling the
 * VirtualNumberStrategy hooks for a BaseActivity. showAppList builds one tagged button per app,
 * and refreshAppSelection highlights the chosen app and asks the presenter for its numbers, which
 * arrive through showMelteRexList and go into the adapter. The right menu switches the adapter in
 * and out of a selection state. In that state the bottom menu's confirm dialog unsubscribes the
 * selected number, while a tapped number opens a rent popup whose confirm subscribes it. The
 * shared state is selectedAppId plus the adapter's own state, and views are looked up by id on
 * every use.
 */
package app.briveto.manager

import android.content.DialogInterface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import strategy.VirtualNumberStrategy
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.AppListVO
import com.mirelor.been.MelteRex
import com.mirelor.been.MelteRexListVO
import com.mirelor.mvpframework.presenter.BriveToPresenter
import com.mirelor.ui.adapter.SelectableMelteRexAdapter
import com.mirelor.ui.adapter.MelteRexAdapter
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.RentInfoPopup
import com.mirelor.widget.WrapContentLinearLayoutManager

class ManagerBriveToView(private val activity: BaseActivity, private val presenter: BriveToPresenter?,
                               mAdapter: SelectableMelteRexAdapter) : VirtualNumberStrategy {

    /**
     * Id of the app whose numbers are shown; it is matched against each button's tag for
     * highlighting and sent with every list request.
     */
    private var selectedAppId = ""
    private val adapter = mAdapter

    private fun onBackClick(view: View) {
        activity.onBackPressed()
    }

    private fun onRightMenuClick(view: View) {
        // A ready adapter means selection mode is on, so this branch leaves it by clearing the
        // selection, restoring the menu label and hiding the bottom menu. The other branch enters
        // selection mode by showing the bottom menu.
        if (adapter.isReady()){
            adapter.resetData()
            activity.findViewById<MyTextView>(R.id.menu_right).text = ResourceHelper.getString(2131690326)
            activity.findViewById<MyTextView>(R.id.bottomMenu).visibility = View.GONE
            adapter.setLoadingState(false)
            // Only showMelteRex enables the bottom menu again.
            activity.findViewById<MyTextView>(R.id.bottomMenu).isEnabled = false
        }else{
            activity.findViewById<MyTextView>(R.id.menu_right).text = ResourceHelper.getString(2131689617)
            activity.findViewById<MyTextView>(R.id.bottomMenu).visibility = View.VISIBLE
            activity.findViewById<MyTextView>(R.id.bottomMenu).setSolid(ResourceHelper.getColor(2131099651))
            adapter.setLoadingState(true)
        }
    }

    private fun onBottomMenuClick(view: View) {
        // Asks for confirmation first; the positive button runs onDeleteConfirm and the negative
        // one only dismisses the dialog.
        AlertDialogBuilder(activity).setIcon(2131558866).setMessage(2131689928)
            .setPositiveButton(2131690277, DialogInterface.OnClickListener { dialog, which ->
                this.onDeleteConfirm(dialog, which)
            }, true)
            .setNegativeButton(com.mirelor.R.string.cancel, DialogInterface.OnClickListener { dialog, which ->
                onDialogCancel(dialog, which)
            }).create().show()
    }

    private fun onDeleteConfirm(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        // Acts only in selection mode. If no number is selected it returns early, so the screen
        // stays in selection mode.
        if (adapter.isReady()) {
            val vp = adapter.getSelectedPhone() ?: return
            LogUtils.w(vp)
            // The number is telCode and phone joined without a separator, so telCode 44 and phone
            // 7700 give "447700".
            presenter?.unSubVerificationCodePhone(vp.app, "${vp.telCode}${vp.phone}")
            // Runs the same reset as leaving selection mode from the right menu, so the screen is
            // back in normal mode once the request is sent.
            adapter.resetData()
            activity.findViewById<MyTextView>(R.id.menu_right).text = ResourceHelper.getString(2131690326)
            activity.findViewById<MyTextView>(R.id.bottomMenu).visibility = View.GONE
            adapter.setLoadingState(false)
            activity.findViewById<MyTextView>(R.id.bottomMenu).isEnabled = false
        }
    }

    private fun onDialogCancel(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

    private fun refreshAppSelection(){
        adapter.reloadData()
        activity.findViewById<MyTextView>(R.id.bottomMenu).apply {
            text = ResourceHelper.getString(2131689601)
            setSolid(ResourceHelper.getColor(2131099651))
            isEnabled = false
        }
        presenter?.getCodeNumberListByAccount(selectedAppId)
        // Each child is cast to MyTextView and its tag to String; showAppList adds only such
        // buttons, tagged with app.app.
        val childCount = activity.findViewById<LinearLayout>(R.id.appList).childCount
        for (k in 0 until childCount) {
            val btn = activity.findViewById<LinearLayout>(R.id.appList).getChildAt(k) as MyTextView
            // Exactly one color pair goes to the button whose tag equals selectedAppId, and every
            // other button gets the swapped look.
            if (btn.tag as String == selectedAppId) {
                btn.setTextColor(ResourceHelper.getColor(2131099913))
                btn.setSolid(ResourceHelper.getColor(2131099664))
            } else {
                btn.setTextColor(ResourceHelper.getColor(2131099663))
                btn.setSolid(ResourceHelper.getColor(2131099913))
            }
        }

    }

    private fun onAppClick(v: View){
        // A tap on the app that is already selected returns at once, so no reload and no new
        // request are made.
        if (v.tag as String == selectedAppId) return
        selectedAppId = v.tag as String
        refreshAppSelection()
    }

    private fun onNoticeOk(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        AppUtils.proceed(activity)
    }

    override fun initToolbar() {
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.title_bar).setBackgroundColor(ResourceHelper.getColor(2131099654))
        activity.findViewById<com.coorchice.library.SuperTextView>(R.id.title_text).text = ResourceHelper.getString(2131689762)
        activity.findViewById<com.coorchice.library.SuperTextView>(R.id.title_text).visibility = View.VISIBLE
        activity.findViewById<com.coorchice.library.SuperTextView>(R.id.back_button).text = ResourceHelper.getString(2131690506)
        // The adapter is attached here, so this must run before list results are shown for the
        // rows to appear.
        activity.findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        activity.findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = WrapContentLinearLayoutManager(activity)
        activity.findViewById<MyRecyclerView>(R.id.recyclerView).adapter = adapter
        activity.findViewById<MyTextView>(R.id.menu_right).visibility = View.GONE
        activity.findViewById<MyTextView>(R.id.menu_right).text = ResourceHelper.getString(2131690326)
        activity.findViewById<MyTextView>(R.id.bottomMenu).text = ResourceHelper.getString(2131689601)
        activity.findViewById<MyTextView>(R.id.bottomMenu).visibility = View.GONE
    }

    override fun bindListeners() {
        adapter.setPhoneClickListener(object : MelteRexAdapter.OnPhoneClickListener {
            override fun onPhoneClick(vo: MelteRex) {
                LogUtils.t("ManagerBriveToPingMeStrategy $vo")
                RentInfoPopup.show(
                        activity, "(+${vo.telCode})${vo.phone}", vo.monthRent, vo.codeRate,
                        object : RentInfoPopup.PopupConfirmListener {
                            override fun onConfirm(popupWindow: PopupWindow) {
                                // The subscribe request is sent before the popup is dismissed; the
                                // result comes back through showSuccessDialog.
                                presenter?.subVerificationCodePhone(vo.app, "${vo.telCode}${vo.phone}")
                                popupWindow.dismiss()
                                LogUtils.t("ManagerBriveToPingMeStrategy onConfirm")
                            }
                        })
            }
        })
        activity.findViewById<com.coorchice.library.SuperTextView>(R.id.back_button).setOnClickListener { onBackClick(it) }
        activity.findViewById<MyTextView>(R.id.menu_right).setOnClickListener { onRightMenuClick(it) }
        activity.findViewById<MyTextView>(R.id.bottomMenu).setOnClickListener { onBottomMenuClick(it) }
    }

    override fun getLayoutId(): Int {
        return 2131492917
    }

    override fun showMelteRex(vo: MelteRex) {
        LogUtils.w(vo)
        // A subStatus of 0 picks one label and any other value picks the second; both cases then
        // recolor and enable the menu.
        if (vo.subStatus == 0){
            activity.findViewById<MyTextView>(R.id.bottomMenu).text = ResourceHelper.getString(2131689601)
        }else{
            activity.findViewById<MyTextView>(R.id.bottomMenu).text = ResourceHelper.getString(2131690067)
        }
        activity.findViewById<MyTextView>(R.id.bottomMenu).setSolid(ResourceHelper.getColor(2131099893))
        activity.findViewById<MyTextView>(R.id.bottomMenu).isEnabled = true
    }

    override fun showAppList(result: AppListVO) {
        LogUtils.w(result)
        activity.findViewById<LinearLayout>(R.id.appList).removeAllViews()
        // For an empty list the row is cleared and refreshAppSelection is skipped, so no list
        // request is made.
        if (result.appList.isEmpty()) return
        val space = ResourceHelper.getDimensionPixelSize(2131165203)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With space = 8 px, each button gets 24 px on the left and 8 px on the right.
        lp.setMargins(space * 3, 0, space, 0)
        for (app in result.appList) {
            val btn = MyTextView(activity)
            btn.setCorner(space)
            // The vertical padding uses integer division, so space 8 gives 4 px and space 7 gives
            // 3 px, with 16 px or 14 px at the sides.
            btn.setPadding(space * 2, space / 2, space * 2, space / 2)
            btn.gravity = Gravity.CENTER
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(2131165189).toFloat())
            btn.text = app.name
            btn.tag = app.app
            btn.setOnClickListener {
                onAppClick(it)
            }
            activity.findViewById<LinearLayout>(R.id.appList).addView(btn, lp)
        }
        // Runs after all buttons exist so the highlight reaches them. It also requests numbers for
        // the current selectedAppId; if no tag matches that id, no button is highlighted.
        refreshAppSelection()
    }

    override fun showMelteRexList(result: MelteRexListVO) {
        // The right menu is shown only when there are numbers to select, which hides the selection
        // toggle for an empty app.
        if (result.virtualPhones.isEmpty()) {
            activity.findViewById<MyTextView>(R.id.menu_right).visibility = View.GONE
        } else {
            activity.findViewById<MyTextView>(R.id.menu_right).visibility = View.VISIBLE
        }
        adapter.updateList(result)
    }

    override fun showSuccessDialog(isUnSub: Boolean) {
        // The list is reloaded after both subscribe and unsubscribe, but only an unsubscribe shows
        // the notice, whose OK calls AppUtils.proceed.
        presenter?.getCodeNumberListByAccount(selectedAppId)
        if (isUnSub){
            AlertDialogBuilder(activity)
                .setIcon(2131558870)
                .setMessage(2131690033)
                .setNegativeButton(com.mirelor.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                onNoticeOk(dialog, which)
            }).create().show()
        }
    }
}
