/*
 * Runs a verification screen where the user picks phone or email, types a target, passes a captcha
 * page in a WebView, and then presses a button that asks PhoneVerificationPresenter to send a code
 * and opens ValidateActivity. The presenter answers through the RegisterView callbacks here, and
 * the page's script calls loginVerifySuccess or loginVerifyFail through the "android" bridge to
 * unlock or relock that button. The shared state is loginMode, presenter.countdown and login.tag.
 * The tag caches the last verify id and target so a repeat press reopens ValidateActivity instead
 * of sending again, and resetVerification clears it. When ValidateActivity reports success,
 * onBackPressed posts a RegisterEvent or SetAccountEvent, chosen by presenter.countdown.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.Choreographer
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.ConfigVO
import com.mirelor.been.CountryInfo
import com.mirelor.been.PreRequestToVerifyVO
import com.mirelor.been.RequestToVerifyVO
import com.mirelor.mvpframework.presenter.PhoneVerificationPresenter
import com.mirelor.utils.AppUtils
import com.mirelor.utils.KeyboardHeightWatcher
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.SimpleTextWatcher

import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import app.dialog.MessageDialogBuilder

import app.view.RegisterView
import app.exception.ServerException

import app.event.RegisterEvent
import app.event.SetAccountEvent

import app.dao.manager.UserSystemInfoHolder

import kotlinx.android.synthetic.main.register_ping_me.*

import org.greenrobot.eventbus.EventBus

@SuppressLint("SetTextI18n")
class RegisterActivityPingMe : BaseMvpActivity<PhoneVerificationPresenter>(), RegisterView {

    /**
     * Becomes true only in onActivityResult when the returned "Result" extra equals 0X101.
     * onBackPressed reads it to decide whether any event is posted.
     */
    private var verified = false


    // 0手机/1邮箱
    var loginMode = 0
        private set

    /**
     * Only parity matters: even selects phone and odd selects email. For example, 0 and 10 give
     * phone, while 1, 11 and 101 give email. Each branch also shows one input row and one tab and
     * hides the other pair.
     */
    private fun applyAccountType(accountType: Int) {
        if (accountType % 2 == 0) {
            loginMode = 0
            etPhone.hint = ResourceHelper.getString(2131689631)
            etPhone.inputType = InputType.TYPE_CLASS_NUMBER
            ll_phone.visibility = View.VISIBLE
            ll_email.visibility = View.GONE
            rl_phoneNumber.visibility = View.VISIBLE
            rl_email.visibility = View.GONE
        } else {
            loginMode = 1
            etEmail.hint = ResourceHelper.getString(2131689627)
            etEmail.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            ll_email.visibility = View.VISIBLE
            ll_phone.visibility = View.GONE
            rl_phoneNumber.visibility = View.GONE
            rl_email.visibility = View.VISIBLE
        }
    }

    /**
     * The local named email holds the trimmed phone number in phone mode. verifyType comes from
     * the login click: 1 for the SMS radio, 2 for voice and 3 for email.
     */
    private fun requestVerifyCode(verifyType: Int) {
        val email = if (loginMode == 0) {
            etPhone.text.toString().trim()
        } else {
            etEmail.text.toString().trim()
        }
        presenter?.sendVerificationCode(email, verifyType)
    }

    /**
     * Cancels presenter timers 1, 2 and 3, so no countdown keeps ticking after a reset or when
     * leaving the screen.
     */
    private fun preRequestVerifyTypes() {
        presenter?.cancelTimer(1)
        presenter?.cancelTimer(2)
        presenter?.cancelTimer(3)
    }

    /**
     * Sets both the enabled flag and the colours, so the button's look always matches whether it
     * can be pressed.
     */
    private fun disableLoginButton() {
        login.isEnabled = false
        login.setSolid(ResourceHelper.getColor(2131099810))
        login.setTextColor(ResourceHelper.getColor(2131099913))
    }

    /**
     * Called only from loginVerifySuccess and when a countdown reaches zero.
     */
    private fun enableLoginButton() {
        login.isEnabled = true
        login.setSolid(ResourceHelper.getColor(2131099674))
        login.setTextColor(ResourceHelper.getColor(2131099913))
    }

    /**
     * Builds the captcha URL from vo.aliCaptchaUrl. countryCode is "CN" only for the zh_cn and
     * zh_tw language codes and "US" otherwise, whatever country the user picked.
     */
    override fun showConfig(vo: ConfigVO) {
        LogUtils.w(vo)
        val languageCode = UserSystemInfoHolder.getUserSystemInfo().languagecode
        var countryCode = "US"
        if (languageCode == "zh_cn" || languageCode == "zh_tw") {
            countryCode = "CN"
        }
        // Phone mode needs the CountryInfo that showCountry stores in countryRegion.tag, plus a
        // non-empty number.
        if (loginMode == 0
            && countryRegion.tag != null
            && !TextUtils.isEmpty(etPhone.text.toString())
        ) {
            val countryInfo = countryRegion.tag as CountryInfo
            // The tel code and digits are joined with no separator; for example, telCode "44" and
            // typed "7700" give "447700". Unlike the email, this value is not passed through
            // Uri.encode.
            val phoneNumber = countryInfo.telCode + etPhone.text
            val url = vo.aliCaptchaUrl +
                    "?languageCode=" + languageCode +
                    "&clientTag=3" +
                    "&phone=" + phoneNumber +
                    "&countryCode=" + countryCode

            LogUtils.d(url)

            webView.loadUrl(url)
            ll_verification.visibility = View.VISIBLE
        }  else if(loginMode == 1 && !TextUtils.isEmpty(etEmail.text.toString())) {
            val email = etEmail.text.toString()
            val url = vo.aliCaptchaUrl +
                    "?languageCode=" + languageCode +
                    "&clientTag=3" +
                    "&email=" + Uri.encode(email) +
                    "&countryCode=" + countryCode

            LogUtils.d(url)

            webView.loadUrl(url)
            ll_verification.visibility = View.VISIBLE
        }else {
            // No page will load on this path, so onPageFinished will not run to hide the spinner,
            // and it is hidden here instead.
            hideLoading()
        }
    }

    /**
     * Asks the presenter for the current status each time the base class triggers a resume
     * refresh.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        presenter?.loadCurrentStatus()
    }

    /**
     * Shows the verification area and then replaces the captcha page with vo.url. The message
     * dialog appears only while the WebView itself is visible.
     */
    override fun showRequestError(
        vo: RequestToVerifyVO,
        detailMessage: String
    ) {
        ll_verification.visibility = View.VISIBLE
        if (webView.visibility == View.VISIBLE) {
            MessageDialogBuilder(this)
                .setMessage(detailMessage)
                .setOkButton(DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
                .create()
                .show()
        }
        LogUtils.d(webView.url)
        webView.loadUrl(vo.url)
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    /**
     * type is ignored. A positive value shows text such as "(42s)". At zero or below,
     * resetVerification hides the timer and drops the cached send, and the button is re-enabled so
     * a new code can be requested.
     */
    override fun showCountdown(type: Int, timeLeft: Long) {
        if (timeLeft > 0) {
            timer.text = "($timeLeft" + "s)"
        } else {
            resetVerification()
            enableLoginButton()
        }
    }

    /**
     * After the dialog is shown, the captcha page is reloaded so the user can pass it again.
     */
    override fun showServerError(it: ServerException) {
        AlertDialogBuilder(this)
            .setMessageRes(2131558633)
            .setMessage(it.message)
            .setOkButton(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            .create()
            .show()
        webView.reload()
    }

    /**
     * Stores accountType in presenter.countdown, which the rest of the screen reads. Below 10
     * means the RegisterEvent path and passes true to ValidateActivity's fifth argument; exactly
     * 1000 sets its last argument. The phone field is always cleared.
     */
    override fun showStatus(accountType: Int) {
        presenter?.countdown = accountType
        etPhone.setText("")
        // applyAccountType hides one tab, but this branch then shows both tabs, so the user can
        // switch modes only here.
        if (accountType < 10) {
            title_text.text = ResourceHelper.getString(2131689924)
            loginText.text = ResourceHelper.getString(2131690288)
            indicator.visibility = View.VISIBLE
            applyAccountType(accountType = accountType)
            rl_phoneNumber.visibility = View.VISIBLE
            rl_email.visibility = View.VISIBLE
        } else if (accountType in 10..999) {
            title_text.text = ResourceHelper.getString(2131689977)
            loginText.text = ResourceHelper.getString(2131690288)
            indicator.visibility = View.GONE
            applyAccountType(accountType)
            if(accountType == 101) {
                indicator.visibility = View.GONE
                title_text.text = ResourceHelper.getString(2131690688)
            }
        } else {
            title_text.text = ResourceHelper.getString(2131690235)
            loginText.text = ResourceHelper.getString(2131690288)
            indicator.visibility = View.GONE
        }

        if(!TextUtils.isEmpty(etPhone.text.toString())) {
            presenter?.loadConfig()
        }
    }

    /**
     * requiresBundle returns true, and the bundle's "-FROM-" string becomes the title bar text.
     */
    override fun onPostInit() {
        getTitleBar()?.text = getBundleArgs().getString("-FROM-")
    }

    /**
     * The page script calls this on a non-UI thread, so view work is posted with runOnUiThread.
     * The button is relocked and the captcha reloaded after 3000 ms.
     */
    @JavascriptInterface
    fun loginVerifyFail(verifyFail: String) {
        LogUtils.w("loginVerifyFail $verifyFail")
        runOnUiThread {
            disableLoginButton()
            webView.postDelayed({ webView.reload() }, 3000L)
        }
    }

    /**
     * Besides a finished countdown, this is the only path that enables the button.
     */
    @JavascriptInterface
    fun loginVerifySuccess(verifySuccess: String) {
        LogUtils.w("loginVerifySuccess $verifySuccess")
        runOnUiThread { enableLoginButton() }
    }

    /**
     * Shows text such as "Name (+44)" and keeps the CountryInfo in the view's tag for showConfig.
     * A country change drops any cached send, passes the tel code to presenter.preRequestToVerify,
     * relocks the button and reloads the captcha if a number is already typed.
     */
    override fun showCountry(result: CountryInfo) {
        countryRegion.text = result.name + " (+" + result.telCode + ")"
        countryRegion.tag = result
        resetVerification()
        presenter?.preRequestToVerify(result.telCode)
        disableLoginButton()
        if(!TextUtils.isEmpty(etPhone.text.toString())) {
            presenter?.loadConfig()
        }
    }

    /**
     * An unsupported channel is unchecked and hidden, and then SMS is preferred over voice. If
     * neither is supported, no radio is checked, and a login click in phone mode sends nothing.
     */
    override fun showPreVerify(result: PreRequestToVerifyVO) {
        if (!result.sms) {
            rb_sms.isChecked = false
            rb_sms.visibility = View.GONE
            tv_sms.visibility = View.GONE
        } else {
            rb_sms.visibility = View.VISIBLE
            tv_sms.visibility = View.VISIBLE
        }

        if (!result.voiceCall) {
            rb_voice_mail.isChecked = false
            rb_voice_mail.visibility = View.GONE
            tv_voice_mail.visibility = View.GONE
        } else {
            rb_voice_mail.visibility = View.VISIBLE
            tv_voice_mail.visibility = View.VISIBLE
        }

        if (result.sms) {
            rb_sms.isChecked = true
        } else if (result.voiceCall) {
            rb_voice_mail.isChecked = true
        }
    }

    /**
     * Only request code 0xFE with result code 0X100 is handled. A missing "Result" falls back to
     * 0X102, which counts as failure. On success, onBackPressed closes the screen and posts the
     * event.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0xFE && resultCode == 0X100) {
            LogUtils.d("验证信息返回，检查是否已验证成功")
            if (data != null
                && data.extras != null
                && data.extras?.getInt("Result", 0X102) == 0X101
            ) {
                LogUtils.d("验证成功")
                verified = true
                onBackPressed()
            } else {
                LogUtils.e("验证失败")
            }
        }
    }

    /**
     * Timers are always cancelled and result code 0X103 is set whether or not verification
     * succeeded. An event is posted only when verified is true: RegisterEvent when countdown is
     * below 10, SetAccountEvent otherwise.
     */
    override fun onBackPressed() {
        preRequestVerifyTypes()
        LogUtils.d(presenter?.countdown, verified)
        if (verified) {
            if (presenter?.countdown!! < 10) {
                EventBus.getDefault().post(RegisterEvent(verified))
            } else {
                EventBus.getDefault().post(SetAccountEvent(verified))
            }
        }
        setResult(0X103)
        super.onBackPressed()
    }

    /**
     * Country info is reloaded only in phone mode, because email mode has no country.
     */
    override fun onResume() {
        super.onResume()
        if (loginMode == 0) {
            presenter?.loadCountryInfo()
        }
    }

    override fun showEmailVerificationSent(result: RequestToVerifyVO, email: String) {
        timer.visibility = View.VISIBLE
        presenter?.startCountdown(3)
        ValidateActivity.start(
            this@RegisterActivityPingMe,
            result.verifyid,
            email,
            "",
            presenter?.countdown!! < 10,
            false
        )
        login.tag = result.verifyid + "&" + email + "&"
    }

    /**
     * The third tag part and the fourth ValidateActivity argument are the typed number, even
     * though the local is named countryCode. The cached shortcut in the login click fires only
     * when phone equals presenter.countryTelCode plus the trimmed typed number.
     */
    override fun showVerificationSent(
        result: RequestToVerifyVO,
        phone: String,
        countdownTime: Int
    ) {
        timer.visibility = View.VISIBLE
        presenter?.startCountdown(countdownTime)
        val countryCode = etPhone.text.toString()
        ValidateActivity.start(
            this@RegisterActivityPingMe,
            result.verifyid,
            phone,
            countryCode,
            presenter?.countdown!! < 10,
            presenter?.countdown == 1000
        )
        login.tag = result.verifyid + "&" + phone + "&" + countryCode
    }

    override fun getLayoutId(): Int {
        return 2131492925
    }

    /**
     * Passes the bundle flag "-UPDATE_PHONE-" (false when absent) and attaches this activity as
     * the presenter's view before it is used.
     */
    override fun createPresenter(): PhoneVerificationPresenter {
        return PhoneVerificationPresenter(
            this,
            getBundleArgs().getBoolean("-UPDATE_PHONE-", false)
        ).apply { attachView(this@RegisterActivityPingMe) }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun bindClickListeners() {
        super.bindClickListeners()
        getTitleBar()?.setOnClickListener { finish() }
        // Any edit relocks the button. The cached send is dropped only when the active mode's
        // field changes, so the shortcut cannot reopen ValidateActivity for an old target.
        etPhone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                disableLoginButton()
                //登录的验证必须跟着手机号的变更而变化
                if (loginMode == 0 && login.tag != null && login.tag is String) {
                    resetVerification()
                }
            }
        })

        etEmail.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                disableLoginButton()
                //登录的验证必须跟着邮箱的变更而变化
                if(loginMode == 1&& login.tag != null && login.tag is String){
                    resetVerification()
                }
            }

        })

        // The UI reset runs only when coming from the email tab, which is detected by the phone
        // underline being hidden. showStatus always runs afterwards and overwrites
        // presenter.countdown with 0 or 10, so, for example, a status of 1000 becomes 10 after
        // this click.
        rl_phoneNumber.setOnClickListener {
            loginMode = 0
            if(phoneUnderline.visibility == View.GONE) {
                //1.显示下划线
                phoneUnderline.visibility = View.VISIBLE
                emailUnderline.visibility = View.GONE
                //2.显示phone输入框并且隐藏email输入框
                ll_email.visibility = View.GONE
                ll_phone.visibility = View.VISIBLE
                //3.清除email输入框的输入
                etEmail.setText("")
                //4.登录按钮灰掉
                disableLoginButton()
                //5.验证码输入框隐藏
                ll_verification.visibility = View.GONE
                //6.手机号和邮箱的验证状态需要还原
                resetVerification()
            }

            if (presenter?.countdown!! < 10) {
                showStatus(accountType = 0)
            } else {
                showStatus(accountType = 10)
            }
        }

        // Mirrors the phone tab. It passes 1 or 11, which are odd, so applyAccountType selects
        // email, and the 1000 status is lost in the same way.
        rl_email.setOnClickListener {
            loginMode = 1
            if(emailUnderline.visibility == View.GONE) {
                //1.显示下划线
                emailUnderline.visibility = View.VISIBLE
                phoneUnderline.visibility = View.GONE
                //2.显示email输入框并且隐藏phone输入框
                ll_phone.visibility = View.GONE
                ll_email.visibility = View.VISIBLE
                //3.清除Phone输入框的输入
                etPhone.setText("")
                //4.登录按钮灰掉
                disableLoginButton()
                //5.验证码输入框隐藏
                ll_verification.visibility = View.GONE
                //6.手机号和邮箱的验证状态需要还原
                resetVerification()

            }

            if (presenter?.countdown!! < 10) {
                showStatus(accountType = 1)
            } else {
                showStatus(accountType = 11)
            }
        }
        // The result comes back through showCountry, which resets verification and refreshes the
        // captcha.
        countryRegion.setOnClickListener {
            SelectCountryActivity.start(this@RegisterActivityPingMe, ResourceHelper.getString(2131690506))
        }

        // Switching between SMS and voice reloads any loaded captcha and drops the cached send, so
        // the user must pass the captcha again for the new channel.
        rg_mode.setOnCheckedChangeListener { _, _ ->
            if (!TextUtils.isEmpty(webView.url)) {
                webView.reload()
            }
            resetVerification()
            disableLoginButton()
        }


        // The button starts locked until the captcha script reports success.
        disableLoginButton()

        // In phone mode, a cached tag with three parts whose second part matches the current
        // telCode-plus-number reopens ValidateActivity without sending again. Otherwise the
        // checked radio picks verify type 1 or 2.
        login.setOnClickListener {
            if (loginMode == 0) {
                if (TextUtils.isEmpty(etPhone.text.toString().trim())) {
                    AppUtils.showToast(2131690347)
                    return@setOnClickListener
                }
                if (it.tag != null
                    && it.tag is String
                ) {
                    val tag = it.tag as String
                    val str: List<String> = tag.split("&")
                    // Example: with tag "v1&4477&77", countryTelCode "44" and typed "77", the
                    // second part "4477" equals "44" plus "77", so the cached id "v1" is reused.
                    if (str.size > 2
                        && str[1] == presenter?.countryTelCode + etPhone.text.toString().trim()
                    ) {
                        ValidateActivity.start(
                            this@RegisterActivityPingMe,
                            str[0],
                            str[1],
                            str[2],
                            presenter?.countdown!! < 10,
                            presenter?.countdown == 1000
                        )
                        return@setOnClickListener
                    }
                    if (rg_mode.checkedRadioButtonId == R.id.rb_sms) {
                        LogUtils.d("rb_sms")
                        requestVerifyCode(1)
                    } else if (rg_mode.checkedRadioButtonId == R.id.rb_voice_mail) {
                        LogUtils.d("rb_voice_mail")
                        requestVerifyCode(2)
                    }
                } else if (rg_mode.checkedRadioButtonId == R.id.rb_sms) {
                    requestVerifyCode(1)
                } else if (rg_mode.checkedRadioButtonId == R.id.rb_voice_mail) {
                    requestVerifyCode(2)
                }
            } else if (loginMode == 1) {
                // An address that fails RegexUtils.isEmail shows a toast and stops here.
                val email_address = etEmail.text.toString().trim()
                if(!RegexUtils.isEmail(email_address)) {
                    AppUtils.showToast(2131690329)
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(email_address)) {
                    AppUtils.showToast(2131690346)
                    return@setOnClickListener
                }
                if (it.tag != null
                    && it.tag is String
                ) {
                    val tag = it.tag as String
                    val str: List<String> = tag.split("&")
                    // The email cache matches only when the second part equals the trimmed address
                    // exactly. Otherwise a new type 3 code is requested.
                    if (str.size > 2
                        && str[1] == email_address
                    ) {
                        ValidateActivity.start(
                            this@RegisterActivityPingMe,
                            str[0],
                            str[1],
                            "",
                            presenter?.countdown!! < 10,
                            false)
                            return@setOnClickListener
                    }
                    requestVerifyCode(3)
                } else {
                    requestVerifyCode(3)
                }
            }

        }

        // Attaches the keyboard watcher to the content view 200 ms after the next frame. When the
        // keyboard shows and a field has text, plus a valid address if email is filled, loadConfig
        // is called, whose answer in showConfig loads the captcha page.
        Choreographer.getInstance().postFrameCallbackDelayed({
            KeyboardHeightWatcher.attachWithListener(
                findViewById(
                    android.R.id.content
                ),
                object : KeyboardHeightWatcher.OnKeyboardListener {
                    override fun onKeyboardShown() {
                        LogUtils.d("softHide")
                        if (TextUtils.isEmpty(etPhone.text.toString().trim()) &&
                            TextUtils.isEmpty(
                                etEmail.text.toString().trim()
                            )
                        ) {
                            return
                        }

                        if(!TextUtils.isEmpty(etEmail.text.toString().trim())) {
                            if(!RegexUtils.isEmail(etEmail.text.toString().trim()))
                            {
                                AppUtils.showToast(2131690329)
                                return
                            }
                        }

                        presenter?.loadConfig()
                    }

                    override fun onKeyboardHidden() {
                        LogUtils.d("softShow")
                    }
                })
        }, 200L)
        // The bridge name "android" exposes the two @JavascriptInterface methods to the page, and
        // they only work because JavaScript is enabled below. LOAD_NO_CACHE makes each load fetch
        // the page again.
        webView.addJavascriptInterface(this, "android")
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        webView.settings.javaScriptEnabled = true
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.settings.domStorageEnabled = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.webViewClient = object : WebViewClient() {
            // Hides the spinner for every page load, including reloads started by the fail
            // callback, errors or radio changes.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideLoading()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (!ActivityUtils.isActivityAlive(this@RegisterActivityPingMe)) {
                    showLoading()
                }
            }
        }
        webView.clearHistory() // 清除历史记录。
    }

    /**
     * Starts on the phone tab, matching loginMode's initial value of 0.
     */
    override fun initViews() {
        super.initViews()

        phoneUnderline.visibility = View.VISIBLE
        emailUnderline.visibility = View.GONE

        ll_phone.visibility = View.VISIBLE
        ll_email.visibility = View.GONE

        title_text.visibility = View.VISIBLE
    }

    /**
     * Hides the timer, cancels the presenter timers and clears login.tag, so the next login press
     * sends a new code instead of reopening ValidateActivity.
     */
    fun resetVerification() {
        timer.visibility = View.GONE
        preRequestVerifyTypes()
        login.tag = null
    }

    companion object
}
