/*
 * Runs a registration or account-verification screen that takes a phone number or an email
 * address, asks PhoneVerificationPresenter to send a code and opens ValidateActivity so the user
 * can enter it. The `mode` field picks which input is read, and a status number stored in
 * presenter.countdown picks the title and input kind and sets the flags passed on. After a code is
 * sent, the login view's tag holds "verifyid&destination&extra", so a second tap on the same
 * destination reopens validation without sending again. Editing the input, switching channel or
 * country, changing tab or the countdown ending clears that tag. When validation reports success,
 * the screen posts RegisterEvent or SetAccountEvent on EventBus, chosen by status, and then
 * closes.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.Choreographer
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.ConfigVO
import com.mirelor.been.CountryInfo
import com.mirelor.been.PreRequestToVerifyVO
import com.mirelor.been.RequestToVerifyVO
import com.mirelor.mvpframework.presenter.PhoneVerificationPresenter
import com.mirelor.utils.KeyboardHeightWatcher
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.AppUtils as ToastUtils
import com.mirelor.widget.MyTextView
import com.mirelor.widget.SimpleTextWatcher
import app.dialog.MessageDialogBuilder
import app.event.RegisterEvent
import app.event.SetAccountEvent
import org.greenrobot.eventbus.EventBus
import app.view.RegisterView
import app.exception.ServerException

/**
 * Implements RegisterView so the presenter can call back into showCountry, showPreVerify,
 * showVerificationSent, showEmailVerificationSent, showCountdown and the error callbacks. Every
 * view is reached through findCachedView.
 */
@SuppressLint("SetTextI18n")
class RegisterActivityPingMeUpdateOld : BaseMvpActivity<PhoneVerificationPresenter>(), RegisterView {

    /**
     * Set by the tab clicks and by showPhoneInput/showEmailInput. Read by onLoginClick,
     * sendVerification and onResume.
     */
    private var mode = 0      //0: 手机号码 模式, 1: 电子邮件 模式

    /**
     * Becomes true only in onActivityResult when validation succeeds. onBackPressed posts an event
     * only while this is true.
     */
    private var verified = false

    /**
     * The screen reads "-FROM-", "-UPDATE_PHONE-" and "-CURRENT_STATUS-" from getBundleArgs.
     */
    override fun requiresBundle(): Boolean = true

    override fun initViews() {
        super.initViews()
        (findCachedView(R.id.indicator) as LinearLayout).visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return 2131492925
    }

    override fun onPostInit() {
        // The title bar shows the caller's "-FROM-" text, and tapping it finishes the screen (see
        // bindClickListeners).
        getTitleBar()?.text = getBundleArgs().getString("-FROM-")
    }

    /**
     * Drops any pending code: it hides the timer, stops the presenter's timers and clears the
     * login tag. With a null tag, the next onLoginClick always sends a fresh code instead of
     * reopening validation.
     */
    fun resetVerification() {
        findCachedView(R.id.timer)!!.visibility = View.GONE
        resetPresenterState() // 清除Presenter里所有Timer任务
        // If this were kept, onLoginClick could match an old "verifyid&..." string and reopen
        // validation for a code tied to stale input.
        findCachedView(R.id.login)!!.tag = null//清除上次的验证信息
    }

