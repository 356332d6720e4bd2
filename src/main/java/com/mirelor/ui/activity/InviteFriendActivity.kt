/*
 * Shows the invite-friend screen: on every resume refresh the presenter loads invite info and the
 * invite code, and the results come back through showInviteCodeResult and showInviteInfo. Those
 * callbacks fill the views and keep strings for later clicks: the share text goes in tip, the full
 * rules go in the title-right view's tag, and the affiliate URL goes in the affiliateHint view's
 * tag. The click handlers read these stored values back. The share dialog either sends tip through
 * an ACTION_SEND chooser or asks the presenter to confirm the code. The rules button and the
 * affiliate hint stay hidden until a result with a non-empty value makes them visible.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.InviteCodeVO
import com.mirelor.been.InviteInfoVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.InviteFriendPresenter
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.AppUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.SimpleTextWatcher
import app.dialog.MessageDialogBuilder
import logging.Logger
import app.view.InviteResultView

/**
 * 邀请好友
 */
class InviteFriendActivity : BaseMvpActivity<InviteFriendPresenter>(), InviteResultView {

    /**
     * Share text from the latest invite-code result. It stays empty until showInviteCodeResult
     * runs, so sharing before then sends an empty text.
     */
    private var tip = ""

    /**
     * The title's right-hand view has two jobs: it is the rules button, and its tag holds the
     * rules text. It is nullable, so every use goes through a safe call.
     */
    private fun getTitleRightView(): SuperTextView? = findViewById(R.id.menu_right)

    /**
     * start activity
     */
    companion object {
        fun start(activity: Activity) {
            // The caller gets its onActivityResult with request code 254 when this screen
            // finishes.
            activity.startActivityForResult(Intent(activity, InviteFriendActivity::class.java),
                    254)
        }

        fun openWith(activity: Activity) = start(activity)
    }

