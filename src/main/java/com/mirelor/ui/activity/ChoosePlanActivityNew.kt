/*
 * Shows the subscription plans and subscribes to the one the user picks. Launcher.start writes
 * four strings into the bundle, and createPresenter reads them back to build ChoosePlanPresenter.
 * initData requests the plans, and onPlanList groups them by name into PlanVO2 entries for
 * PlanAdapter, which sits inside a HeaderFooterWrapper. The subscribe button works only while the
 * check box is checked: it opens a confirm dialog built from the selected plan, whose positive
 * button calls subscribe. onSubscribeSuccess stores the caller ID and shows a hint, and
 * onBackPressed returns the success flag to the caller.
 */
package com.mirelor.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.PlanBean
import com.mirelor.been.PlanDesc
import com.mirelor.been.PlanListVO
import com.mirelor.been.PlanVO
import com.mirelor.been.PlanVO2
import com.mirelor.been.SubscribeVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.ChoosePlanPresenter
import com.mirelor.utils.CountryUtils as CountryUtil
import com.mirelor.utils.PageNavigator
import com.mirelor.utils.ResourceHelper as StringResolver
import com.mirelor.utils.SubscribeNoticeUtil
import com.mirelor.utils.FormatUtils as UrlUtil
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.WrapContentLinearLayoutManager

import app.dialog.MessageDialogBuilder as CommonDialogBuilder

import contract.ChoosePlanView

import plan.PlanAdapter

import settings.SettingsManager

import wrapper.HeaderFooterWrapper

class ChoosePlanActivityNew : BaseMvpActivity<ChoosePlanPresenter>(), ChoosePlanView {
    // -- Variables ==================================================================================

    private var success = false

    /**
     * Assigned in initView, and both onPlanChanged and onPlanList notify it, so neither may run
     * before initView.
     */
    private lateinit var headerAndFooterWrapper: HeaderFooterWrapper<Any> // 为列表添加 Header
    /**
     * This field is set on the RecyclerView in initView and used by scrollTo; inside initView a
     * local layoutManager, which is an inflater, shadows it.
     */
    private lateinit var layoutManager: WrapContentLinearLayoutManager

    /* 订阅方案的适配器 */
    private val planAdapter = PlanAdapter(this, object: PlanAdapter.OnItemListener {
        // Posting to the view's queue runs the scroll after the current work, and offset 0 puts
        // the item's top edge at the list's top.
        private fun scrollTo(position: Int) = findViewById<MyRecyclerView>(R.id.recyclerView).post { layoutManager.scrollToPositionWithOffset(position, 0) }

        override fun onScrollTo(item: Any) {
            // The position arrives as Any, and the cast throws ClassCastException if it is not a
            // Number.
            scrollTo((item as Number).toInt())
        }

        override fun onPlanChanged(plan: PlanBean) {
            // Refreshes the whole wrapped list, header included, so a new selection redraws every
            // row.
            headerAndFooterWrapper.notifyDataSetChanged()
        }
    })

    /**
     * Sends subscribe for each entry flagged selected and dismisses the dialog once per such
     * entry; with none selected, nothing is sent and dismiss is not called.
     */
    private fun subscribeSelectedPlan(plan: PlanVO2, di: DialogInterface, i: Int) {
        for (plan_ in plan.list) {
            if (plan_.selected) {
                getPresenter()?.subscribe(plan_.planId)
                di.dismiss()
            }
        }
    }

