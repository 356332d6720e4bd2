/*
 * Runs a phone-or-email verification screen: the user picks a tab, enters a number or address, and
 * the login button asks PhoneVerificationPresenter to send a code, after which the presenter calls
 * back into the RegisterView methods here. presenter.countdown also serves as a status code set by
 * showStatus: its range picks the title and its parity picks phone or email input, and it is read
 * again when launching ValidateActivity and when posting the result event. A successful send
 * stores "verifyid&target&extra" in login.tag and starts a timer, so repeat taps reopen
 * ValidateActivity instead of sending again, until cancelCountdown clears the tag. A verified
 * result from ValidateActivity sets verified and runs onBackPressed, which posts RegisterEvent or
 * SetAccountEvent before leaving.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.Choreographer
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.CountryInfo
import com.mirelor.been.PreRequestToVerifyVO
import com.mirelor.been.RequestToVerifyVO
import com.mirelor.mvpframework.presenter.PhoneVerificationPresenter
import com.mirelor.utils.AppUtils
import com.mirelor.utils.KeyboardHeightWatcher
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.SimpleTextWatcher

import app.dialog.MessageDialogBuilder
import app.view.RegisterView
import app.exception.ServerException
import app.event.RegisterEvent
import app.event.SetAccountEvent

import kotlinx.android.synthetic.main.activity_register_old.*

import org.greenrobot.eventbus.EventBus

/**
 * Implements RegisterView so that presenter callbacks such as showStatus, showCountdown and
 * showVerificationSent update this screen directly.
 */
@SuppressLint("SetTextI18n")
class RegisterActivityPingMeOld  : BaseMvpActivity<PhoneVerificationPresenter>(), RegisterView {

    /**
     * Set true only by onActivityResult on a successful validation result; onBackPressed reads it
     * to decide whether to post an event.
     */
    private var verified: Boolean = false

    /**
     * 0 手机号注册
     * 1 邮箱注册
     */
    private var mode: Int = 0

    override fun createPresenter(): PhoneVerificationPresenter {
        // The "-UPDATE_PHONE-" bundle flag defaults to false when absent, and the view is attached
        // inside apply, so the presenter has it before any callback.
        return PhoneVerificationPresenter(this, getBundleArgs().getBoolean("-UPDATE_PHONE-", false)).apply { attachView(this@RegisterActivityPingMeOld) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register_old
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun initViews() {
        super.initViews()
        // Starts on the phone tab with the email input hidden, which matches the default mode of
        // 0.
        phoneUnderline.visibility = View.VISIBLE
        emailUnderline.visibility = View.GONE

        ll_phone.visibility = View.VISIBLE
        ll_email.visibility = View.GONE

        title_text.visibility = View.VISIBLE
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun bindClickListeners() {
        super.bindClickListeners()
        getTitleBar()?.setOnClickListener { finish() }

        etPhone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(text: Editable) {
                super.afterTextChanged(text)
                // Any edit clears login.tag through cancelCountdown, so the next tap sends a new
                // code instead of reopening ValidateActivity for the old number. Programmatic
                // setText calls, as in showStatus and the tab handlers, fire this watcher too.
                cancelCountdown()
                // 当文本有修改时,如果验证信息输入窗口存在，则隐藏
                if(ll_verification.visibility == View.VISIBLE)
                    ll_verification.visibility = View.GONE
            }
        })

        etEmail.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(text: Editable) {
                super.afterTextChanged(text)
                // Mirrors the phone watcher for the email field, so clearing etEmail on a tab
                // switch also stops the timers and drops the stored record.
                cancelCountdown()
                // 当文本有修改时,如果验证信息输入窗口存在，则隐藏
                if(ll_verification.visibility == View.VISIBLE)
                    ll_verification.visibility = View.GONE
            }
        })

