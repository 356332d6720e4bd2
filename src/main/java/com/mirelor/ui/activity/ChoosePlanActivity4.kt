/*
 * Shows the subscription plans for a phone number passed in the start bundle, lets the user accept
 * the terms and pick a plan, and sends the change through ChangePlanPresenter. The presenter is
 * built from bundle values, and each resume reloads the plan list. showManagePlanList either
 * groups plans by name into PlanVO2 entries for PlanSmoothAdapter, shown through a
 * HeaderFooterWrapper with one header, or sends guests and incomplete profiles to registration or
 * profile dialogs. The subscribe button opens a description dialog whose confirm calls
 * preChangePlan, and the answer comes back to showPreChangePlan, where a pick calls changePlan.
 * currentPlanId, phoneNumber, checkToggle and subscribed are shared across these steps, and
 * onBackPressed returns subscribed to the caller as the "success" extra.
 */
package com.mirelor.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R as AviR
import com.mirelor.R as TapjoyR
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.ChangePlanListVo
import com.mirelor.been.ChangePlanSucVO
import com.mirelor.been.ChangePlanVO
import com.mirelor.been.PlanBean
import com.mirelor.been.PlanDesc
import com.mirelor.been.PlanListVO
import com.mirelor.been.PlanVO
import com.mirelor.been.PlanVO2
import com.mirelor.been.SubscribeVO
import com.mirelor.been.UserSettingsInfo
import com.mirelor.been.MelteRex
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.ChangePlanPresenter
import com.mirelor.ui.adapter.PlanSmoothAdapter
import com.mirelor.ui.viewHolder.PlanViewHolder
import com.mirelor.utils.AppConstants
import com.mirelor.utils.AppUtils
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.OnItemClickListener2
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.view.PlanView
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.ChangePlanDialog
import app.dialog.MessageDialogBuilder
import app.dao.manager.UserSettingsStore
import wrapper.HeaderFooterWrapper
import java.util.regex.Pattern

@Suppress("DEPRECATION")
class ChoosePlanActivity4 : BaseMvpActivity<ChangePlanPresenter>(), PlanView {

    /**
     * Set only by showSubscribeResult and read by onBackPressed, which passes it back to the
     * calling activity as the "success" extra.
     */
    private var subscribed = false

    /**
     * OK handler of the subscription result dialog; it first logs the country looked up from the
     * stored MY_SELECT_COUNTRY setting.
     */
    private fun onSubscribeSuccessConfirm(
        a: ChoosePlanActivity4, dialog: DialogInterface
    ) {
        LogUtils.w(CountryUtils.findCountry(UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY))
        // The call-in prompt is offered only on Android 8.0 (API 26, when notification channels
        // arrived) or later, only while the stored banner flag is set, and only when DeviceUtils.getManufacturer() is
        // not "Google". Otherwise the dialog closes and the screen returns its result at once.
        if (DeviceUtils.getManufacturer() != "Google" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && UserSettingsStore.isBannerNotificationCalling) {
            // In this branch the result dialog is not dismissed here; the screen returns its
            // result later, from onCallInConfirm.
            showCallInDialog()
        } else {
            dialog.dismiss()
            onBackPressed()
        }
    }


    private fun showCallInDialog() {
        // Formats a resource string with the app name as its single argument; the OK button hands
        // the call-in dialog itself to onCallInConfirm.
        val content: String = java.lang.String.format(
            ResourceHelper.getString2(2131690731),
            ResourceHelper.getString2(AviR.string.app_name)
        )
        MessageDialogBuilder(this)
            .setMessage(content)
            .setOkButton { a, _ ->
                onCallInConfirm(
                    this,
                    a
                )
            }.create().show()
    }