    /**
     * 分享
     */
    private fun showShareDialog(activity: InviteFriendActivity, view: View) {
        // The negative button shares the invite text and the positive button confirms a code. Both
        // dismiss the dialog first.
        MessageDialogBuilder(activity)
                .setMessageRes(R.string.app_invite_sms_hint)
                .setNegativeColor(ResourceHelper.getColor2(R.color.text_color_gree_dark))
                .setNegativeButton(R.string.app_invite_sms_invite) { dialog, which ->
                    // 分享
                    dialog?.dismiss()
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, tip)
                    // The chooser opens only if some app can handle plain-text sharing; otherwise
                    // the case is only logged and the user sees nothing.
                    if (AppUtils.isIntentResolvable(shareIntent)) {
                        activity.startActivity(Intent.createChooser(shareIntent, activity.title))
                    } else {
                        Logger.debug("没有可分享的app")
                    }
                }
                .setPositiveButton(R.string.app_invite_sms_reward) { dialog, which ->
                    // 确认邀请码
                    dialog?.dismiss()
                    // The code view itself, not its text, is handed to the presenter.
                    activity.presenter?.confirmCode(activity.findViewById(R.id.inviteCode))
                }
                .setCancelable(true)
                .create()
                .show()
    }

    /**
     * 展开奖励说明
     */
    private fun toggleBonusTips(activity: InviteFriendActivity, view: View) {
        // Expansion only happens once: it runs when the tips have text and are still limited to
        // one line. After maxLines becomes 100 the check fails, so later clicks do nothing and the
        // tips never collapse again.
        if (!StringUtils.isBlank(activity.findViewById<SuperTextView>(R.id.bonusTips).text.toString())) {
            if (activity.findViewById<SuperTextView>(R.id.bonusTips).maxLines == 1) {
                activity.findViewById<SuperTextView>(R.id.bonusTips).setShowState(false)
                val padding = ResourceHelper.getDimensionPixelSize2(R.dimen.padding_large)
                activity.findViewById<SuperTextView>(R.id.bonusTips).setPadding(padding, 0, padding, 0)
                activity.findViewById<SuperTextView>(R.id.bonusTips).setLines(0)
                activity.findViewById<SuperTextView>(R.id.bonusTips).setMaxLines(100)
            }
        }
    }

    /**
     * 复制邀请码
     */
    private fun copyInviteCode(activity: InviteFriendActivity, view: View) {
        // Copies the displayed code with spaces removed, so "AB 12 CD" goes to the clipboard as
        // "AB12CD". Nothing happens while the code is blank.
        if (!StringUtils.isBlank(activity.findViewById<SuperTextView>(R.id.inviteCode).text.toString())) {
            // 获取系统剪贴板
            val clipboard = PingMeApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
            val inviteCode = activity.findViewById<SuperTextView>(R.id.inviteCode).text.toString()
                    .replace(" ", "")
            val clip = ClipData.newPlainText("text", inviteCode)
            // 把剪贴数据集设置（复制）到剪贴板
            clipboard.setPrimaryClip(clip)
            AppUtils.showToast(R.string.app_invite_sms_copied)
        }
    }

    /**
     * show invite rules
     */
    private fun showRulesDialog(activity: InviteFriendActivity, view: View) {
        // The tag is set from inviteRules in showInviteCodeResult. The is-String check also rules
        // out null, so the dialog opens only once a result has arrived.
        if (activity.getTitleRightView()?.tag != null && activity.getTitleRightView()?.tag is String) {
            MessageDialogBuilder(activity)
                    .setMessage(activity.getTitleRightView()?.tag as String)
                    .setOkButton(null)
                    .create()
                    .show()
        }
    }

    /**
     * open affiliate url
     */
    private fun openAffiliateHint(activity: InviteFriendActivity, view: View) {
        // The tag holds affiliateUrl from showInviteInfo; the view is only shown when that URL is
        // non-empty.
        if (activity.findViewById<TextView>(R.id.affiliateHint).tag != null
                && activity.findViewById<TextView>(R.id.affiliateHint).tag is String) {
            // The page title uses the same string resource that initViews puts in title_text.
            WebViewActivity.startWithLoading(activity,
                    activity.findViewById<TextView>(R.id.affiliateHint).tag as String,
                    "", ResourceHelper.getString2(2131689713), true)
        }
    }

    /**
     * The presenter is attached to this activity as its view before the base class receives it.
     */
    override fun createPresenter(): InviteFriendPresenter {
        val presenter = InviteFriendPresenter(this)
        presenter.attachView(this)
        return presenter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite_friend
    }

    /**
     * Both requests run on every refresh, independently of each other. Their results can arrive in
     * either order because they update separate views.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        presenter?.loadInviteInfo()
        presenter?.loadInviteCode()
    }

    /**
     * The short rules text controls the bonusTips line, and the full rules control the title-right
     * button. Each part is hidden when its text is empty.
     */
    override fun showInviteCodeResult(result: InviteCodeVO) {
        LogUtils.t("result.tip ${result.tip}")
        tip = result.tip
        if (TextUtils.isEmpty(result.inviteRulesShort)) {
            findViewById<SuperTextView>(R.id.bonusTips).visibility = View.GONE
        } else {
            findViewById<SuperTextView>(R.id.bonusTips).visibility = View.VISIBLE
            findViewById<SuperTextView>(R.id.bonusTips).setText(result.inviteRulesShort)
        }
        getTitleRightView()?.tag = result.inviteRules
        getTitleRightView()?.visibility = if (TextUtils.isEmpty(result.inviteRules)) View.GONE else View.VISIBLE
        findViewById<SuperTextView>(R.id.inviteCode).setText(result.inviteCode)
    }

    /**
     * The hint text is set every time, but it is only shown when the affiliate URL is non-empty,
     * because clicking it opens that URL.
     */
    override fun showInviteInfo(result: InviteInfoVO) {
        findViewById<SuperTextView>(R.id.bonusAmount).setText(result.inviteHint)
        findViewById<TextView>(R.id.affiliateHint).setText(result.affiliateHint)
        findViewById<TextView>(R.id.affiliateHint).tag = result.affiliateUrl
        findViewById<TextView>(R.id.affiliateHint).visibility = if (TextUtils.isEmpty(result.affiliateUrl)) View.GONE else View.VISIBLE
    }

    /**
     * Errors are only logged, so the views keep their previous or initial state.
     */
    override fun onErrorMessage(e: Throwable, code: Int, msg: String) {
        Logger.error(e)
    }

    /**
     * The presenter supplies the intent, which goes through the same resolvability check as the
     * share dialog.
     */
    override fun openIntent(result: Intent) {
        if (AppUtils.isIntentResolvable(result)) {
            startActivity(Intent.createChooser(result, title))
        } else {
            Logger.debug("没有可分享的app")
        }
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        // button
        findViewById<SuperTextView>(R.id.share).setOnClickListener { v -> showShareDialog(this, v) }
        findViewById<SuperTextView>(R.id.bonusTips).setOnClickListener { v -> toggleBonusTips(this, v) }
        findViewById<SuperTextView>(R.id.copy).setOnClickListener { v -> copyInviteCode(this, v) }
        // text adjust
        findViewById<SuperTextView>(R.id.bonusAmount).addTextChangedListener(object : SimpleTextWatcher() {
            // Runs after every change to bonusAmount, including the setText in showInviteInfo, so
            // each new amount gets shrunk to fit.
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                ScreenUtils.autoShrink(findViewById<SuperTextView>(R.id.bonusAmount))
            }
        })
        // click listener
        getTitleRightView()?.setOnClickListener { v -> showRulesDialog(this, v) }
        findViewById<TextView>(R.id.affiliateHint).setOnClickListener { v -> openAffiliateHint(this, v) }
    }

    override fun initViews() {
        super.initViews()
        // init
        getTitleBar()?.setText(ResourceHelper.getString2(2131690506))
        findViewById<SuperTextView>(R.id.title_text).visibility = View.VISIBLE
        findViewById<SuperTextView>(R.id.title_text).setText(ResourceHelper.getString2(2131689713))
        findViewById<SuperTextView>(R.id.share).addAdjuster(RippleRevealAdjuster(R.color.colorAccent_Light))
        getTitleRightView()?.setText(ResourceHelper.getString2(2131689786))
        // The hint is drawn underlined as a link. The underline is added to the existing paint flags.
        findViewById<TextView>(R.id.affiliateHint).paint.flags =
                findViewById<TextView>(R.id.affiliateHint).paint.flags or Paint.UNDERLINE_TEXT_FLAG
        // icon
        findViewById<SuperTextView>(R.id.inviteCode).setDrawable(R.mipmap.keyboard)
        findViewById<SuperTextView>(R.id.share).setDrawable(ResourceHelper.getDrawable2(R.mipmap.ic_share))
        // hide
        getTitleRightView()?.visibility = View.GONE
        findViewById<TextView>(R.id.affiliateHint).visibility = View.GONE
    }
}
