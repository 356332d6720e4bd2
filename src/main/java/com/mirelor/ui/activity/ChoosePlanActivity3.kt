/*
 * Runs the subscription-plan screen. The launcher passes a code, type, tel code and number, and
 * the presenter is built from them. Each time the screen resumes, the presenter reloads plans, and
 * showPlanList groups them by planName for PlanSmoothAdapter, which sits inside a
 * HeaderFooterWrapper with a phone-number header. Tapping subscribe shows a dialog built from the
 * selected bean's last description, and confirming it asks the presenter to subscribe that planId.
 * showSubscribeResult stores the caller ID, sets the subscribed flag and later closes the screen
 * through onBackPressed, which returns that flag to the caller.
 */
package com.mirelor.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.PlanBean
import com.mirelor.been.PlanListVO
import com.mirelor.been.PlanVO
import com.mirelor.been.PlanVO2
import com.mirelor.been.SubscribeVO
import com.mirelor.mvpframework.presenter.ChangePlanPresenter
import com.mirelor.ui.adapter.PlanSmoothAdapter
import com.mirelor.utils.AppConstants
import com.mirelor.utils.AppUtils
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as UrlUtils
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.WrapContentLinearLayoutManager

import app.dialog.MessageDialogBuilder
import app.view.PlanView
import app.dao.manager.UserSettingsStore

import wrapper.HeaderFooterWrapper

import kotlinx.android.synthetic.main.activity_choose_plan_n2.*

import java.util.regex.Pattern

class ChoosePlanActivity3 : BaseMvpActivity<ChangePlanPresenter>(), PlanView {

    companion object {
        /**
         * Puts the four values into extras under the same keys that createPresenter and
         * showSubscribeResult read back, so the key strings must stay in sync across all three.
         */
        fun start(activity: BaseActivity, code: String, type: String, telCode: String, number: String) {
            val intent = Intent(activity, ChoosePlanActivity3::class.java)
            val bundle = Bundle()
            bundle.putString("-_code_-", code)
            bundle.putString("-_type_-", type)
            bundle.putString("-_tel_code_-", telCode)
            bundle.putString("-_number_-", number)
            intent.putExtras(bundle)
            // The caller receives the outcome under this request code, and onBackPressed always
            // answers with result code 265.
            activity.startActivityForResult(intent, 254)
        }
    }

    /**
     * This is set only by showSubscribeResult and is sent back as the "success" extra, so it stays
     * false if the user leaves before a subscription completes.
     */
    private var subscribed = false
    /**
     * Both lateinit fields are assigned only in initViews, so showPlanList and the adapter
     * callbacks throw if they run before initViews.
     */
    private lateinit var mHeaderAndFooterWrapper: HeaderFooterWrapper<Any>
    private lateinit var mLayoutManager: WrapContentLinearLayoutManager
    /**
     * The callbacks refresh and scroll through the wrapper and layout manager, not the inner
     * adapter, so header and items rebind together.
     */
    private val planAdapter = PlanSmoothAdapter(this, object : PlanSmoothAdapter.SmoothScrollListener {
        override fun onItemClick(any: Int) {
            scrollToPosition(any)
        }

        override fun onPlanSelected(planBean: PlanBean) {
            mHeaderAndFooterWrapper.notifyDataSetChanged()
        }

        private fun scrollToPosition(pos: Int) {
            // Posting defers the scroll to a later main-thread message, and offset 0 aligns the
            // tapped item's top with the list's top.
            recyclerView.post {
                mLayoutManager.scrollToPositionWithOffset(pos, 0)
            }
        }
    })
    /**
     * Toggles between 1 and 0 in onCheckClick and starts at 1, so the box starts checked and
     * subscribe starts enabled.
     */
    private var selectMode = 1

    /**
     * Keeps the checkbox drawable and tint and the subscribe button's colour and enabled state
     * matching selectMode, so subscribe can only be tapped while the box is checked.
     */
    private fun updateCheckState() {
        if (selectMode == 0) {
            check.setDrawable(R.drawable.sl)
            check.setDrawableTint(ResourceHelper.getColor2(R.color.unchecked_tint_color))
            subscribe.setSolid(ResourceHelper.getColor2(R.color.gray))
            subscribe.isEnabled = false
        } else {
            check.setDrawable(2131558910)
            check.setDrawableTint(ResourceHelper.getColor2(R.color.colorAccent))
            subscribe.setSolid(ResourceHelper.getColor2(R.color.colorAccent))
            subscribe.isEnabled = true
        }
    }

