/*
 * Lets the user pick a subscription plan for a phone number, subscribe to it, and report back to
 * the launching screen whether that worked. The companion's start packs the name, code, type,
 * telephone code and number into the intent extras, and createPresenter, initViews and
 * showSubscribeResult read them back under the same keys, so those keys must stay identical. On
 * every resume the presenter reloads plans; showPlanList groups them by name into PlanVO2 entries
 * for ChoosePlanAdapter, which the RecyclerView shows through a HeaderFooterWrapper with one
 * header. Tapping subscribe opens a confirmation dialog built from the selected option's last
 * description, whose positive button asks the presenter to subscribe. showSubscribeResult then
 * stores the caller ID and sets the flag that onBackPressed returns with result code 265.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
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
import com.mirelor.ui.adapter.ChoosePlanAdapter
import com.mirelor.utils.AppConstants
import com.mirelor.utils.AppUtils
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.MyTextView
import com.mirelor.widget.WrapContentLinearLayoutManager
import app.dao.manager.UserSettingsStore
import app.dialog.MessageDialogBuilder
import app.view.PlanView
import wrapper.HeaderFooterWrapper
import java.util.regex.Matcher
import java.util.regex.Pattern

@SuppressLint("SetTextI18n")
class ChoosePlanActivity2 : BaseMvpActivity<ChangePlanPresenter>(), PlanView {
    /**
     * Holds the launch helper and the click handlers; the handlers take the activity as a
     * parameter so they can reach its private adapter, presenter and check state.
     */
    companion object Launcher {
        /**
         * Starts the screen with request code 254; the caller later receives result code 265 with
         * a "success" boolean from onBackPressed.
         */
        fun start(
            activity: BaseActivity,
            name: String,
            code: String,
            type: String,
            telCode: String,
            number: String
        ) {
            val intent = Intent(activity, ChoosePlanActivity2::class.java)
            val bundle = Bundle()
            bundle.putString("-_name_-", name)
            bundle.putString("-_code_-", code)
            bundle.putString("-_type_-", type)
            bundle.putString("-_tel_code_-", telCode)
            bundle.putString("-_number_-", number)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }

        /**
         * Returns early when the check view's tint equals c_999999; otherwise it builds the
         * confirmation dialog for the option currently selected in the adapter.
         */
        private fun onSubscribeClick(activity: ChoosePlanActivity2, view: View) {
            if (activity.findViewById<SuperTextView>(R.id.check).drawableTint == ResourceHelper.getColor2(R.color.c_999999))
                return

            val d = activity.planAdapter.getSelectedPlan()

            val items = d.list
            // Uses the last selected option in the group, or a new PlanBean when none is selected,
            // and takes the final entry of its planDescList as the dialog's title and body.
            val desc =
                (items.lastOrNull { it.selected }
                    ?: PlanBean()).run { this.planDescList[this.planDescList.size - 1] }
            val spannableMessageBuilder = java.lang.StringBuffer()
            val urls = mutableListOf<String>()
            val urlStarts = mutableListOf<Int>()
            (0 until desc.items.size).forEach {
                if (it != 0) {
                    spannableMessageBuilder.append("\n\n")
                }
                val split = desc.items[it].split("###")
                spannableMessageBuilder.append(split[0])
                if (split.size > 1) {
                    // find returns the matching key itself, so urls holds the visible link text;
                    // the address is looked up from urlDict only when the link is tapped.
                    d.urlDict.keys.find { k -> k == split[1] }?.let { url ->
                        spannableMessageBuilder.append(" ")
                        // The offset is taken before the key is appended so the later indexOf
                        // starts at this occurrence and skips any earlier identical text.
                        urlStarts.add(spannableMessageBuilder.length)
                        spannableMessageBuilder.append(split[1])
                        if (split.size > 2) {
                            spannableMessageBuilder.append(" ")
                            spannableMessageBuilder.append(split[2])
                        }
                        urls.add(url)
                    }
                }
            }
            // Declared var because the price padding below replaces it with a new SpannableString;
            // that is safe only because no spans have been set yet, which is why the URL spans
            // come afterwards.
            var fullString =
                SpannableString(spannableMessageBuilder.toString())

            // Pad the first price with spaces and make it bold
            val pattern: Pattern = Pattern.compile("\\$\\d+\\.\\d+|\\$\\d+")
            val matcher: Matcher = pattern.matcher(fullString)
            // Only the first match is changed. For example, "Pay $9.99 now" becomes "Pay  $9.99
            // now" with "$9.99" in bold. indexOf finds the padded copy because any earlier
            // "$digits" text would itself have been the first regex match.
            if (matcher.find()) {
                val startIndex = matcher.start()
                val endIndex = matcher.end()

                val matchedText: String = matcher.group()

                val part1 = fullString.subSequence(0, startIndex).toString()
                val part2 =
                    fullString.subSequence(endIndex, fullString.length).toString()

                fullString = SpannableString(
                    part1 + " " + matchedText + " " + part2
                )

                fullString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    fullString.indexOf(matchedText),
                    fullString.indexOf(matchedText) + matchedText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Without links the positive button is labelled common_dail_activation; with links it
            // is labelled OK. Both buttons subscribe every selected option in the group.
            if (urls.isEmpty()) {
                MessageDialogBuilder(activity).setTitle(desc.title)
                    .setSpannableMessage(fullString).setNegativeButton(
                        R.string.cancel,
                        null
                    )
                    .setPositiveButton(
                        R.string.common_dail_activation,
                    ) { di, i ->
                        d.list.forEach { plan ->
                            if (plan.selected) {
                                // The presenter's response arrives later in showSubscribeResult or
                                // onErrorMessage.
                                activity.presenter?.subscribeMelteRex(
                                    plan.planId
                                )
                                di.dismiss()
                            }
                        }

                    }.create().show()
            } else {
                urls.forEachIndexed { i, url ->
                    // Searched from where the key was appended; the price padding shifts it by at
                    // most two characters.
                    val start = fullString.indexOf(url, urlStarts[i])
                    // Each link key is underlined and gets a green clickable span over the same
                    // range; tapping it opens urlDict[key] in WebViewActivity, titled with the
                    // common_phone_number string.
                    fullString.setSpan(
                        UnderlineSpan(),
                        start,
                        start + url.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    fullString.setSpan(
                        object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                WebViewActivity.start(
                                    activity,
                                    d.urlDict[url]!!,
                                    "",
                                    ResourceHelper.getString(R.string.common_phone_number)
                                )
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.color = ResourceHelper.getColor2(R.color.c_45C465)
                            }
                        },
                        start,
                        start + url.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                MessageDialogBuilder(activity).setTitle(desc.title)
                    .setSpannableMessage(fullString).setNegativeButton(
                        R.string.cancel,
                        null
                    ).setPositiveButton(R.string.OK) { di, i ->
                        d.list.forEach { plan ->
                            if (plan.selected) {
                                activity.presenter?.subscribeMelteRex(
                                    plan.planId
                                )
                                di.dismiss()
                            }
                        }
                    }.create().show()
            }
        }

        /**
         * Flips checkState between 1 and 0, since (1+1)%2 is 0 and (0+1)%2 is 1, then redraws the
         * checkbox and the subscribe button.
         */
        private fun onCheckClick(activity: ChoosePlanActivity2, view: View) {
            activity.checkState =
                (activity.checkState + 1) % 2
            activity.updateCheckState()
        }
    }

    /**
     * The adapter is created with the activity, before initViews runs, but its callbacks use the
     * lateinit wrapper and layout manager, so they may fire only after initViews. Refreshes go
     * through the wrapper because the wrapper, not planAdapter, is the RecyclerView's adapter.
     */
    private val planAdapter = ChoosePlanAdapter(this, object : ChoosePlanAdapter.ChoosePlanListener {
        override fun onToggle(checked: Boolean) {
            mHeaderAndFooterWrapper.notifyDataSetChanged()
        }

        override fun onIndexClick(index: Int) {
            // Posting defers the scroll until pending layout has run; offset 0 puts the item at
            // the top of the list.
            findViewById<MyRecyclerView>(R.id.recyclerView).post {
                mLayoutManager.scrollToPositionWithOffset(index, 0)
            }
        }

        override fun onDetailClick(planBean: PlanBean, planVO2: PlanVO2) {
            PlanDetailActivity.launch(this@ChoosePlanActivity2, planBean, planVO2)
        }
        // Keeps the summary label in the form "planName - planOption" in step with the adapter's
        // selection.
        override fun onPlanSelected(planBean: PlanBean, planVO2: PlanVO2) {
            findViewById<TextView>(R.id.planNameOption).text =
                planVO2.planName + " - " + planBean.planOption
            mHeaderAndFooterWrapper.notifyDataSetChanged()
        }
    })

    /**
     * Set only after a subscription succeeds and returned as "success" by onBackPressed.
     */
    private var subscribed = false
    private val data: MutableList<Any> = mutableListOf()
    private lateinit var mLayoutManager: WrapContentLinearLayoutManager
    private lateinit var mHeaderAndFooterWrapper: HeaderFooterWrapper<Any>

    /**
     * Runs both for the back key and when called after the subscription dialogs, so every such
     * exit returns result code 265 with the flag.
     */
    override fun onBackPressed() {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putBoolean("success", subscribed)
        intent.putExtras(bundle)
        setResult(265, intent)
        super.onBackPressed()
    }

    /**
     * Reloads on every resume; showPlanList then resets the selection to the first plan.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        presenter?.loadPlanList()
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    /**
     * Missing extras fall back to "", and the view is attached before the presenter is returned.
     */
    override fun createPresenter(): ChangePlanPresenter {
        return ChangePlanPresenter(
            this,
            getBundleArgs().getString("-_code_-", ""),
            getBundleArgs().getString("-_type_-", ""),
            getBundleArgs().getString("-_tel_code_-", ""),
            getBundleArgs().getString("-_number_-", "")
        ).apply { this.attachView(this@ChoosePlanActivity2) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_country
    }

    /**
     * updateCheckState runs before the check listener is attached so the button starts out
     * matching the initial checkState of 1.
     */
    override fun bindClickListeners() {
        super.bindClickListeners()
        findViewById<MyTextView>(R.id.subscribe).setOnClickListener { v ->
            onSubscribeClick(this, v)
        }
        updateCheckState()
        findViewById<SuperTextView>(R.id.check).setOnClickListener { v ->
            onCheckClick(this, v)
        }
    }

    override fun initViews() {
        super.initViews()
        getTitleBar()?.setText(ResourceHelper.getString(R.string.common_phone_number))
        findViewById<SuperTextView?>(R.id.title_text)?.visibility = View.VISIBLE
        findViewById<SuperTextView?>(R.id.title_text)?.text =
            ResourceHelper.getString(R.string.AddNumber)
        findViewById<TextView>(R.id.fullNumber).text =
            getBundleArgs().getString("-_name_-", "") + " - (+" + getBundleArgs().getString(
                "-_tel_code_-",
                ""
            ) + ") " + getBundleArgs().getString("-_number_-", "")
        // The layout manager is kept in a field for onIndexClick's scrollToPositionWithOffset.
        mLayoutManager = WrapContentLinearLayoutManager(this)
        findViewById<MyRecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        findViewById<MyRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // The header is added to the wrapper before the wrapper is set as the RecyclerView's
        // adapter.
        mHeaderAndFooterWrapper = HeaderFooterWrapper<Any>(planAdapter)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val header: View = inflater.inflate(R.layout.activity_choose_country_header, null)
        mHeaderAndFooterWrapper.addHeaderView(header)
        findViewById<MyRecyclerView>(R.id.recyclerView).adapter = mHeaderAndFooterWrapper

        // The Services and privacy_policy strings must appear inside the formatted text, because
        // setSpan is given their indexOf positions directly.
        val string = String.format(
            ResourceHelper.getString(R.string.accept_purchasing_terms),
            AppConstants.getAppName()
        )
        val spannableString = SpannableString(string)
        val termsTag = ResourceHelper.getString(R.string.Services)
        val privacyTag = ResourceHelper.getString(R.string.privacy_policy)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.startWithLoading(
                    this@ChoosePlanActivity2,
                    StringUtils.getTermsUrl(),
                    ResourceHelper.getString(R.string.register_terms),
                    ResourceHelper.getString(R.string.common_phone_number),
                    true
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ResourceHelper.getColor2(R.color.c_45C465)
            }
        }, string.indexOf(termsTag), string.indexOf(termsTag) + termsTag.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.startWithLoading(
                    this@ChoosePlanActivity2,
                    StringUtils.getPrivacyUrl(),
                    ResourceHelper.getString(R.string.privacy_policy),
                    ResourceHelper.getString(R.string.common_phone_number),
                    true
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ResourceHelper.getColor2(R.color.c_45C465)
            }
        }, string.indexOf(privacyTag), string.indexOf(privacyTag) + privacyTag.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<SuperTextView>(R.id.tip).text = spannableString
        // LinkMovementMethod is what sends taps on the ClickableSpans to their onClick.
        findViewById<SuperTextView>(R.id.tip).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 1 means the terms are accepted: green tint, subscribe enabled. 0 means they are not: grey,
     * subscribe disabled. The screen starts as accepted.
     */
    private var checkState = 1
    private fun updateCheckState() {
        if (checkState == 0) {
            findViewById<SuperTextView>(R.id.check).setDrawable(R.drawable.icon_agree_choose)
            findViewById<SuperTextView>(R.id.check).drawableTint =
                ResourceHelper.getColor2(R.color.c_cccccc)
            findViewById<MyTextView>(R.id.subscribe).setSolid(ResourceHelper.getColor2(R.color.c_C7C7C7))
            findViewById<MyTextView>(R.id.subscribe).setEnabled(false)
        } else {
            findViewById<SuperTextView>(R.id.check).setDrawable(R.drawable.home_address_add)
            findViewById<SuperTextView>(R.id.check).drawableTint =
                ResourceHelper.getColor2(R.color.c_45C465)
            findViewById<MyTextView>(R.id.subscribe).setSolid(ResourceHelper.getColor2(R.color.c_45C465))
            findViewById<MyTextView>(R.id.subscribe).setEnabled(true)
        }
    }

    /**
     * Copies the per-option fields of a PlanVO into the option type the adapter lists inside a
     * group.
     */
    private fun toPlanBean(planVO: PlanVO): PlanBean {
        return PlanBean().also {
            it.planId = planVO.planId
            it.chargeType = planVO.chargeType
            it.countryName = planVO.countryName
            it.planRent = planVO.planRent
            it.planRentPeriod = planVO.planRentPeriod
            it.planSubRentPeriod = planVO.planSubRentPeriod
            it.discount = planVO.discount
            it.planDescList = planVO.planDescList
            it.planOption = planVO.planOption
        }
    }

    /**
     * Copies the group-level fields and seeds the group's list with the option from the same
     * PlanVO.
     */
    private fun toPlanVO2(planVO: PlanVO): PlanVO2 {
        return PlanVO2().also {
            it.urlDict = planVO.urlDict
            it.planName = planVO.planName
            it.countryName = planVO.countryName
            it.popular = planVO.popular
            it.planBriefList = planVO.planBriefList
            it.list += toPlanBean(planVO)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showPlanList(result: PlanListVO) {
        LogUtils.w(result)

        val list = mutableListOf<PlanVO2>()

        (0 until result.planList.size).forEach {
            val planVO = result.planList[it]
            // The first plan starts as the selected group and option and fills the summary label.
            if (it == 0) {
                val planVO2 = toPlanVO2(planVO)
                planVO2.list[0].selected = true
                planVO2.selected = true
                findViewById<TextView>(R.id.planNameOption).text =
                    planVO2.planName + " - " + planVO2.list[0].planOption
                list.add(planVO2)
            } else {
                // Plans with the same name are grouped as options of one entry
                list.find { planVO2 -> planVO2.planName == planVO.planName }?.let {
                    it.list += toPlanBean(planVO)
                } ?: list.add(toPlanVO2(planVO))
            }
        }
        // A single group gets showPlanList set to true; the adapter reads this flag.
        if (list.size == 1) {
            list[0].showPlanList = true
        }
        // The new list goes to the adapter, and the wrapper is then refreshed so the header stays
        // in place.
        planAdapter.planList = list
        mHeaderAndFooterWrapper.notifyDataSetChanged()
    }

    /**
     * Stores the caller ID as telephone code followed by number with no separator, so code "86"
     * and number "123" give "86123". It also clears SET_ANONYMOUS, writes the info back to the
     * store, and marks the subscription as successful.
     */
    override fun showSubscribeResult(result: SubscribeVO) {
        UserSettingsStore.run {
            this.userSettingsInfo.also { infoVo ->
                infoVo.MY_CALLER_ID =
                    getBundleArgs().getString("-_tel_code_-", "") + getBundleArgs().getString("-_number_-", "")
                infoVo.SET_ANONYMOUS = false
                this.userSettingsInfo = infoVo
                LogUtils.w(infoVo)
            }
        }
        subscribed = true
        // OK shows the call-in tip only when the selected country's shortName is "CN", the device
        // runs Android 8.0 or later, and the store still allows the tip; otherwise it closes the
        // dialog and returns through onBackPressed.
        MessageDialogBuilder(this)
            .setTitle(R.string.common_info)
            .setMessage(result.subHint)
            .setOkButton { di, _ ->
                if (CountryUtils.findCountry(UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY).shortName == "CN"
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && UserSettingsStore.shouldShowCallInTip()
                ) {
                    showCallInTip()
                } else {
                    di.dismiss()
                    onBackPressed()
                }
            }
            .create().show()
    }

    /**
     * Clears the store's tip flag so the tip appears once, opens the notification settings with
     * "Call in", and then returns the result through onBackPressed.
     */
    private fun showCallInTip() {
        val message = String.format(
            ResourceHelper.getString(2131690731),
            ResourceHelper.getString(R.string.app_name)
        )
        MessageDialogBuilder(this)
            .setMessage(message)
            .setOkButton { di, _ ->
                UserSettingsStore.setShowCallInTip(false)
                AppUtils.openNotificationSettings(this, "Call in")
                di.dismiss()
                onBackPressed()
            }
            .create().show()
    }

    /**
     * Codes 300002 and 400001 call showLoading3 and keep the screen open; any other code calls
     * finish, which bypasses onBackPressed, so result 265 is not set.
     */
    override fun onErrorMessage(param: Throwable, errorCode: Int, errorMessage: String) {
        super.onErrorMessage(param, errorCode, errorMessage)
        if (errorCode == 300002 || errorCode == 400001)
            showLoading3()
        else
            finish()
    }
}