        // 手机号登录框点击
        rl_phoneNumber.setOnClickListener {
            mode = 0
            // The swap only happens when the phone tab is not already shown; mode is set to 0
            // either way.
            if(phoneUnderline.visibility == View.GONE){
                // 底部选项下滑线
                phoneUnderline.visibility = View.VISIBLE
                emailUnderline.visibility = View.GONE

                // 布局处理
                ll_email.visibility = View.GONE
                ll_phone.visibility = View.VISIBLE

                // Clearing etEmail fires its watcher, which already cancels the countdown; the
                // explicit cancelCountdown below repeats that.
                etEmail.setText("")
                clearFields()
                ll_verification.visibility = View.GONE

                cancelCountdown()
            }
            // Keeps the current range and only switches parity: a countdown below 10 becomes 0,
            // other codes below 1000 except 101 become 10, so an email-range flow stays there.
            if (presenter?.countdown!!<10) showStatus(0) else if (presenter?.countdown!! < 1000 && presenter?.countdown != 101) showStatus(10)
        }

        // 邮箱登录框点击
        rl_email.setOnClickListener {
            mode = 1
            if(emailUnderline.visibility == View.GONE){
                // 底部选项下滑线
                emailUnderline.visibility = View.VISIBLE
                phoneUnderline.visibility = View.GONE

                // 布局处理
                ll_phone.visibility = View.GONE
                ll_email.visibility = View.VISIBLE

                etPhone.setText("")
                clearFields()
                ll_verification.visibility = View.GONE

                cancelCountdown()
            }

            // Example: a countdown of 1 gives showStatus(1) and mode 1, and a countdown of 10
            // gives showStatus(11); a code of 101, or 1000 and above, leaves the status unchanged.
            if (presenter?.countdown!!<10) showStatus(1) else if (presenter?.countdown!! < 1000 && presenter?.countdown != 101) showStatus(11)

        }

        countryRegion.setOnClickListener { SelectCountryActivity.start(this@RegisterActivityPingMeOld, ResourceHelper.getString(R.string.login_select_country_region)) }

        //登录方式
        rg_mode.setOnCheckedChangeListener { _, _ ->
            if (!TextUtils.isEmpty(webView.url)) {
                // Switching between SMS and voice reloads the web page only if one has been
                // loaded, and drops any stored send record so the next tap sends with the new
                // method.
                webView.reload()
            }
            cancelCountdown()
            clearFields()
        }

        styleLoginButton()
        login.setOnClickListener {
            if (mode == 0) {
                if (TextUtils.isEmpty(etPhone.text.toString().trim())) {
                    AppUtils.showToast(R.string.toast_please_input_phone_number)
                    return@setOnClickListener
                }
                // login.tag holds "verifyid&phone&extra" from showVerificationSent. Its second
                // part is compared against the presenter's countryTelCode joined with the trimmed
                // input, so a changed country or number falls through to a fresh send.
                val record=it.tag
                if (record!=null&&record is String){
                    val split = record.split("&")
                    if (split.size>2&&split[1]==(presenter?.countryTelCode+etPhone.text.toString().trim())){
                        val guid = split[0]
                        val phone = split[1]
                        val pwd = split[2]
                        // Reopens validation with the stored id instead of requesting another
                        // code; the flags are derived from countdown the same way as at send time.
                        ValidateActivity.start(this, guid, phone, pwd, presenter?.countdown!! < 10,
                                (presenter?.countdown == 1000))
                        return@setOnClickListener
                    } else if (rg_mode.checkedRadioButtonId == R.id.rb_sms) {//短信方式验证
                        LogUtils.t("rb_sms")
                        sendVerificationCode(1)
                    } else if (rg_mode.checkedRadioButtonId == R.id.rb_voice_mail) {//语音邮件方式验证
                        LogUtils.t("rb_voice_mail")
                        sendVerificationCode(2)
                    }
                }else{
                    if (rg_mode.checkedRadioButtonId == R.id.rb_sms) {//短信方式验证
                        sendVerificationCode(1)
                    } else if (rg_mode.checkedRadioButtonId == R.id.rb_voice_mail) {//语音邮件方式验证
                        sendVerificationCode(2)
                    }
                }

            } else {
                val email = etEmail.text.toString().trim()
                if (TextUtils.isEmpty(email)) {
                    AppUtils.showToast(R.string.toast_please_input_email)
                    return@setOnClickListener
                }
                if (!RegexUtils.isEmail(email)) {
                    AppUtils.showToast(R.string.toast_please_input_correct_email)
                    return@setOnClickListener
                }

                val record=it.tag
                if (record!=null&&record is String){
                    val split = record.split("&")
                    if (split.size>2){
                        if (split[1]==email){
                            val guid = split[0]
                            val email =split[1]
                            ValidateActivity.start(this, guid, email, "", presenter?.countdown!!<10, false)
                            return@setOnClickListener
                        }
                    }
                    // A tag for a different address sends a new email code.
                    sendVerificationCode(3)
                }else{
                    sendVerificationCode(3)
                }

            }


        }