    /**
     * Merges plans that share a planName into one PlanVO2. For example, with input [A monthly, A
     * yearly, B], the result is two groups: A holding two beans, with monthly selected, and B
     * holding one bean.
     */
    override fun showPlanList(planList: PlanListVO) {
        LogUtils.w(planList)
        val listArray = arrayListOf<PlanVO2>()
        for ((i, plan) in planList.planList.withIndex()) {
            // Only the very first plan's bean is marked selected, so on load exactly one option
            // starts chosen.
            if (i == 0) {
                plan.toPlanVO2().also {
                    it.list.first().selected = true
                }.also {
                    listArray.add(it)
                }
            } else {
                // This is a linear search over the groups built so far, so the first group with an
                // equal planName receives the bean, and the group order follows each name's first
                // appearance.
                var exists = false
                for (planVO2 in listArray) {
                    if (plan.planName == planVO2.planName) {
                        planVO2.list += (
                            PlanBean().apply {
                                this.planId = plan.planId
                                this.chargeType = plan.chargeType
                                this.planRent = plan.planRent
                                this.planRentPeriod = plan.planRentPeriod
                                this.discount = plan.discount
                                this.planDescList = plan.planDescList
                                this.nextPaymentDate = plan.nextPaymentDate
                            })
                        exists = true
                        break
                    }
                }
                if (!exists) {
                    listArray.add(plan.toPlanVO2())
                }
            }
        }
        // Descriptions are expanded up front only when the list holds a single plan group.
        if (listArray.size == 1) {
            listArray[0].showDesc = true
        }

        planAdapter.planList = listArray
        mHeaderAndFooterWrapper.notifyDataSetChanged()
    }

    /**
     * Reloading on every resume refreshes plan data after returning from the web pages or dialogs.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        presenter?.loadPlanList()
    }

    override fun showSubscribeResult(subscribeVO: SubscribeVO) {
        UserSettingsStore.userSettingsInfo.let { info ->
            info.apply {
                // The caller ID is the tel code and the number joined with no separator, so "1"
                // and "5550100" become "15550100". Missing values default to empty.
                MY_CALLER_ID = getBundleArgs().getString("-_tel_code_-", "") + getBundleArgs().getString("-_number_-", "")
                SET_ANONYMOUS = false
            }.also {
                // The changed settings object is assigned back to the store, not just mutated in
                // place.
                UserSettingsStore.userSettingsInfo = it
            }
            LogUtils.w(info)
        }
        // This marks success before the dialog appears, so any later back press reports true.
        subscribed = true
        MessageDialogBuilder(this)
            .setMessage(subscribeVO.subHint)
            .setOkButton { dialog, which -> onCountryDialogOk(dialog, which) }
            .create()
            .show()
    }

    override fun requiresBundle() = true

    /**
     * Reads all four extras with empty-string defaults and attaches this view before returning.
     */
    override fun createPresenter(): ChangePlanPresenter {
        val presenter = ChangePlanPresenter(
            this,
            getBundleArgs().getString("-_code_-", ""),
            getBundleArgs().getString("-_type_-", ""),
            getBundleArgs().getString("-_tel_code_-", ""),
            getBundleArgs().getString("-_number_-", "")
        )
        presenter.attachView(this)
        return presenter
    }

    override fun getLayoutId() = R.layout.activity_choose_plan_n2

    override fun bindClickListeners() {
        super.bindClickListeners()
        subscribe.setOnClickListener(this::onSubscribeClick)
        // Applies the initial selectMode before the listener is set, so the button state is
        // correct on first display.
        updateCheckState()
        check.setOnClickListener(this::onCheckClick)
    }