    private fun onCallInConfirm(a: ChoosePlanActivity4, dialog: DialogInterface) {
        // Clearing the flag makes the condition in onSubscribeSuccessConfirm false from now on, so
        // the prompt is not offered again.
        UserSettingsStore.isBannerNotificationCalling = false
        // Opens the settings of the channel named "Call in"; then the dialog is dismissed and
        // onBackPressed returns the result with subscribed already true.
        AppUtils.openChannelSettings(a, "Call in")
        dialog.dismiss()
        onBackPressed()
    }

    /**
     * Groups the flat planList by planName: the first PlanVO with a name creates a PlanVO2, and
     * later ones with the same name are added to it as PlanBeans. Example: Gold monthly, Gold
     * yearly, Silver gives two groups, Gold with two beans and Silver with one. Only the first
     * member's urlDict is kept for a group. showManagePlanList repeats the same grouping.
     */
    override fun showPlanList(result: PlanListVO){
        LogUtils.w(result)
        val arr: MutableList<PlanVO2> = ArrayList()

        val planList = result.planList
        for (a in planList) {
            val filter = arr.filter { it.planName == a.planName }
            if (filter.isEmpty()) {
                arr.add(toPlanVO2(a))
            } else {
                filter[0].list += toPlanBean(a)
            }
        }
        if(arr.size == 1){
            // With a single group its description is shown without further selection.
            arr[0].showDesc = true
        }
        LogUtils.w(arr)
        planAdapter.planList = arr
        // The RecyclerView's adapter is the wrapper set in initViews, so the wrapper is the one
        // notified after planAdapter gets new data.
        headerAndFooterWrapper.notifyDataSetChanged()
    }

    /**
     * Copies one PlanVO into a PlanBean and marks it both selected and current when its planId
     * equals currentPlanId, which starts as the "-_plan_id_-" bundle value and is replaced by a
     * pick in ChangePlanDialog.
     */
    private fun toPlanBean(vo: PlanVO): PlanBean{
        val planBean = PlanBean()
        planBean.planId = vo.planId
        if (planBean.planId == currentPlanId) {
            planBean.selected = true
            planBean.isCurrentPlan = true
        }
        planBean.chargeType = vo.chargeType
        planBean.planRent = vo.planRent
        planBean.planRentPeriod = vo.planRentPeriod
        planBean.discount = vo.discount
        planBean.planDescList = vo.planDescList
        planBean.nextPaymentDate = vo.nextPaymentDate
        return planBean
    }

    /**
     * Starts a new group whose planName and urlDict come from this first member, with its PlanBean
     * as the only list entry.
     */
    private fun toPlanVO2(vo: PlanVO): PlanVO2{
        val planVO2 = PlanVO2()
        planVO2.urlDict = vo.urlDict
        planVO2.planName = vo.planName
        val planBean = toPlanBean(vo)
        planVO2.list += planBean
        return planVO2
    }

    override fun createPresenter(): ChangePlanPresenter {
        // Each value is read with an empty-string default; start() in this class puts neither
        // "-_code_-" nor "-_type_-".
        val code = getBundleArgs().getString("-_code_-", "")
        val type = getBundleArgs().getString("-_type_-", "")
        val telCode = getBundleArgs().getString("-_tel_code_-", "")
        val phone = getBundleArgs().getString("-_number_-", "")
        val changePlanPresenter = ChangePlanPresenter(this, code, type, telCode, phone)
        // The view is attached before the presenter is handed back, so its callbacks can reach
        // this activity.
        changePlanPresenter.attachView(this)
        return changePlanPresenter
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // Reloads on every resume with the full number, tel code and number joined with nothing
        // between them: "86" and "123" give "86123".
        presenter?.loadManagePlanList(
            getBundleArgs().getString("-_tel_code_-", "") + getBundleArgs().getString("-_number_-", "")
        )
    }