        Choreographer.getInstance().postFrameCallbackDelayed({
            KeyboardHeightWatcher.attachWithListener(findViewById<View>(android.R.id.content), object : KeyboardHeightWatcher.OnKeyboardListener {
                override fun onKeyboardShown() {
                    LogUtils.t("softHide")
                    // Empty fields and phone-only input are ignored; a non-empty email that fails
                    // RegexUtils.isEmail shows a toast each time the keyboard appears.
                    if (TextUtils.isEmpty(etPhone.text.toString().trim()) && TextUtils.isEmpty(etEmail.text.toString().trim())) {
                        return
                    }

                    if (!TextUtils.isEmpty(etEmail.text.toString().trim())) {
                        if (!RegexUtils.isEmail(etEmail.text.toString().trim())) AppUtils.showToast(R.string.toast_please_input_correct_email)
                    }
                }

                override fun onKeyboardHidden() {
                    LogUtils.t("softShow")

                }
            })
        }, 200L)


        NewMsgDialogs.setupWebView(webView,this)

    }

    override fun onPostInit() {
        // The title bar text comes from the "-FROM-" bundle string.
        getTitleBar()?.text = getBundleArgs().getString("-FROM-")
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        presenter?.loadCurrentStatus()
    }

    override fun onResume() {
        super.onResume()
        // Country info is reloaded on resume only in phone mode.
        if (mode == 0) presenter?.loadCountryInfo()
    }

    /**
     * verificationMode
     * 1:SMS
     * 2:Call Mode
     * 3:Email
     */
    private fun sendVerificationCode(verificationMode: Int) {
        // In email mode the variable named phone carries the trimmed email, and verificationMode
        // tells the presenter which kind of target it is.
        val phone = if (mode == 0) {
            etPhone.text.toString().trim()
        } else {
            etEmail.text.toString().trim()
        }
        presenter?.sendVerificationCode(phone, verificationMode)
    }

    /**
     * Cancels all ongoing countdown timers related to different operations.
     */
    private fun resetCooldowns() {
        // Cancels timer types 1, 2 and 3, the same numbers this activity uses as verificationMode
        // for SMS, call and email sends.
        presenter?.cancelTimer(1)
        presenter?.cancelTimer(2)
        presenter?.cancelTimer(3)
    }

    // No-op.
    private fun clearFields() {
    }

    /**
     * Enables the login button and applies its background and text colors.
     */
    private fun styleLoginButton() {
        // Called at bind time and again when a countdown reaches zero; nothing in this class
        // disables the button.
        login.isEnabled = true
        login.setSolid(ResourceHelper.getColor(R.color.green))
        login.setTextColor(ResourceHelper.getColor(R.color.btn_ffffff))
    }

    override fun showStatus(cmdCode: Int) {
        // Later tab clicks, ValidateActivity launches and onBackPressed all read the code stored
        // here.
        presenter?.countdown = cmdCode
        // Clearing etPhone fires its watcher, so every status change also cancels any running
        // countdown and hides the verification panel.
        etPhone.setText("")
        /**
         * Switches between the input modes for phone number and email address based on the provided
         * command code.
         */
        fun switchInputMode(cmdCode: Int) {
            // Parity selects the input. Even codes give a digits-only phone field and odd codes an
            // email keyboard, with the tab for the other input hidden.
            if (cmdCode % 2 == 0) {
                mode = 0
                etPhone.hint = ResourceHelper.getString(R.string.enter_phoneNumber)
                etPhone.inputType = InputType.TYPE_CLASS_NUMBER
                ll_phone.visibility = View.VISIBLE
                ll_email.visibility = View.GONE

                rl_phoneNumber.visibility = View.VISIBLE
                rl_email.visibility = View.GONE

            }else {
                mode = 1
                etEmail.hint = ResourceHelper.getString(R.string.enter_email)
                etEmail.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                ll_email.visibility = View.VISIBLE
                ll_phone.visibility = View.GONE

                rl_phoneNumber.visibility = View.GONE
                rl_email.visibility = View.VISIBLE
            }
        }

        // Example: codes 0 or 1 give the phone-login title, the indicator and both tabs, which are
        // shown again after switchInputMode hid one of them.
        if (cmdCode < 10) {
            title_text.text = ResourceHelper.getString(R.string.login_with_phone)
            loginText.text = ResourceHelper.getString(R.string.login)
            indicator.visibility = View.VISIBLE
            switchInputMode(cmdCode)
            // 显示的添加
            rl_phoneNumber.visibility = View.VISIBLE
            rl_email.visibility = View.VISIBLE


        } else if (cmdCode in 10 until 1000) {
            // Codes from 10 to 999 keep only the tab that matches their parity and hide the
            // indicator. Code 101 also swaps the title to restore account.
            title_text.text = ResourceHelper.getString(R.string.login_with_email)
            loginText.text = ResourceHelper.getString(R.string.login)
            indicator.visibility = View.GONE
            switchInputMode(cmdCode)
            if (cmdCode == 101){
                indicator.visibility=View.GONE
                title_text.text = ResourceHelper.getString(R.string.restore_account)
            }

        } else {
            // For 1000 and above, switchInputMode is not called, so mode and tab visibility stay
            // as they were.
            title_text.text = ResourceHelper.getString(R.string.connect_a_wallet)
            loginText.text = ResourceHelper.getString(R.string.login)
            indicator.visibility = View.GONE
        }
    }

    override fun showServerError(e: ServerException) {
        MessageDialogBuilder(this@RegisterActivityPingMeOld)
                .setMessage(e.message)
                .setOkButton { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        // After the error dialog is shown, the web page is reloaded.
        webView.reload()
    }

    /**
     * Hides the timer, resets the cooldowns and clears the tag of the login button.
     */
    fun cancelCountdown() {
        timer.visibility = View.GONE
        resetCooldowns()
        // Clearing the tag is what forces the next login tap to request a new code.
        login.tag = null
    }

    override fun showCountdown(type: Int, millisUntilFinished: Long) {
        if(millisUntilFinished > 0)
            // Each tick shows the remaining value in parentheses. At zero or below, the tag is
            // cleared and the button is restyled.
            timer.text = "(${millisUntilFinished}s)"
        else {
            cancelCountdown()
            styleLoginButton()
        }
    }

    /**
     * Handles the result of selecting a country by updating the displayed country name and tag with
     * the country's name and tel code, clears the countdown timer, clears fields and preloads
     * verification data.
     * 
     * @param result The selected country info.
     */
    override fun showCountry(result: CountryInfo) {
        // Example: a country with telCode 56 shows as its name followed by " (+56)". The tag keeps
        // the whole CountryInfo.
        countryRegion.text = "${result.name} (+${result.telCode})"
        countryRegion.tag = result
        cancelCountdown()
        // Asks which delivery methods this tel code supports; the answer arrives in showPreVerify.
        presenter?.preRequestToVerify(result.telCode)
        clearFields()
    }

    /**
     * Handles the result of a pre-verification request by updating UI elements based on whether SMS
     * and voice call verification options are available or not.
     * 
     * @param result Pre verification request is processed and the results.
     */
    override fun showPreVerify(result: PreRequestToVerifyVO) {
        if (!result.sms) {
            // Unavailable methods are unchecked and hidden together with their labels.
            rb_sms.isChecked = false
            rb_sms.visibility = View.GONE
            tv_sms.visibility = View.GONE
        }else {
            rb_sms.visibility = View.VISIBLE
            tv_sms.visibility = View.VISIBLE
        }

        if (!result.voiceCall) {
            rb_voice_mail.isChecked = false
            rb_voice_mail.visibility = View.GONE
            tv_voice_mail.visibility = View.GONE
        }else {
            rb_voice_mail.visibility = View.VISIBLE
            tv_voice_mail.visibility = View.VISIBLE
        }


        // 自动选中 sms 和 voice call
        if(result.sms)
            // SMS wins when both methods are available. If neither is, no radio is checked and a
            // phone tap without a stored tag sends nothing.
            rb_sms.isChecked = true
        else if(result.voiceCall)
            rb_voice_mail.isChecked = true
        // 如果 sms 和 voice call 都为 false，则暂不考虑了跳转地址验证

    }

    override fun showVerificationSent(result: RequestToVerifyVO, phone: String, VerifyMode: Int) {
        timer.visibility = View.VISIBLE
        // The timer type is the mode the presenter reports, so resetCooldowns can stop it when
        // that mode is 1, 2 or 3.
        presenter?.startCountdown(VerifyMode)
        // countryCode holds the raw etPhone text; it becomes the third tag part, which the click
        // handler reads back as pwd.
        val countryCode = etPhone.text.toString()
        ValidateActivity.start(this, result.verifyid, phone, countryCode, presenter?.countdown!! < 10,
                               (presenter?.countdown == 1000))
        // The click handler needs at least three parts and compares the second to decide whether
        // to reopen validation.
        login.tag = result.verifyid + "&" + phone + "&" + countryCode
    }

    override fun showEmailVerificationSent(result: RequestToVerifyVO, email: String) {
        timer.visibility = View.VISIBLE
        presenter?.startCountdown(3)
        ValidateActivity.start(this, result.verifyid, email, "", presenter?.countdown!! < 10, false)
        // The trailing "&" yields an empty third part, so the size check in the email click path
        // passes.
        login.tag = result.verifyid + "&" + email + "&"
    }

    override fun showRequestError(result: RequestToVerifyVO, detailMessage: String) {
        //verification
        ll_verification.visibility = View.VISIBLE
        webView.apply {
            // The dialog appears only if the web view is already visible; either way, result.url
            // is then loaded into it.
            if (visibility == View.VISIBLE)
                MessageDialogBuilder(this@RegisterActivityPingMeOld)
                    .setMessage(detailMessage)
                    .setOkButton { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                    .show()

            LogUtils.t(webView.url)
            webView.loadUrl(result.url)
        }
    }

    override fun onBackPressed() {
        // Timers are stopped on every back press, whether or not verification succeeded.
        resetCooldowns()
        LogUtils.t(presenter?.countdown,verified)
        if (verified){
            // Codes below 10 post RegisterEvent, and any other code posts SetAccountEvent, both
            // carrying true.
            if(presenter?.countdown!! < 10) // 验证成功后依据 countdown 值选择使用 REGISTER 还是 BIND_PHONE
                EventBus.getDefault().post(RegisterEvent(verified))
            else
                EventBus.getDefault().post(SetAccountEvent(verified))
        }
        // Result 259 is set on every exit through this path, whether or not verification
        // succeeded.
        setResult(259)
        super.onBackPressed()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 254 returning result 256 is examined; all other results are ignored.
        if(requestCode==254 && resultCode==256){
            LogUtils.t("验证信息返回，检查是否已验证成功")
            if (data==null||data.extras == null){
                LogUtils.K("验证失败")
            }else {
                val extras = data.extras
                // "Result" defaults to 258 when missing, which counts as failure. Only 257 sets
                // verified and leaves through onBackPressed, so the event gets posted.
                val code = extras!!.getInt("Result", 258)

                if (code == 257) {
                    LogUtils.t("验证成功")
                    verified = true
                    onBackPressed()
                }else{
                    LogUtils.K("验证失败")
                }
            }

        }


    }

    companion object

}