    override fun initViews() {
        super.initViews()
        getTitleBar()?.text = ResourceHelper.getString2(R.string.subscribe_plan)
        title_text?.visibility = View.VISIBLE
        title_text?.text = ResourceHelper.getString2(R.string.my_plan_new)
        bottom_bar.visibility = View.VISIBLE
        // The app name is placed into the terms sentence before spans are added, and span offsets
        // are computed on this final text.
        val text = String.format(ResourceHelper.getString2(R.string.terms_of_service_n1), AppConstants.getAppName())
        val spannableString = SpannableString(text)
        val privateString = ResourceHelper.getString2(R.string.private_policy)
        val termsString = ResourceHelper.getString2(R.string.terms_service)
        // Each link covers the first occurrence of its phrase. If the translated sentence lacks
        // the phrase, indexOf returns -1 and the span range is invalid.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                WebViewActivity.startWithLoading(
                    this@ChoosePlanActivity3,
                    UrlUtils.getPrivacyUrl(),
                    ResourceHelper.getString2(2131689887),
                    ResourceHelper.getString2(R.string.subscribe_plan),
                    true
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ResourceHelper.getColor2(R.color.colorAccent)
            }
        }, text.indexOf(privateString), text.indexOf(privateString) + privateString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.startWithLoading(
                    this@ChoosePlanActivity3,
                    UrlUtils.getTermsUrl(),
                    ResourceHelper.getString2(R.string.terms_service),
                    ResourceHelper.getString2(R.string.subscribe_plan),
                    true
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ResourceHelper.getColor2(R.color.colorAccent)
            }
        }, text.indexOf(termsString), text.indexOf(termsString) + termsString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tip.text = spannableString
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        tip.movementMethod = LinkMovementMethod.getInstance()
        mLayoutManager = WrapContentLinearLayoutManager(this)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.setHasFixedSize(true)
        mHeaderAndFooterWrapper = HeaderFooterWrapper(planAdapter)
        // The phone-number header is inflated with no parent and added before the wrapper is set
        // on the list.
        mHeaderAndFooterWrapper.addHeaderView((getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.inc_phone_num, null))
        recyclerView.adapter = mHeaderAndFooterWrapper
    }

    /**
     * Copies the plan fields but not urlDict or planName. Those belong to the PlanVO2 group
     * instead.
     */
    private fun toPlanBean(plan: PlanVO): PlanBean {
        return PlanBean().apply {
            this.planId = plan.planId
            this.chargeType = plan.chargeType
            this.planRent = plan.planRent
            this.planRentPeriod = plan.planRentPeriod
            this.discount = plan.discount
            this.planDescList = plan.planDescList
            this.nextPaymentDate = plan.nextPaymentDate
        }
    }

    /**
     * Builds a one-bean group. showPlanList later appends the other beans that have the same name.
     */
    private fun PlanVO.toPlanVO2(): PlanVO2 {
        return PlanVO2().also {
            it.urlDict = this.urlDict
            it.planName = this.planName
            it.list += toPlanBean(this)
        }
    }

    /**
     * Opens a confirmation dialog for the group currently selected in the adapter, using text from
     * the selected bean.
     */
    private fun onSubscribeClick(view: View) {
        if (check.drawableTint == ResourceHelper.getColor2(R.color.subscribe_btn_tint_color)) return
        val plan = planAdapter.getSelectedPlan()
        val urlDict = plan.urlDict
        // If several beans were flagged selected, the last one wins.
        var planBean = PlanBean()
        for (bean in plan.list) {
            if (bean.selected) {
                planBean = bean
            }
        }
        // Only the last entry of planDescList supplies the dialog title and body.
        val planDescBean = planBean.planDescList[planBean.planDescList.size - 1]
        val contentBuilder = StringBuffer()
        val matchedKeys = arrayListOf<String>()
        // Each item is "text###linkKey###suffix"; only keys found in urlDict are kept as links
        for (i in planDescBean.items.indices) {
            if (i != 0) contentBuilder.append("\n\n")
            val split = planDescBean.items[i].split("###")
            contentBuilder.append(split[0])
            if (split.size > 1) {
                // Link key and suffix are appended only when split[1] exactly matches a urlDict
                // key. Otherwise the item shows only its leading text.
                urlDict.keys.firstOrNull { it == split[1] }?.let { matchedKey ->
                    contentBuilder.append(" ")
                    contentBuilder.append(split[1])
                    if (split.size > 2) {
                        contentBuilder.append(" ")
                        contentBuilder.append(split[2])
                    }
                    matchedKeys.add(matchedKey)
                }
            }
        }
        val spannableString = SpannableString(contentBuilder.toString())
        // The decimal form is tried first, so "$9.99" matches whole rather than only "$9".
        val matcher = Pattern.compile("\\$\\d+\\.\\d+|\\$\\d+").matcher(spannableString)
        // The first price found is padded with spaces and shown in bold
        (if (matcher.find()) {
            val importantStart = matcher.start()
            val importantEnd = matcher.end()
            val importantWord = matcher.group()
            val beforeImportantWord = spannableString.subSequence(0, importantStart).toString()
            val afterImportantWord = spannableString.subSequence(importantEnd, spannableString.length).toString()
            // Padding changes offsets, so the bold span is placed by searching the new string. For
            // example, "Renews at $9.99 Terms" becomes "Renews at  $9.99  Terms".
            val newSpannableString = SpannableString("$beforeImportantWord $importantWord $afterImportantWord")
            newSpannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                newSpannableString.indexOf(importantWord),
                newSpannableString.indexOf(importantWord) + importantWord.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            newSpannableString
        } else {
            spannableString
        }).also {
            // With no link keys, the dialog's positive button is OK. With keys, it becomes
            // subscribe_now and the keys turn into links.
            if (matchedKeys.isEmpty()) {
                MessageDialogBuilder(this)
                    .setTitle(planDescBean.title)
                    .setSpannableMessage(it)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok) { dialog, which -> onPlanDialogConfirm(plan, dialog, which) }
                    .create()
                    .show()
            } else {
                // Each key is underlined and made clickable at its first occurrence, and tapping
                // it opens that key's urlDict URL.
                matchedKeys.forEach { matchedKey ->
                    val index = it.indexOf(matchedKey)
                    it.setSpan(UnderlineSpan(), index, index + matchedKey.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    it.setSpan(
                        object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                WebViewActivity.start(this@ChoosePlanActivity3, urlDict[matchedKey]!!, "", ResourceHelper.getString2(R.string.subscribe_plan))
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.color = ResourceHelper.getColor2(R.color.colorAccent)
                            }
                        },
                        index,
                        index + matchedKey.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                MessageDialogBuilder(this)
                    .setTitle(planDescBean.title)
                    .setSpannableMessage(it)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.subscribe_now) { dialog, which -> onPlanDialogConfirmTwo(plan, dialog, which) }
                    .create()
                    .show()
            }
        }
    }

    /**
     * Subscribes every bean flagged selected in the group and dismisses the dialog, which is
     * normally one call.
     */
    private fun onPlanDialogConfirm(plan: PlanVO2, dialog: DialogInterface, which: Int) {
        plan.list.forEach {
            if (it.selected) {
                presenter?.subscribeMelteRex(it.planId)
                dialog.dismiss()
            }
        }
    }

    /**
     * Behaves the same as onPlanDialogConfirm but is used by the dialog that contains links.
     */
    private fun onPlanDialogConfirmTwo(plan: PlanVO2, dialog: DialogInterface, which: Int) {
        plan.list.forEach {
            if (it.selected) {
                presenter?.subscribeMelteRex(it.planId)
                dialog.dismiss()
            }
        }
    }

    /**
     * (1+1)%2 gives 0 and (0+1)%2 gives 1, so each tap flips the mode.
     */
    private fun onCheckClick(view: View) {
        selectMode = (selectMode + 1) % 2
        updateCheckState()
    }

    override fun onBackPressed() {
        var intent = Intent()
        var bundle = Bundle()
        bundle.putBoolean("success", subscribed)
        intent.putExtras(bundle)
        // Also reached after the subscribe dialogs, so the caller always gets code 265 with the
        // current success flag.
        setResult(265, intent)
        super.onBackPressed()
    }

    private fun onCountryDialogOk(dialog: DialogInterface, which: Int) {
        val countryVO = CountryUtils.getCountryByCode(UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY)
        // The caller-ID prompt appears only when the selected country is CN, the API level is 26
        // or higher, and the stored banner flag is set. Otherwise the screen closes.
        if (countryVO.shortName == "CN"
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && UserSettingsStore.isBannerNotificationCalling
        ) {
            dialog.dismiss()
            showCallerIdDialog()
        } else {
            dialog.dismiss()
            onBackPressed()
        }
    }

    /**
     * Clearing the banner flag on OK means later subscriptions skip this prompt, and the screen
     * then closes through onBackPressed.
     */
    private fun showCallerIdDialog() {
        MessageDialogBuilder(this)
            .setMessage(String.format(ResourceHelper.getString2(R.string.caller_id_tip), ResourceHelper.getString2(R.string.app_name)))
            .setOkButton { dialog, which ->
                UserSettingsStore.isBannerNotificationCalling = false
                AppUtils.trackEvent(this, "Call in")
                dialog.dismiss()
                onBackPressed()
            }
            .create()
            .show()
    }
}