    private fun showConfirmDialog(v: View) {
        // Returns without a dialog when the check box tint equals this colour.
        if (findViewById<SuperTextView>(R.id.check).drawableTint == StringResolver.getColor(2131099798)) {
            return
        }

        // The last entry with selected set wins; if none is selected, the empty PlanBean stays.
        val plan = planAdapter.getSelectedPlan()
        var plan_ = PlanBean()
        for (p in plan.list) {
            if (p.selected) {
                plan_ = p
            }
        }

        // The last description block supplies the title and the body, and an empty planDescList
        // makes index -1 throw.
        val desc = plan_.planDescList[plan_.planDescList.size - 1] as PlanDesc

        // Joins the items with newlines and no trailing one; for example, items [a, b] give
        // "a\nb".
        val sb = StringBuffer()
        for (i in desc.items.indices) {
            if (i != 0) {
                sb.append("\n")
            }

            sb.append(desc.items[i])
        }

        CommonDialogBuilder(this)
                .setTitle(desc.title)
                .setMessage(sb.toString())
                .setNegativeButton(com.mirelor.R.string.cancel, null)
                .setPositiveButton(2131689972) { di, i -> subscribeSelectedPlan(plan, di, i) }
                .create()
                .show()
    }

    private fun toggleCheck(v: View) {
        // Alternates the state: (0+1)%2 = 1 and (1+1)%2 = 0.
        checkState = (checkState + 1) % 2
        updateCheckState()
    }

    private fun declineCallIn(di: DialogInterface, i: Int) {
        // Clears the flag so onSubscribeDialogConfirm skips this prompt next time, then opens the
        // "Call in" page and leaves through onBackPressed so the result is still set.
        SettingsManager.setShowCallIn(false)
        PageNavigator.open(this, "Call in")

        di.dismiss()
        onBackPressed()
    }

    private fun showCallInDialog() {
        val tips = String.format(StringResolver.getString(2131690662), StringResolver.getString(com.mirelor.R.string.app_name))

        CommonDialogBuilder(this)
                .setMessage(tips)
                .setConfirmListener { di, i -> declineCallIn(di, i) }
                .create()
                .show()
    }

    private fun onSubscribeDialogConfirm(di: DialogInterface, i: Int) {
        val myselectCountry = CountryUtil.getCountry(SettingsManager.getUserSettings().MY_SELECT_COUNTRY).shortName

        // The prompt appears only when the selected country's short name is CN, the API level is
        // 26 or higher, and the settings flag is on; otherwise the dialog closes and the screen
        // returns its result.
        if (myselectCountry == "CN" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && SettingsManager.isShowCallIn()) {
            showCallInDialog()
        } else {
            di.dismiss()
            onBackPressed()
        }
    }

    private fun updateCheckState() {
        // State 0 disables the subscribe button, and any other value, including the starting 1,
        // enables it.
        if (checkState == 0) { // 未选中
            val check = R.id.check
            findViewById<SuperTextView>(check).setDrawable(2131230991)
            findViewById<SuperTextView>(check).setDrawableTint(StringResolver.getColor(2131099797))
            findViewById<MyTextView>(R.id.subscribe).setSolid(StringResolver.getColor(2131099651))
            findViewById<MyTextView>(R.id.subscribe).isEnabled = false
        } else {
            findViewById<SuperTextView>(R.id.check).setDrawable(2131558887)
            findViewById<SuperTextView>(R.id.check).setDrawableTint(StringResolver.getColor(2131099671))
            findViewById<MyTextView>(R.id.subscribe).setSolid(StringResolver.getColor(2131099671))
            findViewById<MyTextView>(R.id.subscribe).isEnabled = true
        }
    }

    /**
     * Wraps one PlanVO into a new group holding a single PlanBean copy, with name and urlDict kept
     * at group level; selected is left at its default.
     */
    private fun PlanVO.toPlanVO2(): PlanVO2 {
        val plan = PlanBean()
        plan.planId = this.planId
        plan.chargeType = this.chargeType
        plan.planRent = this.planRent
        plan.planRentPeriod = this.planRentPeriod
        plan.discount = this.discount
        plan.planDescList = this.planDescList

        val vo = PlanVO2()
        vo.urlDict = this.urlDict
        vo.planName = this.planName
        vo.list.add(plan)

        return vo
    }