    override fun showPreChangePlan(result: ChangePlanListVo) {
        // Lists the change options from the presenter; choosing one stores its planId in
        // currentPlanId so the next list rebuild marks that plan selected, then requests the
        // change for phoneNumber with the option type as text.
        val changePlanDialog = ChangePlanDialog(this, result, object: OnItemClickListener2<ChangePlanVO> {
            override fun onItemClick(it: ChangePlanVO) {
                currentPlanId = it.planId
                presenter?.changePlan(phoneNumber, currentPlanId, it.type.toString())
            }
        })
        changePlanDialog.create().show()
    }

    override fun requiresBundle(): Boolean = true


    override fun showSubscribeResult(result: SubscribeVO) {
        // Makes the joined tel code and number the stored caller id and turns anonymous mode off,
        // then assigns the edited object back to the store.
        val userSettingsInfo: UserSettingsInfo = UserSettingsStore.userSettingsInfo
        userSettingsInfo.MY_CALLER_ID = getBundleArgs().getString("-_tel_code_-", "") + getBundleArgs().getString("-_number_-", "")
        userSettingsInfo.SET_ANONYMOUS = false
        UserSettingsStore.userSettingsInfo = userSettingsInfo

        LogUtils.w(userSettingsInfo)
        // Set before the dialog appears, so every later exit through onBackPressed reports
        // success.
        subscribed = true
        MessageDialogBuilder(this)
            .setMessage(result.subHint)
            .setOkButton {dialog, _ ->
                onSubscribeSuccessConfirm(this, dialog)
            }.create().show()
    }