    /**
     * OK handler for the dialog shown by showRequestError.
     */
    private fun dismissVerifyDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Wires the text watchers, the tabs, the country picker, the channel radio group and the login
     * button. It enables login from the start, defers the keyboard watcher and prepares the
     * WebView that showRequestError loads.
     */
    override fun bindClickListeners() {
        super.bindClickListeners()
        getTitleBar()?.setOnClickListener { view -> this@RegisterActivityPingMeUpdateOld.onBackClick(view) }
        (findCachedView(R.id.etPhone) as EditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Any edit to the phone number drops the pending verification and hides the
                // ll_verification panel that showRequestError revealed.
                resetVerification()
                if ((findCachedView(R.id.ll_verification) as LinearLayout).visibility == View.VISIBLE) {
                    (findCachedView(R.id.ll_verification) as LinearLayout).visibility = View.GONE
                }
            }
        })
        (findCachedView(R.id.etEmail) as EditText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // Same reset for the email field, so a changed address cannot reuse the tag stored
                // for the old one.
                resetVerification()
                if ((findCachedView(R.id.ll_verification) as LinearLayout).visibility == View.VISIBLE) {
                    (findCachedView(R.id.ll_verification) as LinearLayout).visibility = View.GONE
                }
            }
        })
        findCachedView(R.id.rl_phoneNumber)!!.setOnClickListener { view -> this@RegisterActivityPingMeUpdateOld.onPhoneTabClick(view) }
        findCachedView(R.id.rl_email)!!.setOnClickListener { view -> this@RegisterActivityPingMeUpdateOld.onEmailTabClick(view) }
        findCachedView(R.id.countryRegion)!!.setOnClickListener { view -> this@RegisterActivityPingMeUpdateOld.onCountryClick(view) }
        (findCachedView(R.id.rg_mode) as RadioGroup).setOnCheckedChangeListener { group, checkedId -> this@RegisterActivityPingMeUpdateOld.onModeChanged(group, checkedId) }
        // Login starts enabled; showCountdown enables it again when the timer runs out.
        enableLoginButton()
        findCachedView(R.id.login)!!.setOnClickListener { view -> this@RegisterActivityPingMeUpdateOld.onLoginClick(view) }
        // Attaches the keyboard watcher from a single frame callback about 200 ms later rather
        // than during binding. The frame time is forwarded, but attachKeyboardListener ignores it.
        Choreographer.getInstance().postFrameCallbackDelayed({ frameTimeNanos ->
            attachKeyboardListener(frameTimeNanos)
        }, (200).toLong())

        // This same WebView is later reloaded by onModeChanged and showServerError, and loaded
        // with vo.url by showRequestError.
        NewMsgDialogs.setupWebView(findCachedView(R.id.webView) as WebView, this)
    }

    /**
     * Passes the "-UPDATE_PHONE-" flag (false when absent) and attaches this view before
     * returning, so callbacks can reach the screen at once.
     */
    override fun createPresenter(): PhoneVerificationPresenter {
        val presenter = PhoneVerificationPresenter(
            this,
            getBundleArgs().getBoolean("-UPDATE_PHONE-", false)
        )
        presenter.attachView(this)
        return presenter
    }

    /**
     * Restores login to its enabled look. Called at binding and when showCountdown sees the delay
     * reach zero or below.
     */
    private fun enableLoginButton() {
        findCachedView(R.id.login)!!.setEnabled(true)
        (findCachedView(R.id.login) as SuperTextView).setSolid(ResourceHelper.getColor2(2131099674))
        (findCachedView(R.id.login) as SuperTextView).setTextColor(
            ResourceHelper.getColor2
                (2131099913)
        )
    }


    /**
     * 点击登录按钮后有三步
     * 1.如果phone/email无效，吐司提示，不做后续处理
     * 2.如果该destination已经成功请求验证，且未超过验证码过期时间，则模拟点击后的短信/邮件通知事件，直接走到验证码输入页面
     * 3.阻止登录，重走一遍验证流程
     */
    private fun onLoginClick(v: View) {
        // Phone branch. An empty field stops with a toast; otherwise a matching tag reopens
        // validation, and anything else sends a new code over the checked channel.
        if (mode == 0) {
            // 手机号 Tab 被选中
            if (TextUtils.isEmpty(
                    (findCachedView
                        (R.id.etPhone) as
                            EditText).text.toString().trim()
                )
            ) {
                ToastUtils.showToast(2131690347)
                return
            }
            //v.getTag()的值有两种情况
            //1. null(清空,第一次点击)
            //2. 上一次请求验证后保存的 "verifyid&号码&输入的号码"
            if (v.getTag() != null && v.getTag() is String) {
                val vs = (v.getTag() as String).split("&")
                //判断当前的号码和上一次的是否一致
                if (vs.size > 2) {
                    // The stored destination must equal countryTelCode followed by the trimmed
                    // field. For example, code "44" and field "7700" give "447700". A mismatch
                    // falls through to a fresh send.
                    if (vs[1] == presenter?.countryTelCode + (findCachedView(R.id.etPhone) as EditText).text.toString().trim()) {
                        // The flags are status below 10 and status exactly 1000, the same pair
                        // showVerificationSent passes on a first send.
                        ValidateActivity.start(
                            this@RegisterActivityPingMeUpdateOld,
                            vs[0],
                            vs[1],
                            vs[2],
                            presenter?.countdown!! < 10,
                            presenter?.countdown == 1000
                        )
                        return
                    }
                }
                // A tag that no longer matches leads to a new send: SMS is type 1, voice is type
                // 2. If showPreVerify left neither button checked, the tap does nothing.
                if ((findCachedView(R.id.rg_mode) as RadioGroup).checkedRadioButtonId == R.id.rb_sms) {
                    LogUtils.t("rb_sms")
                    sendVerification(1)
                } else if ((findCachedView(R.id.rg_mode) as RadioGroup).checkedRadioButtonId == R.id.rb_voice_mail) {
                    LogUtils.t("rb_voice_mail")
                    sendVerification(2)
                }
            } else {
                // With no tag (first tap, or after a reset), the channel is chosen in the same
                // way.
                if ((findCachedView(R.id.rg_mode) as RadioGroup).checkedRadioButtonId == R.id.rb_sms) {
                    sendVerification(1)
                } else if ((findCachedView(R.id.rg_mode) as RadioGroup).checkedRadioButtonId == R.id.rb_voice_mail) {
                    sendVerification(2)
                }
            }
        } else {
            // 电子邮件 Tab 被选中
            val etEmail = (findCachedView(R.id.etEmail) as EditText).text.toString().trim()
            // This runs before the empty check, so an empty address reaches the empty check only
            // if RegexUtils.isEmail accepts it.
            if (!RegexUtils.isEmail(etEmail)) {
                ToastUtils.showToast(2131690329)
                return
            }
            if (TextUtils.isEmpty(etEmail)) {
                ToastUtils.showToast(2131690346)
                return
            }
            // An email tag is "verifyid&email&". Kotlin's split keeps the trailing empty part, so
            // it yields three parts and passes the size check, and vs[1] is compared with the
            // trimmed address directly, with no prefix.
            if (v.getTag() != null && v.getTag() is String) {
                val vs = (v.getTag() as String).split("&")
                if (vs.size > 2 && vs[1] == etEmail) {
                    // Status 1001 reopens through startWithType with the extra value 4; any other
                    // status uses start. Both pass an empty third argument and false as the last
                    // flag.
                    if (presenter?.countdown == 1001) {
                        ValidateActivity.startWithType(
                            this,
                            vs[0],
                            vs[1],
                            "",
                            presenter?.countdown!! < 10,
                            false,
                            4
                        )
                    } else {
                        ValidateActivity.start(
                            this,
                            vs[0],
                            vs[1],
                            "",
                            presenter?.countdown!! < 10,
                            false
                        )
                    }
                } else {
                    // A different address than the stored one sends a new email code, type 3.
                    sendVerification(3)
                }
            } else {
                sendVerification(3)
            }
        }
    }

    /**
     * The text is passed trimmed, matching the checks in onLoginClick.
     */
    private fun sendVerification(type: Int) {
        // The destination is chosen by mode, not by type, so callers must keep mode and type in
        // step (types 1/2 with phone, 3 with email). For phone, only the field text is sent,
        // without the country code.
        val dest = when (mode) {
            0 -> (findCachedView(R.id.etPhone) as EditText).text.toString().trim()
            else -> (findCachedView(R.id.etEmail) as EditText).text.toString().trim()
        }
        presenter?.sendVerificationCode(dest, type)
    }

    /**
     * Stops the presenter timers before leaving. When verified, status below 10 posts
     * RegisterEvent and any other status posts SetAccountEvent. Result 259 is set on every exit
     * through this path, verified or not.
     */
    override fun onBackPressed() {
        resetPresenterState()
        LogUtils.t(presenter?.countdown, verified)
        if (verified) {
            if (presenter?.countdown!! < 10) {
                EventBus.getDefault().post(RegisterEvent(verified))
            } else {
                EventBus.getDefault().post(SetAccountEvent(verified))
            }
        }
        setResult(259)
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // The country list is reloaded only in phone mode; email mode has no country code to
        // refresh.
        if (mode == 0) {
            presenter?.loadCountryInfo()
        }

    }

    /**
     * The reset block runs only when switching over from the phone tab (email underline hidden),
     * so tapping the active tab keeps the input and tag. The status is always rewritten: 1 when
     * the current status is below 10, otherwise 100.
     */
    private fun onEmailTabClick(v: View) {
        mode = 1
        if (findCachedView(R.id.emailUnderline)!!.visibility == View.GONE) {
            findCachedView(R.id.emailUnderline)!!.visibility = View.VISIBLE
            findCachedView(R.id.phoneUnderline)!!.visibility = View.GONE
            (findCachedView(R.id.ll_phone) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.ll_email) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.etPhone) as EditText).setText("")
            clearInputs()
            (findCachedView(R.id.ll_verification) as LinearLayout).visibility = View.GONE
            resetPresenterState()
            (findCachedView(R.id.login) as SuperTextView).tag = null
        }
        // Because showStatus stores the step back into countdown, 1 keeps the value below 10. For
        // example, countdown 0 becomes 1, while 1000 becomes 100.
        if (presenter?.countdown!! < 10) {
            showStatus(1)
        } else {
            showStatus(100)
        }
    }

    private fun clearInputs() {

    }

    /**
     * Cancels all three presenter timers in order 1, 2, 3. Used by resetVerification, the tab
     * switches and onBackPressed.
     */
    private fun resetPresenterState() {
        presenter?.cancelTimer(1)
        presenter?.cancelTimer(2)
        presenter?.cancelTimer(3)
    }

    /**
     * Mirror of onEmailTabClick. It resets only when coming from the email tab, then sets status 0
     * when below 10, otherwise 101.
     */
    private fun onPhoneTabClick(v: View) {
        mode = 0 // Tab模式
        if (findCachedView(R.id.phoneUnderline)!!.visibility == View.GONE) {
            findCachedView(R.id.phoneUnderline)!!.visibility = View.VISIBLE
            findCachedView(R.id.emailUnderline)!!.visibility = View.GONE
            (findCachedView(R.id.ll_email) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.ll_phone) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.etEmail) as EditText).setText("")
            clearInputs()
            (findCachedView(R.id.ll_verification) as LinearLayout).visibility = View.GONE
            resetPresenterState()
            (findCachedView(R.id.login) as SuperTextView).tag = null
        }
        if (presenter?.countdown!! < 10) {
            showStatus(0)
        } else {
            showStatus(101)
        }
    }


    /**
     * The title bar calls finish directly, so it skips the timer cancel, the event posting and the
     * result code that onBackPressed performs.
     */
    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * Reloads the WebView only if it already holds a URL. It then drops the pending verification
     * so a channel change forces a new send.
     */
    private fun onModeChanged(group: RadioGroup, checkedId: Int) {
        if (!TextUtils.isEmpty((findCachedView(R.id.webView) as WebView).getUrl())) {
            (findCachedView(R.id.webView) as WebView).reload()
        }
        resetVerification()
        clearInputs()
    }

    private fun onCountryClick(v: View) {
        // Opens the country picker; the chosen country comes back through the presenter's
        // showCountry callback.
        SelectCountryActivity.start(this, ResourceHelper.getString2(2131690506))
    }

    private fun dismissErrorDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * The status and the "below 10" checks share presenter.countdown, so every call here redefines
     * later branching. Clearing etPhone fires its text watcher, which also runs resetVerification.
     */
    override fun showStatus(step: Int) {
        presenter?.countdown = step
        (findCachedView(R.id.etPhone) as EditText).setText("")
        (findCachedView(R.id.title_text) as SuperTextView).visibility=View.VISIBLE
        // Statuses 1000 and 100 show phone input, while 101 and 1001 show email input. Other
        // values, such as 0 and 1 from the tab clicks, only store the status, show the title and
        // clear the phone field.
        when (step) {
            1000 -> {
                (findCachedView(R.id.title_text) as SuperTextView).text = ResourceHelper.getString2(2131690073)
                (findCachedView(R.id.loginText) as TextView).text = ResourceHelper.getString2(2131690288)
                showPhoneInput()
            }

            101 -> {
                (findCachedView(R.id.title_text) as SuperTextView).text = ResourceHelper.getString2(2131689974)
                (findCachedView(R.id.loginText) as TextView).text = ResourceHelper.getString2(2131690288)
                showEmailInput()
            }

            100 -> {
                (findCachedView(R.id.title_text) as SuperTextView).text = ResourceHelper.getString2(2131689975)
                (findCachedView(R.id.loginText) as TextView).text = ResourceHelper.getString2(2131690288)
                showPhoneInput()
                (findCachedView(R.id.login) as SuperTextView)
            }

            1001 -> {
                (findCachedView(R.id.title_text) as SuperTextView).text = ResourceHelper.getString2(2131690071)
                (findCachedView(R.id.loginText) as TextView).text = ResourceHelper.getString2(2131690288)
                showEmailInput()
            }
        }
    }

    /**
     * Shows "name (+telCode)" and keeps the CountryInfo as the view's tag. It then discards any
     * code sent for the old country and asks for the channels allowed for the new code, which come
     * back through showPreVerify.
     */
    override fun showCountry(country: CountryInfo) {
        (findCachedView(R.id.countryRegion) as MyTextView).setText(country.name + " (+" + country.telCode + ")")
        (findCachedView(R.id.countryRegion) as MyTextView).tag = country
        resetVerification()//重新选择国家代码，上次的验证码清空
        presenter?.preRequestToVerify(country.telCode)
        clearInputs()
    }

    /**
     * Hides each channel the server does not offer and unchecks it, then checks SMS first, so SMS
     * wins when both are offered. When neither is offered, both stay unchecked and onLoginClick
     * sends nothing.
     */
    override fun showPreVerify(vo: PreRequestToVerifyVO) {
        //电话号码验证码发送方式的选择，当国家代码发生变化后重新加载
        if (!vo.sms) {
            (findCachedView(R.id.rb_sms) as RadioButton).isChecked = false
            (findCachedView(R.id.rb_sms) as RadioButton).visibility = View.GONE
            (findCachedView(R.id.tv_sms) as TextView).visibility = View.GONE
        } else {
            (findCachedView(R.id.rb_sms) as RadioButton).visibility = View.VISIBLE
            (findCachedView(R.id.tv_sms) as TextView).visibility = View.VISIBLE
        }
        if (!vo.voiceCall) {
            (findCachedView(R.id.rb_voice_mail) as RadioButton).isChecked = false
            (findCachedView(R.id.rb_voice_mail) as RadioButton).visibility = View.GONE
            (findCachedView(R.id.tv_voice_mail) as TextView).visibility = View.GONE
        } else {
            (findCachedView(R.id.rb_voice_mail) as RadioButton).visibility = View.VISIBLE
            (findCachedView(R.id.tv_voice_mail) as TextView).visibility = View.VISIBLE
        }
        // Runs after the hide block, so the check always lands on a visible button.
        if (vo.sms) {
            (findCachedView(R.id.rb_sms) as RadioButton).isChecked = true
        } else if (vo.voiceCall) {
            (findCachedView(R.id.rb_voice_mail) as RadioButton).isChecked = true
        }
    }

    override fun showConfig(vo: ConfigVO?) {
        super.showConfig(vo)
    }

    /**
     * Reapplies the status passed by the caller. A missing "-CURRENT_STATUS-" reads as 0, which
     * only stores 0 and clears the phone field.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        showStatus(getBundleArgs().getInt("-CURRENT_STATUS-"))
    }

    //倒计时回调，倒计时结束后重置验证状态
    override fun showCountdown(count: Int, delay: Long) {
        // While time remains, shows the seconds left: a delay of 45 displays "(45s)". At zero or
        // below, it drops the pending code and re-enables login.
        if (delay > 0) {
            (findCachedView(R.id.timer) as TextView).text = "(" + delay + "s)"
        } else {
            resetVerification()
            enableLoginButton()
        }
    }

    /**
     * Shows the server message in a dialog and reloads the WebView.
     */
    override fun showServerError(it: ServerException) {
        MessageDialogBuilder(this@RegisterActivityPingMeUpdateOld)
            .setMessage(it.message)
            .setOkButton { dialog, which -> dismissErrorDialog(dialog, which) }
            .create().show()
        (findCachedView(R.id.webView) as WebView).reload()
    }

    /**
     * Reveals ll_verification and shows the detail message only while the WebView is visible. It
     * logs the current URL, then replaces it with vo.url.
     */
    override fun showRequestError(vo: RequestToVerifyVO, detailMessage: String) {
        (findCachedView(R.id.ll_verification) as LinearLayout).visibility = View.VISIBLE
        if ((findCachedView(R.id.webView) as WebView).visibility == View.VISIBLE) {
            MessageDialogBuilder(this@RegisterActivityPingMeUpdateOld)
                .setMessage(detailMessage)
                .setOkButton { dialog, which -> dismissVerifyDialog(dialog, which) }
                .create().show()
        }
        LogUtils.t((findCachedView(R.id.webView) as WebView).url)
        (findCachedView(R.id.webView) as WebView).loadUrl(vo.url)
    }

    /**
     * Shows the timer and starts the countdown with the server's period before opening validation.
     * The tag stores the `phone` argument, which onLoginClick later compares with countryTelCode
     * plus the field, and the untrimmed field text.
     */
    override fun showVerificationSent(vo: RequestToVerifyVO, phone: String, timerPeriod: Int) {
        (findCachedView(R.id.timer) as TextView).visibility = View.VISIBLE
        presenter?.startCountdown(timerPeriod)
        val isConfirm = (findCachedView(R.id.etPhone) as EditText).text.toString()
        val needConfirm = presenter?.countdown == 1000
        ValidateActivity.start(
            this@RegisterActivityPingMeUpdateOld,
            vo.verifyid,
            phone,
            isConfirm,
            (presenter?.countdown!! < 10),
            needConfirm
        )

        findCachedView(R.id.login)!!.tag =
            vo.verifyid + "&" + phone + "&" + isConfirm
    }

    /**
     * Unlike the phone path, the countdown here starts with a fixed 3 rather than a period from
     * the server.
     */
    override fun showEmailVerificationSent(vo: RequestToVerifyVO, email: String) {
        (findCachedView(R.id.timer) as TextView).visibility = View.VISIBLE
        presenter?.startCountdown(3)
        // Only status 1, 101 or 1001 opens a validation screen. The tag below is still stored for any
        // other value.
        when (presenter?.countdown) {
            // Status 1 passes true for the below-10 flag, while 101 passes false.
            1, 101 -> ValidateActivity.start(
                this@RegisterActivityPingMeUpdateOld,
                vo.verifyid,
                email,
                "",
                presenter?.countdown!! < 10,
                false
            )

            1001 -> ValidateActivity.startWithType(
                this@RegisterActivityPingMeUpdateOld,
                vo.verifyid,
                email,
                "",
                presenter?.countdown!! < 10,
                false,
                4
            )
        }
        // The trailing "&" keeps three parts after split, as the email branch of onLoginClick
        // requires.
        val tag = vo.verifyid + "&" + email + "&"
        (findCachedView(R.id.login) as SuperTextView).tag = tag
    }

    /**
     * Switches to phone mode with numeric input. It also hides the email tab header, so after
     * showStatus only the phone tab can be tapped.
     */
    private fun showPhoneInput() {
        mode = 0
        (findCachedView(R.id.etPhone) as EditText).hint = ResourceHelper.getString2(2131689631)
        (findCachedView(R.id.etPhone) as EditText).inputType = InputType.TYPE_CLASS_NUMBER
        (findCachedView(R.id.ll_phone) as LinearLayout).visibility = View.VISIBLE
        (findCachedView(R.id.ll_email) as LinearLayout).visibility = View.GONE
        (findCachedView(R.id.rl_phoneNumber) as RelativeLayout).visibility = View.VISIBLE
        (findCachedView(R.id.rl_email) as RelativeLayout).visibility = View.GONE
    }

    /**
     * Mirror of showPhoneInput for email: it sets email-address input and hides the phone tab
     * header.
     */
    private fun showEmailInput() {
        mode = 1
        (findCachedView(R.id.etEmail) as EditText).hint = ResourceHelper.getString2(2131689627)
        (findCachedView(R.id.etEmail) as EditText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        (findCachedView(R.id.ll_email) as LinearLayout).visibility = View.VISIBLE
        (findCachedView(R.id.ll_phone) as LinearLayout).visibility = View.GONE
        (findCachedView(R.id.rl_phoneNumber) as RelativeLayout).visibility = View.GONE
        (findCachedView(R.id.rl_email) as RelativeLayout).visibility = View.VISIBLE
    }

    /**
     * 验证页面返回后检查是否已验证成功
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a return with request code 254 and result code 256 is examined. The "Result" extra
        // defaults to 258, and only 257 counts as success.
        if (requestCode == 254 && resultCode == 256) {
            LogUtils.t("验证信息返回，检查是否已验证成功")
            if (data != null && data.extras != null) {
                val extras = data.extras
                val result = extras!!.getInt("Result", 258)
                if (result == 257) {
                    LogUtils.t("验证成功")

                    // `verified` is set before calling onBackPressed so that it posts the event
                    // and closes the screen.
                    verified = true
                    onBackPressed()
                } else {
                    LogUtils.K("验证失败")
                }
            } else {
                LogUtils.K("验证失败")
            }
        }
    }

    private fun attachKeyboardListener(frameTimeNanos: Long) {
        // Listens on the activity's content root.
        val root: View = this.findViewById(android.R.id.content)
        KeyboardHeightWatcher.attachWithListener(root, object : KeyboardHeightWatcher.OnKeyboardListener {
            override fun onKeyboardShown() {
                LogUtils.t("softHide")
                // Validation is skipped while both fields are empty. Only a non-empty email that
                // RegexUtils.isEmail rejects shows the toast.
                if (TextUtils.isEmpty(
                        (findCachedView
                            (R.id.etPhone) as
                                EditText).text.toString().trim()
                    )
                    && TextUtils.isEmpty(
                        (findCachedView
                            (R.id.etEmail) as
                                EditText).text.toString().trim()
                    )
                ) {
                    return
                }
                if (!TextUtils.isEmpty(
                        (findCachedView
                            (R.id.etEmail) as
                                EditText).text.toString().trim()
                    ) && !RegexUtils.isEmail
                        (
                        (findCachedView
                            (R.id.etEmail) as
                                EditText).text.toString().trim()
                    )
                ) {
                    ToastUtils.showToast(2131690329)
                }
            }

            // Only logs; no validation runs when the keyboard hides.
            override fun onKeyboardHidden() {
                LogUtils.t("softShow")
            }

        })
    }

    /**
     * Looks a view up once and keeps it in viewCache keyed by id. A null result is not cached, so
     * a missing id is searched again on every call, and each `!!` above fails for an id absent
     * from the layout.
     */
    override fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Never cleared in this class, so cached views are kept for the life of the activity.
     */
    override var viewCache = mutableMapOf<Int, View>()

    companion object
}