    /**
     * Starts at 1, so the first updateCheckState call in initListener shows the box checked and
     * subscribing enabled.
     */
    private var checkState = 1 // 复选框是否选中, 0:未选中，1:选中

    // -- Functions ==================================================================================

    override fun getLayoutId() = 2131492900

    override fun showToolbar() = true

    /**
     * Each key falls back to "" when absent, and the keys must match those written by
     * Launcher.start; attachView runs before the presenter is returned.
     */
    override fun createPresenter() = ChoosePlanPresenter(this, provideBundle().getString("-_code_-", ""), provideBundle().getString("-_type_-", ""),
            provideBundle().getString("-_tel_code_-", ""), provideBundle().getString("-_number_-", "")).apply { attachView(this@ChoosePlanActivityNew) }

    /**
     * The plan request's answer comes back through onPlanList.
     */
    override fun initData() {
        super.initData()
        // 请求订阅方案
        getPresenter()?.getPlanList()
    }

    override fun initListener() {
        super.initListener()

        findViewById<MyTextView>(R.id.subscribe).setOnClickListener { showConfirmDialog(it) }

        // Applied before the click listener is set, so the button state matches checkState from
        // the start.
        updateCheckState()
        findViewById<SuperTextView>(R.id.check).setOnClickListener {
            toggleCheck(it)
        }
    }

    override fun initView() {
        super.initView()

        getToolbarTitle()?.text = StringResolver.getString(2131690438)
        findViewById<SuperTextView>(R.id.title_text)?.visibility = View.VISIBLE
        findViewById<SuperTextView>(R.id.title_text)?.text = StringResolver.getString(2131689552)
        findViewById<RelativeLayout>(R.id.bottom_bar).visibility = View.GONE

        // The span ranges below come from indexOf on this formatted text, so both labels must
        // appear in it word for word; a missing label gives -1, and setSpan throws.
        val tip = String.format(StringResolver.getString(2131690147), SubscribeNoticeUtil.noticeArgument()) // 订阅协议文字
        val ss = SpannableString(tip)
        val privacy = StringResolver.getString(2131690540) // 隐私协议
        val telms = StringResolver.getString(2131690214) // 使用条件

        // 隐私协议
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val privacyLink = PingMeApplication.instance().dataManager().appConfig().privacylink

                // An empty configured link falls back to the default privacy URL.
                if (!UrlUtil.isEmpty(privacyLink)) {
                    WebViewActivity.open(this@ChoosePlanActivityNew, privacyLink, StringResolver.getString(2131689860),
                            StringResolver.getString(2131690438), true)
                } else {
                    WebViewActivity.open(this@ChoosePlanActivityNew, UrlUtil.defaultPrivacyUrl(), StringResolver.getString(2131689860),
                            StringResolver.getString(2131690438), true)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Changes only the colour and keeps the link styling set by super.
                ds.color = StringResolver.getColor(2131099658)
            }
        }, tip.indexOf(privacy), tip.indexOf(privacy) + privacy.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // 使用条款
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val telmsLink = PingMeApplication.instance().dataManager().appConfig().conditionsLink