    /**
     * Turns planHint, which marks bold text with <b>...</b>, into a SpannableString for the
     * success dialog; an empty or null hint shows no dialog.
     */
    override fun showChangePlanSuccess(result: ChangePlanSucVO){
        super.showChangePlanSuccess(result)
        LogUtils.w(result)
        val str = result.planHint
        if(TextUtils.isEmpty(str)){
            return
        }
        // The reluctant (.*?) takes each <b>...</b> pair on its own, and since . does not match a
        // newline, a bold part that spans lines is not collected.
        val compile = Pattern.compile("<b>(.*?)</b>")
        val matcher = compile.matcher(str)
        val list: MutableList<String> = ArrayList()
        while (matcher.find()) {
            val group = matcher.group(1)
            list.add(group)
        }
        val content = str.replace("<b>", "").replace("</b>", "")
        val gray = SpannableString(content)
        list.forEach {
            // Each bold part is found by its first occurrence in the stripped text. Example: "Plan
            // <b>Gold</b> on" becomes "Plan Gold on" with bold over offsets 5 to 9.
            gray.setSpan(StyleSpan(Typeface.BOLD), content.indexOf(it), content.indexOf(it) + it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        AlertDialogBuilder(this)
            .setLayout(NewMsgDialogs.getWebLayoutId())
            .setTitle(result.successHint)
            .setSpannableMessage(gray)
            .setPositiveButton(2131690341) { dialog, _ ->
                navigateToMain(this, dialog)
            }
            .create().show()
    }

    override fun onErrorMessage(
        throwable: Throwable,
        code: Int,
        message: String
    ) {
        super.onErrorMessage(throwable, code, message)
        // These two codes keep the screen open and call showLoading3; any other error code
        // finishes the activity after the base handling.
        if (code == 300002 || code == 400001) {
            showLoading3()
        } else {
            finish()
        }

    }

    private fun navigateToMain(a: ChoosePlanActivity4, dialog: DialogInterface) {
        // Starts the main screen with a null argument and dismisses the dialog; it does not finish
        // this activity.
        MainActivity.start(a, null)
        dialog.dismiss()
    }

    /**
     * Created in initViews; scrollToPosition and the adapter's onItemClick use it, so they must
     * not run before initViews.
     */
    private lateinit var layoutManager: WrapContentLinearLayoutManager

    override fun showManagePlanList(it: PlanListVO){
        LogUtils.w(it)
        // 获取Profile状态
        val profileStatus = it.profileStatus

        // 如果状态为-1或2，更新计划列表
        if (profileStatus == -1 || it.profileStatus == 2) {

            // 初始化计划列表
            val arr: MutableList<PlanVO2> = ArrayList()

            // 遍历计划列表，按计划名分组：同名计划并入已有的PlanVO2，否则新建PlanVO2
            for (vo in it.planList) {
                val filter = arr.filter { it.planName == vo.planName }
                if (filter.isEmpty()) {
                    arr.add(toPlanVO2(vo))
                } else {
                    filter[0].list += toPlanBean(vo)
                }
            }

            // 如果列表中只有一个计划，将showDesc设置为true
            if (arr.size == 1) {
                arr[0].showDesc = true
            }

            // 将计划列表设置到适配器中
            LogUtils.w(arr)
            planAdapter.planList = arr
            headerAndFooterWrapper.notifyDataSetChanged()

            // 遍历计划列表，并找到选中的计划
            for (i in arr.indices) {
                for (bean in arr[i].list) {
                    // The scroll position is the group index plus one because the wrapper puts its
                    // header at position 0, e.g. a selected bean in group 2 scrolls to position 3.
                    // post defers the scroll until the queued layout after the notify; when
                    // several beans are selected, each posts a scroll and the last one runs last.
                    if (bean.selected) {
                        // 滚动到选中的计划
                        findViewById<MyRecyclerView>(R.id.recyclerView).post { scrollToPosition(this,i + 1) }
                    }
                }
            }

            // 其他情况
        } else {
            // Branches in order: a guest with status 0 gets a dialog leading to registration; any
            // other guest goes straight to RegisterActivity; a registered user with 0 gets a
            // dialog leading to profile update; 1 gets an OK-only notice; 100 gets a dialog
            // leading to profile update again; any other status shows nothing.
            val q = PingMeApplication.mApp
            if (q.userSessionManager
                    .isGuest() && it.profileStatus == 0
            ) {
                // Its negative button only closes the dialog; its positive button closes it and
                // opens RegisterActivity.
                AlertDialogBuilder(this)
                    .setLayout(NewMsgDialogs.getDialogLayoutId())
                    .setTitle(ResourceHelper.getString2(2131690076))
                    .setMessage(
                        java.lang.String.format(
                            ResourceHelper.getString2(2131689891),
                            ResourceHelper.getString2(AviR.string.app_name)
                        )
                    )
                    .setNegativeButton(2131689737) { dialog, _ ->
                        dismissDialogCancel(
                            dialog
                        )
                    }
                    .setPositiveButton(2131690072) { dialog, _ ->
                        openRegister(this, dialog)
                    }
                    .create().show()
            } else if (q.userSessionManager
                    .isGuest()
            ) {
                // 跳转到注册页面
                RegisterActivity.start(this, ResourceHelper.getString2(2131690506))
            } else if (it.profileStatus == 0) {
                // Same text as the guest dialog above, but its positive button opens
                // UpdateYourProfileActivity instead of registration.
                AlertDialogBuilder(this)
                    .setLayout(NewMsgDialogs.getDialogLayoutId())
                    .setTitle(ResourceHelper.getString2(2131690076))
                    .setMessage(
                        java.lang.String.format(
                            ResourceHelper.getString2(2131689891),
                            ResourceHelper.getString2(AviR.string.app_name)
                        )
                    )
                    .setNegativeButton(2131689737) { dialog, _ ->
                        dismissDialogBack(
                            dialog
                        )
                    }
                    .setPositiveButton(2131690072) { dialog, _ ->
                        openUpdateProfile(this, dialog)
                    }
                    .create().show()
            } else if (it.profileStatus == 1) {
                // Notice with a single button that just closes it.
                AlertDialogBuilder(this)
                    .setLayout(NewMsgDialogs.getAlertLayoutId())
                    .setTitle(ResourceHelper.getString2(2131690120))
                    .setMessage(ResourceHelper.getString2(2131690124))
                    .setPositiveButton(2131690341, DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                        dismissDialog(
                            dialog
                        )
                    })
                    .create().show()
            } else if (it.profileStatus == 100) {
                // Its positive button closes the dialog and opens UpdateYourProfileActivity.
                AlertDialogBuilder(this)
                    .setLayout(NewMsgDialogs.getAlertLayoutId())
                    .setTitle(ResourceHelper.getString2(2131690122))
                    .setMessage(ResourceHelper.getString2(2131690123))
                    .setNegativeButton(2131689737) { dialog, _ ->
                        dismissDialogNeutral(
                            dialog
                        )
                    }
                    .setPositiveButton(2131690072) { dialog, _ ->
                        openUpdateProfileAgain(this, dialog)
                    }
                    .create().show()
            }


        }
    }

    private fun openUpdateProfileAgain(a: ChoosePlanActivity4, dialog: DialogInterface) {
        // The dialog is closed before the next screen starts; openUpdateProfile and openRegister
        // keep the same order.
        dialog.dismiss()
        UpdateYourProfileActivity.start(a)
    }

    private fun dismissDialogNeutral(dialog: DialogInterface) {
        // This and the other dismiss helpers below only close the dialog passed in.
        dialog.dismiss()
    }

    private fun openUpdateProfile(a: ChoosePlanActivity4, dialog: DialogInterface) {
        dialog.dismiss()
        UpdateYourProfileActivity.start(a)
    }


    private fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun dismissDialogBack(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun openRegister(a: ChoosePlanActivity4, dialog: DialogInterface) {
        dialog.dismiss()
        RegisterActivity.start(
            a,
            ResourceHelper.getString2(2131690506)
        )
    }

    private fun dismissDialogCancel(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun scrollToPosition(a: ChoosePlanActivity4, i: Int) {
        // An offset of 0 puts the item at the top edge of the list.
        layoutManager.scrollToPositionWithOffset(i, 0)
    }

    private fun onSubscribeClick(a: ChoosePlanActivity4, view: View) {
        // Returns without any action when the check view's current tint equals this one resource
        // colour; with any other tint the flow goes on.
        if(a.findViewById<SuperTextView>(R.id.check).drawableTint == ResourceHelper.getColor2(2131099813)){
            return
        }
        // The bean is the last selected one in the chosen group; with none selected it stays a
        // fresh PlanBean().
        val planVO2: PlanVO2 = planAdapter.getSelectedPlan()
        val map = planVO2.urlDict
        var bean: PlanBean = PlanBean()
        for (b in planVO2.list) {
            if(b.selected){
                bean = b
            }
        }
        // Uses the last PlanDesc of the bean, so planDescList needs at least one entry for the get
        // to succeed.
        val desc: PlanDesc = bean.planDescList.get(bean.planDescList.size - 1) as PlanDesc
        var sb: StringBuffer = StringBuffer()
        val arr: MutableList<String> = ArrayList()
        val keyStarts: MutableList<Int> = ArrayList()

        // Joins the description items with a blank line between them. An item may have the form
        // text###key###suffix; the key and suffix are kept only when the key is one of urlDict's
        // keys. Example: ["Read ", "Terms", " first"] with "Terms" in the map appends "Read " + "
        // " + "Terms" + " " + " first", while an unknown key appends only "Read " and drops the
        // suffix.
        for (i in desc.items.indices) {
            if (i != 0) {
                sb.append("\n\n")
            }
            val item = desc.items[i]
            val sp = item.split("###")
            sb.append(sp[0])
            if (sp.size > 1) {
                var key: String? = null
                // Finds sp[1] among the urlDict keys by exact match.
                for (s in map.keys) {
                    if (s == sp[1]) {
                        key = s
                        break
                    }
                }
                if (key == null) {
                    continue
                } else {
                    sb.append(" ")
                    // Records where the key will start, at the same index as the key added to arr
                    // below.
                    keyStarts.add(sb.length)
                    sb.append(sp[1])
                    if (sp.size > 2) {
                        sb.append(" ")
                        sb.append(sp[2])
                    }
                    arr.add(key)
                }
            }
        }
        var gray = SpannableString(sb.toString())
        // 价格两侧补空格并加粗
        val pattern = Pattern.compile("\\$\\d+\\.\\d+|\\$\\d+")
        val matcher = pattern.matcher(gray)
        if (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            val group = matcher.group()
            val l = gray.subSequence(0, start).toString()
            val r = gray.subSequence(end, gray.length).toString()
            gray = SpannableString("$l $group $r")
            gray.setSpan(
                StyleSpan(Typeface.BOLD),
                gray.indexOf(group),
                gray.indexOf(group) + group.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // With no link keys, the dialog is plain text and its confirm calls subscribeSelectedPlan.
        if (arr.isEmpty()) {
            MessageDialogBuilder(a)
                .setTitle(desc.title)
                .setGravity2(Gravity.LEFT)
                .setSpannableMessage(gray)
                .setNegativeButton(TapjoyR.string.cancel, null)
                .setPositiveButton(
                    2131690518
                ) { dialog, _ -> subscribeSelectedPlan(planVO2, a, dialog) }
                .create().show()
        } else {
            // Each key is underlined and made clickable where it was appended, searched from there
            // because the price padding shifts it by at most two characters.
            arr.forEachIndexed { i, it ->
                val indexOf = gray.indexOf(it, keyStarts[i])
                // The underline and the ClickableSpan below cover the same range, so the visible
                // link is exactly the tappable text.
                gray.setSpan(
                    UnderlineSpan(),
                    indexOf,
                    indexOf + it.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                gray.setSpan(object: ClickableSpan(){
                    override fun onClick(widget: View) {
                        // Each key in arr came from map.keys, so the lookup finds a URL.
                        val url = map[it]!!
                        WebViewActivity.start(
                            a,
                            url,
                            "",
                            ResourceHelper.getString2(
                                2131690506
                            )
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // The link colour is set after the default drawing state, so it replaces
                        // the default link colour.
                        ds.color = ResourceHelper.getColor2(2131099674)
                    }

                }, indexOf, indexOf + it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // Its confirm calls subscribeSelectedPlanConfirm, which sends the same request as
            // subscribeSelectedPlan.
            val dialog = MessageDialogBuilder(a)
                .setTitle(desc.title)
                .setGravity2(Gravity.LEFT)
                .setSpannableMessage(gray)
                .setNegativeButton(TapjoyR.string.cancel, null)
                .setPositiveButton(
                    2131690518
                ) { dialog, _ -> subscribeSelectedPlanConfirm(planVO2, a, dialog) }
                .create()
            dialog.show()
        }
    }

    private fun subscribeSelectedPlanConfirm(
        planVO2: PlanVO2,
        a: ChoosePlanActivity4,
        dialogInterface: DialogInterface
    ) {
        // Asks the change of every selected bean in the group. With the usual single selection this
        // sends one request.
        planVO2.list.forEach {
            if(it.selected){
                // Sends the joined tel code and number with the bean's planId; the presenter's
                // answer arrives in showPreChangePlan. If no bean is selected, nothing is sent and
                // the dialog stays open.
                a.presenter?.preChangePlan(a.getBundleArgs().getString("-_tel_code_-", "") + a.getBundleArgs().getString("-_number_-", ""), it.planId)
                dialogInterface.dismiss()
            }
        }
    }

    private fun subscribeSelectedPlan(planVO2: PlanVO2, a: ChoosePlanActivity4, dialogInterface: DialogInterface) {
        planVO2.list.forEach {
            if(it.selected){
                // Same request as in subscribeSelectedPlanConfirm; the dialog is dismissed only
                // after a selected bean is sent.
                a.presenter?.preChangePlan(a.getBundleArgs().getString("-_tel_code_-", "") + a.getBundleArgs().getString("-_number_-", ""), it.planId)
                dialogInterface.dismiss()
            }
        }
    }

    override fun getLayoutId(): Int {
        // The layout is given by its raw resource number.
        return 2131492902
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        val activity = this
        findViewById<MyTextView>(R.id.subscribe).setOnClickListener{
            onSubscribeClick(activity, it)
        }
        // Brings the check view and subscribe button in line with the starting checkToggle before
        // the toggle listener is attached.
        updateCheckView()
        findViewById<SuperTextView>(R.id.check).setOnClickListener {
            onCheckClick(activity, it)
        }
    }

    /**
     * Holds only 0 or 1, starting at 1, which leaves the subscribe button enabled.
     */
    private var checkToggle = 1

    private var currentPlanId = ""
    private var phoneNumber = ""

    private fun onCheckClick(a: ChoosePlanActivity4, view: View) {
        // Flips the value: 1 becomes 2 and then 0, and 0 becomes 1.
        checkToggle++
        checkToggle %= 2
        updateCheckView()
    }

    /**
     * With 0 the subscribe button is disabled and the check shows one drawable and tint; otherwise
     * it is enabled with the other drawable, and the button fill matches the check tint.
     */
    private fun updateCheckView() {
        if (checkToggle == 0) {
            findViewById<SuperTextView>(R.id.check).setDrawable(2131231010)
            findViewById<SuperTextView>(R.id.check).setDrawableTint(ResourceHelper.getColor2(2131099810))
            findViewById<MyTextView>(R.id.subscribe).setSolid(ResourceHelper.getColor2(2131099651))
            findViewById<MyTextView>(R.id.subscribe).isEnabled = false
        } else {
            findViewById<SuperTextView>(R.id.check).setDrawable(2131558910)
            findViewById<SuperTextView>(R.id.check).setDrawableTint(ResourceHelper.getColor2(2131099674))
            findViewById<MyTextView>(R.id.subscribe).setSolid(ResourceHelper.getColor2(2131099674))
            findViewById<MyTextView>(R.id.subscribe).isEnabled = true
        }
    }





    override fun initViews() {
        super.initViews()
        getTitleBar()?.text = ResourceHelper.getString2(
            2131690506
        )

        findViewById<SuperTextView>(R.id.title_text)?.visibility = View.VISIBLE
        findViewById<SuperTextView>(R.id.title_text)?.text =
            ResourceHelper.getString2(2131689558)

        findViewById<RelativeLayout>(R.id.bottom_bar).visibility = View.VISIBLE
        findViewById<MyTextView>(R.id.subscribe).text = ResourceHelper.getString2(2131690518)

        // Both fields are filled here from the bundle that start() builds; showPreChangePlan reads
        // phoneNumber.
        currentPlanId = getBundleArgs().getString("-_plan_id_-", "")
        phoneNumber = getBundleArgs().getString("-_tel_code_-", "") + getBundleArgs().getString("-_number_-", "")

        val s = java.lang.String.format(
            ResourceHelper.getString2(2131690207),
            AppConstants.getAppName()
        )
        val gray = SpannableString(s)
        val terms = ResourceHelper.getString2(
            2131690609
        )
        val privacy = ResourceHelper.getString2(2131690275)
        // The span range comes from indexOf of the terms text in the formatted string, so that
        // string must contain it; if it is missing, indexOf gives -1 and setSpan throws. The
        // privacy span below has the same requirement.
        gray.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = FormatUtils.getTermsUrl()
                WebViewActivity.startWithLoading(
                    this@ChoosePlanActivity4,
                    url,
                    ResourceHelper.getString2(2131689887),
                    ResourceHelper.getString2(2131690506),
                    true
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The link colour depends on the theme through runByTheme; the first of its four
                // branches uses a different colour from the other three.
                NewMsgDialogs.runByTheme({ ds.color = ResourceHelper.getColor2(2131099658) },
                { ds.color = ResourceHelper.getColor2(2131099674) }, {ds.color = ResourceHelper.getColor2(2131099674)},{ds.color = ResourceHelper.getColor2(2131099674)})
            }
        }, s.indexOf(terms), s.indexOf(terms) + terms.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        gray.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val url = FormatUtils.getPrivacyUrl()
                WebViewActivity.startWithLoading(
                    this@ChoosePlanActivity4,
                    url,
                    ResourceHelper.getString2(
                        2131690275
                    ),
                    ResourceHelper.getString2(
                        2131690506
                    ),
                    true
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                NewMsgDialogs.runByTheme({ ds.color = ResourceHelper.getColor2(2131099658) },
                { ds.color = ResourceHelper.getColor2(2131099674)},{ds.color = ResourceHelper.getColor2(2131099674)},{ds.color = ResourceHelper.getColor2(2131099674)})
            }
        }, s.indexOf(privacy), s.indexOf(privacy) + privacy.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        findViewById<SuperTextView>(R.id.tip).text = gray
        // LinkMovementMethod is what passes taps on the TextView to the ClickableSpans.
        findViewById<SuperTextView>(R.id.tip).movementMethod = LinkMovementMethod.getInstance()

        layoutManager = WrapContentLinearLayoutManager(this)
        findViewById<com.mirelor.widget.MyRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<MyRecyclerView>(com.mirelor.R.id.recyclerView).setHasFixedSize(true)
        // The wrapper must exist before any plan list arrives, since the list handlers and the
        // adapter listener notify it.
        headerAndFooterWrapper = HeaderFooterWrapper(planAdapter)
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dummyHeader = inflater.inflate(2131492978, null)
        // This single header takes position 0, which is why showManagePlanList adds one to the
        // group index when it scrolls.
        headerAndFooterWrapper.addHeaderView(dummyHeader)
        findViewById<MyRecyclerView>(com.mirelor.R.id.recyclerView).adapter = headerAndFooterWrapper
    }

    /**
     * Built when the activity object is constructed, before initViews; its listener reaches
     * headerAndFooterWrapper and layoutManager only when it fires.
     */
    private val planAdapter = PlanSmoothAdapter(
        this@ChoosePlanActivity4,
        object : PlanSmoothAdapter.SmoothScrollListener {
            override fun onPlanSelected(b: PlanBean) {
                // A new selection redraws every row through the wrapper, so the previously
                // selected row is updated too.
                headerAndFooterWrapper.notifyDataSetChanged()
            }

            override fun onItemClick(i: Int) {
                findViewById<MyRecyclerView>(R.id.recyclerView).post {
                    // Scrolls to the position exactly as the adapter passes it, with no header
                    // offset added here.
                    layoutManager.scrollToPositionWithOffset(i, 0)
                }
            }

        },
        PlanViewHolder.getSelectedDefault()
    )

    /**
     * Assigned in initViews and read by the list handlers and the adapter listener.
     */
    private lateinit var headerAndFooterWrapper: HeaderFooterWrapper<Any>

    override fun onBackPressed() {
        val intent = Intent()
        val b = Bundle()
        b.putBoolean("success", subscribed)
        intent.putExtras(b)
        // Returns the "success" extra under result code 265 on every exit through this method,
        // including the success flows that call it directly.
        setResult(265, intent)
        super.onBackPressed()
    }

    companion object {
        /**
         * Puts the three bundle values that initViews, createPresenter and the request methods
         * read, and starts the screen for a result with request code 254.
         */
        fun start(activity: BaseActivity, planConfigVO: MelteRex) {
            LogUtils.w(planConfigVO)
            val intent = Intent(activity, ChoosePlanActivity4::class.java)
            val b = Bundle()
            b.putString("-_tel_code_-", planConfigVO.telCode)
            b.putString("-_number_-", planConfigVO.phone)
            b.putString("-_plan_id_-", planConfigVO.planId)

            intent.putExtras(b)
            activity.startActivityForResult(intent, 254)
        }

    }


}