                // An empty configured link falls back to the default terms URL.
                if (!UrlUtil.isEmpty(telmsLink)) {
                    WebViewActivity.open(this@ChoosePlanActivityNew, telmsLink, StringResolver.getString(2131690214),
                            StringResolver.getString(2131690438), true)
                } else {
                    WebViewActivity.open(this@ChoosePlanActivityNew, UrlUtil.defaultTermsUrl(), StringResolver.getString(2131690214),
                            StringResolver.getString(2131690438), true)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = StringResolver.getColor(2131099658)
            }
        }, tip.indexOf(telms), tip.indexOf(telms) + telms.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        findViewById<SuperTextView>(R.id.tip).text = ss
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        findViewById<SuperTextView>(R.id.tip).movementMethod = LinkMovementMethod.getInstance()

        layoutManager = WrapContentLinearLayoutManager(this)

        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        headerAndFooterWrapper = HeaderFooterWrapper(planAdapter)
        // Inflating with a null root drops the layout params of the header's XML root.
        val layoutManager = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val header = layoutManager.inflate(2131492971, null)
        headerAndFooterWrapper.addHeaderView(header)

        // The RecyclerView watches the wrapper, not planAdapter, which is why every refresh calls
        // notifyDataSetChanged on headerAndFooterWrapper.
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = headerAndFooterWrapper
    }

    /**
     * Groups plans that share a planName into one PlanVO2, in order of first appearance, and marks
     * the first plan selected. For example, A(1), B(2), A(3) become [A:{1,3}, B:{2}] with plan 1
     * selected. An empty planList gives the adapter an empty list.
     */
    override fun onPlanList(result: PlanListVO) {
        LogUtils.w(result)

        // 迭代器为不重复的方案名称列表
        val iterator = mutableListOf<PlanVO2>()

        for (i in result.planList.indices) {
            val p = result.planList[i]

            if (i == 0) { // 第一个方案默认选中
                val plan = p.toPlanVO2()
                plan.list[0].selected = true
                iterator.add(plan)
            } else { // 以下为其他方案
                val element = iterator.find {
                    p.planName == it.planName
                }

                // An unseen name starts a new group, and a repeated name appends a PlanBean copy
                // with the same fields toPlanVO2 copies.
                if (element == null) {
                    iterator.add(p.toPlanVO2())
                } else {
                    val plan = PlanBean()
                    plan.planId = p.planId
                    plan.chargeType = p.chargeType
                    plan.planRent = p.planRent
                    plan.planRentPeriod = p.planRentPeriod
                    plan.discount = p.discount
                    plan.planDescList = p.planDescList
                    element.list.add(plan)
                }
            }
        }

        // 如果方案列表只有一种，显示额外的内容
        if (iterator.size == 1) {
            // The extra content is shown only when every plan shares one name.
            iterator[0].showDesc = true
        }

        planAdapter.setData(iterator)
        headerAndFooterWrapper.notifyDataSetChanged()
    }

    override fun onSubscribeSuccess(result: SubscribeVO) {
        val userSettingsInfo = SettingsManager.getUserSettings()
        // The caller ID is the telephone code followed directly by the number; for example, "+1"
        // and "5550100" give "+15550100".
        userSettingsInfo.MY_CALLER_ID = provideBundle().getString("-_tel_code_-", "") + provideBundle().getString("-_number_-", "")
        userSettingsInfo.SET_ANONYMOUS = false
        SettingsManager.saveUserSettings(userSettingsInfo)

        LogUtils.w(userSettingsInfo)

        // Set before the dialog, so leaving by either dialog path reports success.
        success = true

        val tips = result.subHint

        CommonDialogBuilder(this).setMessage(tips)
                .setConfirmListener { di, i -> onSubscribeDialogConfirm(di, i) }
                .create()
                .show()
    }

    override fun onBackPressed() {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putBoolean("success", success)
        intent.putExtras(bundle)
        // Result code 265 is set on every back press, with success false when nothing was
        // subscribed.
        setResult(265, intent)

        super.onBackPressed()
    }

    // -- Companion ==================================================================================

    companion object Launcher {
        // 启动本页面，结果通过 onActivityResult 返回
        fun start(activity: BaseActivity, code: String, type: String, telCode: String, number: String) {
            // The caller's onActivityResult gets request code 254, and these bundle keys must
            // match those read in createPresenter and onSubscribeSuccess.
            val intent = Intent(activity, ChoosePlanActivityNew::class.java)
            val bundle = Bundle()
            bundle.putString("-_code_-", code)
            bundle.putString("-_type_-", type)
            bundle.putString("-_tel_code_-", telCode)
            bundle.putString("-_number_-", number)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }
    }
}
