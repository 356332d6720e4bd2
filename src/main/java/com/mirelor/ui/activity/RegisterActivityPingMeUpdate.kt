/*
 * Runs a sign-up screen where the user enters either a phone number with a chosen country code or
 * an email address, solves a slider check shown in a WebView, and then asks
 * PhoneVerificationPresenter to send a verification code. Two values steer the screen: `type` (0
 * for phone, 1 for email) and the presenter's `countdown`, which showStatus copies from the
 * bundle. Together they decide which inputs show, which code type is requested (1 for SMS, 2 for
 * voice, 3 for email) and how ValidateActivity is launched. Presenter callbacks fill in country,
 * channel options, slider URL and countdown. After a send, the login button's tag remembers the
 * target, so a repeat tap reopens ValidateActivity instead of sending again.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.Choreographer
import android.view.View
import android.webkit.JavascriptInterface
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
import com.mirelor.utils.AppUtils
import com.mirelor.utils.KeyboardHeightWatcher
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.MyTextView
import com.mirelor.widget.SimpleTextWatcher
import app.dialog.MessageDialogBuilder
import app.event.RegisterEvent
import app.event.SetAccountEvent
import app.dao.manager.UserSystemInfoHolder
import org.greenrobot.eventbus.EventBus
import app.view.RegisterView
import app.exception.ServerException

/**
 * 注册页面
 */
class RegisterActivityPingMeUpdate : BaseMvpActivity<PhoneVerificationPresenter>(), RegisterView {

    // 添加标志位，记录是否完成验证
    private var isVerificationCompleted = false

    // 定义常量类型，0: 手机模式，1: 邮箱模式
    private var type: Int = 0 // 默认为手机模式

    /**
     * 显示邮箱输入模式
     */
    private fun showEmailMode() {
        // Set `type` first, because requestVerifyCode, showConfig, the text watchers and the login
        // click all read it to choose the email path.
        type = 1

        // Hint and input type are set again on every call, so switching modes also gives the email
        // keyboard.
        findViewById<EditText>(R.id.etEmail).hint = ResourceHelper.getString2(R.string.enter_email)
        findViewById<EditText>(R.id.etEmail).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        findViewById<LinearLayout>(R.id.ll_email).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_phone).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_phoneNumber).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_email).visibility = View.VISIBLE

    }

    /**
     * 显示电话输入模式
     */
    private fun showPhoneMode() {
        type = 0

        findViewById<EditText>(R.id.etPhone).hint = ResourceHelper.getString2(R.string.enter_phone_number3)
        findViewById<EditText>(R.id.etPhone).inputType = InputType.TYPE_CLASS_NUMBER

        findViewById<LinearLayout>(R.id.ll_phone).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_email).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_phoneNumber).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_email).visibility = View.GONE
    }

    /**
     * 请求验证码
     * @param iVerifyType 验证类型
     */
    private fun requestVerifyCode(iVerifyType: Int) {
        // Only the trimmed text of the active field is sent; for phone mode the country code is
        // not added here. Callers check the input before calling.
        val str = if (type == 0) findViewById<EditText>(R.id.etPhone).text.toString().trim() else findViewById<EditText>(R.id.etEmail).text.toString().trim()
        presenter?.sendVerificationCode(str, iVerifyType)
    }

    /**
     * 准备验证 - 取消全部三个验证计时器
     */
    private fun _ready() {
        // Cancels every timer id this screen passes to startCountdown: 3 for email and the
        // verificationType of a phone send, which is 1 or 2 from the radio choice.
        presenter?.cancelTimer(1)
        presenter?.cancelTimer(2)
        presenter?.cancelTimer(3)
    }

    /**
     * 禁用登录按钮
     */
    private fun disableLoginButton() {
        // The grey fill and grey text give the disabled look. Every edit, tab switch, channel
        // change and new country comes back here, so the slider must succeed again.
        findViewById<SuperTextView>(R.id.login).isEnabled = false
        findViewById<SuperTextView>(R.id.login).setSolid(ResourceHelper.getColor2(R.color.clF2F2F2))
        findViewById<SuperTextView>(R.id.login).setTextColor(ResourceHelper.getColor2(R.color.cl999999))
    }

    /**
     * 启用登录按钮
     */
    private fun enableLoginButton() {
        findViewById<SuperTextView>(R.id.login).isEnabled = true
        // Called from the JavaScript success callback and when the countdown reaches zero.
        findViewById<SuperTextView>(R.id.login).setSolid(ResourceHelper.getColor2(R.color.cl12DFE2))
        findViewById<SuperTextView>(R.id.login).setTextColor(ResourceHelper.getColor2(R.color.cl999999))
    }

    /**
     * 重置验证状态 - 隐藏倒计时并取消所有验证计时器
     */

    fun _reset() {
        // Clearing the tag makes the next tap send a new code instead of reopening
        // ValidateActivity with the old verify id.
        findViewById<TextView>(R.id.timer).visibility = View.GONE
        _ready()
        // 清除标记，允许重新发送验证码
        findViewById<SuperTextView>(R.id.login).tag = null
    }

    /**
     * 获取当前模式
     * @return 0: 手机模式, 1: 邮箱模式
     */
    fun getMode(): Int = type

    override fun showConfig(config: ConfigVO) {
        LogUtils.w(config)
        
        // 获取语言代码
        val languageCode = UserSystemInfoHolder.getUserSystemInfo().LANGUAGECODE
        val province = if (languageCode == "zh_cn" || languageCode == "zh_tw") "CN" else "US"
        if (type == 0 && findViewById<MyTextView>(R.id.countryRegion).tag != null && !TextUtils.isEmpty(findViewById<EditText>(R.id.etPhone).text.toString())
        ) {
            // 手机模式
            // 获取区号
            val selectCountryCode = findViewById<MyTextView>(R.id.countryRegion).tag as CountryInfo
            val teleCoder = selectCountryCode.telCode
            // 拼接完整手机号
            val phoneNumber = teleCoder + findViewById<EditText>(R.id.etPhone).text

            // 更新 WebView 滑动验证
            val slideVerifyUrl =
                "${config.aliCaptchaUrl}?languageCode=$languageCode&clientTag=3&phone=${phoneNumber}&countryCode=$province"
            LogUtils.d(slideVerifyUrl)
            findViewById<WebView>(R.id.webView).loadUrl(slideVerifyUrl)
            findViewById<LinearLayout>(R.id.ll_verification).visibility = View.VISIBLE
            return
        } else if (type == 1 && !TextUtils.isEmpty(findViewById<EditText>(R.id.etEmail).text.toString())) {
            // 更新 WebView 滑动验证
            val toString = findViewById<EditText>(R.id.etEmail).text.toString()
            val slideVerifyUrl =
                "${config.aliCaptchaUrl}?languageCode=$languageCode&clientTag=3&email=${Uri.encode(toString)}&countryCode=$province"
            LogUtils.d(slideVerifyUrl)
            findViewById<WebView>(R.id.webView).loadUrl(slideVerifyUrl)
            findViewById<LinearLayout>(R.id.ll_verification).visibility = View.VISIBLE
            return
        }

        // Reached only when neither branch loaded a URL. For example, phone mode with no country
        // chosen yet, or an empty field.
        showLoading3()
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // Runs again on each resume refresh. showStatus clears etPhone, which fires its watcher
        // and disables the login button.
        showStatus(getBundleArgs().getInt("-CURRENT_STATUS-"))
    }

    /**
     * The verification area is shown first, so the WebView's visibility check below sees that area
     * open. The page from verifyDetail.url is loaded whether or not the dialog appears.
     */
    override fun showRequestError(verifyDetail: RequestToVerifyVO, futureDesDetail: String) {
        findViewById<LinearLayout>(R.id.ll_verification).visibility = View.VISIBLE

        if (findViewById<WebView>(R.id.webView).visibility == View.VISIBLE) {
            MessageDialogBuilder(this)
                .setMessage(futureDesDetail)
                .setOkButton { dialog, _ ->
                    dialog.dismiss()
                }.create().show()
        }
        LogUtils.d(findViewById<WebView>(R.id.webView).url)
        findViewById<WebView>(R.id.webView)
            .loadUrl(verifyDetail.url)
    }

    override fun requiresBundle(): Boolean = true

    /**
     * `minutes` is shown with an "s" suffix, for example 45 shows "(45s)". At zero or below, the
     * timer is hidden, all timers are cancelled, the tag is cleared and the button is enabled
     * again.
     */
    override fun showCountdown(tag: Int, minutes: Long) {
        if (minutes > 0) {
            findViewById<TextView>(R.id.timer).text = "(${minutes}s)"
        } else {
            _reset()
            enableLoginButton()
        }
    }

    /**
     * After the dialog, the slider page reloads, so the user must solve it again before the button
     * is enabled.
     */
    override fun showServerError(e: ServerException) {
        MessageDialogBuilder(this).setMessage(e.message)
            .setOkButton { dialog, _ ->
                dialog.dismiss()
            }.create().show()

        findViewById<WebView>(R.id.webView).reload()
    }

    /**
     * The stored value later sets ValidateActivity's flags. Below 10, true is passed. 1000 sets
     * isBind in the phone flow. 1001 routes email to startWithType with 4. Only 100, 101, 1000 and
     * 1001 change title and mode; any other value is stored and the phone field is still cleared.
     */
    override fun showStatus(countDown: Int) {
        presenter?.countdown = countDown
        findViewById<EditText>(R.id.etPhone).setText("")
        findViewById<SuperTextView>(R.id.title_text).visibility = View.VISIBLE
        when (countDown) {

            100 -> {
                findViewById<SuperTextView>(R.id.title_text).text = ResourceHelper.getString2(R.string.phone)
                findViewById<TextView>(R.id.loginText).text = ResourceHelper.getString2(R.string.loginByOther)

                showPhoneMode()
                findViewById<SuperTextView>(R.id.login)
            }

            101 -> {
                findViewById<SuperTextView>(R.id.title_text).text = ResourceHelper.getString2(R.string.email_2)
                findViewById<TextView>(R.id.loginText).text = ResourceHelper.getString2(R.string.loginByOther)

                showEmailMode()
            }

            1000 -> {
                findViewById<SuperTextView>(R.id.title_text).text = ResourceHelper.getString2(R.string.welcome_login_cht)
                findViewById<TextView>(R.id.loginText).text = ResourceHelper.getString2(R.string.loginByOther)

                showPhoneMode()
            }

            1001 -> {
                findViewById<SuperTextView>(R.id.title_text).text = ResourceHelper.getString2(R.string.welcome_email_cht)
                findViewById<TextView>(R.id.loginText).text = ResourceHelper.getString2(R.string.loginByOther)

                showEmailMode()
            }
        }
    }

    override fun onPostInit() {
        // Title text comes from the "-FROM-" bundle string; requiresBundle returns true so the
        // args are present.
        getTitleBar()?.text = getBundleArgs().getString("-FROM-")
    }

    // 隐藏指示器
    override fun initViews() {
        super.initViews()
        findViewById<LinearLayout>(R.id.indicator).visibility = View.GONE
    }

    override fun getLayoutId(): Int = R.layout.activity_register_ping_me_updata

    override fun createPresenter(): PhoneVerificationPresenter {
        // The "-UPDATE_PHONE-" flag defaults to false. The view is attached before the presenter
        // is returned, so its callbacks can reach this activity.
        return PhoneVerificationPresenter(this, getBundleArgs().getBoolean("-UPDATE_PHONE-", false)).apply {
            attachView(this@RegisterActivityPingMeUpdate)
        }
    }

    /**
     * 处理JS验证成功回调
     */
    @JavascriptInterface
    fun loginVerifySuccess(success: String) {
        // Page script calls this through the "android" name added in bindClickListeners. Such
        // calls arrive off the main thread, so the view change is posted with runOnUiThread.
        LogUtils.w("loginVerifySuccess $success")
        runOnUiThread {
            enableLoginButton()
        }
    }

    /**
     * 处理JS验证失败回调
     */
    @JavascriptInterface
    fun loginVerifyFail(fail: String) {
        LogUtils.w("loginVerifyFail $fail")
        runOnUiThread {

            // Same steps as disableLoginButton. The reload is delayed 3000 ms, then a fresh slider
            // appears.
            findViewById<SuperTextView>(R.id.login).isEnabled = false
            findViewById<SuperTextView>(R.id.login).setSolid(ResourceHelper.getColor2(R.color.clF2F2F2))
            findViewById<SuperTextView>(R.id.login).setTextColor(ResourceHelper.getColor2(R.color.cl999999))

            // 重新加载滑动验证 WebView
            findViewById<WebView>(R.id.webView).postDelayed({
                findViewById<WebView>(R.id.webView).reload()
            }, 3000)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun bindClickListeners() {
        super.bindClickListeners()
        // 点击标题栏关闭页面
        getTitleBar()?.setOnClickListener {
            // finish() does not go through onBackPressed, so leaving this way posts no EventBus
            // event and sets no 259 result.
            finish()
        }

        // 绑定 etPhone 的文本变化监听器
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // Any edit disables the button until the slider succeeds again. The reset runs
                // only once a code was sent in this mode, which is when the tag holds a String.
                disableLoginButton()
                // 手机号变化时清除之前的验证码发送标记和倒计时
                if (type == 0 && findViewById<SuperTextView>(R.id.login).tag != null && findViewById<SuperTextView>(R.id.login).tag is String) {
                    _reset()
                }
            }
        })

        // 绑定 etEmail 的文本变化监听器
        findViewById<EditText>(R.id.etEmail).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // Same rule as the phone watcher, but checked against email mode (`type` 1).
                disableLoginButton()
                // 邮箱变化时清除之前的验证码发送标记和倒计时
                if (type == 1 && findViewById<SuperTextView>(R.id.login).tag != null && findViewById<SuperTextView>(R.id.login).tag is String) {
                    _reset()
                }
            }
        })
        findViewById<RelativeLayout>(R.id.rl_phoneNumber).setOnClickListener {
            type = 0
            // The block runs only when switching from the other tab, so a tap on the tab already
            // shown keeps the typed text and the sent-code tag.
            if (findViewById<View>(R.id.phoneUnderline).visibility == View.GONE) {
                findViewById<View>(R.id.phoneUnderline).visibility = View.VISIBLE
                findViewById<View>(R.id.emailUnderline).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_email).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_phone).visibility = View.VISIBLE
                findViewById<EditText>(R.id.etEmail).setText("")
                findViewById<LinearLayout>(R.id.ll_verification).visibility = View.GONE
                _reset()
            }
            if ((presenter?.countdown!! < 10)) {
                showStatus(0)
            } else {
                showStatus(101)
            }
        }
        findViewById<RelativeLayout>(R.id.rl_email).setOnClickListener {
            type = 1
            // Switching to email clears the phone field, which also fires the phone watcher.
            if (findViewById<View>(R.id.emailUnderline).visibility == View.GONE) {
                findViewById<View>(R.id.emailUnderline).visibility = View.VISIBLE
                findViewById<View>(R.id.phoneUnderline).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_phone).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_email).visibility = View.VISIBLE
                findViewById<EditText>(R.id.etPhone).setText("")
                disableLoginButton()
                findViewById<LinearLayout>(R.id.ll_verification).visibility = View.GONE
                _reset()
            }
            if ((presenter?.countdown!! < 10)) {
                showStatus(1)
            } else {
                showStatus(100)
            }
        }

        findViewById<MyTextView>(R.id.countryRegion).setOnClickListener {
            // Opens the country picker with a localized title.
            SelectCountryActivity.start(this, ResourceHelper.getString2(R.string.select_country_2))
        }

        // 验证方式选择监听
        findViewById<RadioGroup>(R.id.rg_mode).setOnCheckedChangeListener { _, _ ->
            // 验证方式变化时重新加载滑动验证并清除之前的验证码发送标记和倒计时
            if (!TextUtils.isEmpty(findViewById<WebView>(R.id.webView).url)) {
                findViewById<WebView>(R.id.webView).reload()
            }

            _reset()
            disableLoginButton()
        }

        // The button starts disabled and is enabled only by loginVerifySuccess or by the countdown
        // ending.
        disableLoginButton()

        // 登录按钮点击，校验手机号和验证码后进入对应页面
        findViewById<SuperTextView>(R.id.login).setOnClickListener { button ->

            if (type == 0) {
                // Phone path: an empty number stops here with a toast before any tag check or
                // send.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.etPhone).text.toString().trim())) {
                    AppUtils.showToast(R.string.fill_phone_number)
                    return@setOnClickListener
                }
                // The tag is "verifyid&phoneAndCode&phoneText" from showVerificationSent. For
                // example, "v1&861380000&1380000" splits into 3 parts. If info[1] equals
                // countryTelCode plus the current number, ValidateActivity reopens with the old
                // id. Otherwise a new code is requested.
                if (button.tag is String) {
                    /**
                     * 判断是否已经发送了验证码
                     *  button.tag
                     */
                    val info = (button.tag as String).split("&")
                    // 检查是否已经以相同手机号发送过验证码
                    if (info.size > 2 && info[1] == presenter?.countryTelCode + findViewById<EditText>(R.id.etPhone).text.toString().trim()) {
                        // 如果已经发送过验证码，则直接跳转到验证码页面
                        ValidateActivity.start(this, info[0], info[1], info[2], presenter?.countdown!! < 10, presenter?.countdown == 1000)
                    } else {
                        // If neither radio is checked, because showPreVerify hid both, the tap
                        // sends nothing.
                        if (findViewById<RadioGroup>(R.id.rg_mode).checkedRadioButtonId == R.id.rb_sms) {
                            LogUtils.d("rb_sms")
                            requestVerifyCode(1)
                        } else if (findViewById<RadioGroup>(R.id.rg_mode).checkedRadioButtonId == R.id.rb_voice_mail) {
                            LogUtils.d("rb_voice_mail")
                            requestVerifyCode(2)
                        }
                    }
                } else if (findViewById<RadioGroup>(R.id.rg_mode).checkedRadioButtonId == R.id.rb_sms) {
                    requestVerifyCode(1)
                } else if (findViewById<RadioGroup>(R.id.rg_mode).checkedRadioButtonId == R.id.rb_voice_mail) {
                    requestVerifyCode(2)
                }

            } else {
                // Email path: the regex check rejects empty text as well, with the
                // "incorrectly_email" toast.
                val email = findViewById<EditText>(R.id.etEmail).text.toString().trim()
                if (!RegexUtils.isEmail(email)) {
                    AppUtils.showToast(R.string.incorrectly_email)
                    return@setOnClickListener
                }

                if (TextUtils.isEmpty(email)) {
                    AppUtils.showToast(R.string.fill_email)
                    return@setOnClickListener
                }

                if (button.tag is String) {
                    /**
                     * 判断是否已经发送了验证码
                     *  button.tag
                     */
                    val info = (button.tag as String).split("&")
                    // 检查是否已经以相同邮箱发送过验证码
                    if (info.size > 2 && info[1] == email) {
                        // 如果已经发送过验证码，则直接跳转到验证码页面
                        if (presenter?.countdown == 1001) {
                            ValidateActivity.startWithType(this, info[0], info[1], "", presenter?.countdown!! < 10, false, 4)
                        } else {
                            ValidateActivity.start(this, info[0], info[1], "", presenter?.countdown!! < 10, false)
                        }
                    } else {
                        requestVerifyCode(3)
                    }
                } else {
                    requestVerifyCode(3)
                }
            }
        }

        // The callback runs on a frame at least 200 ms later. It then attaches the keyboard
        // watcher to the content view.
        Choreographer.getInstance().postFrameCallbackDelayed({

            val view = findViewById<View>(android.R.id.content)
            KeyboardHeightWatcher.attachWithListener(view, object : KeyboardHeightWatcher.OnKeyboardListener {
                override fun onKeyboardShown() {
                    LogUtils.d("softHide")
                    // Each time the keyboard opens with some text entered, the config is loaded,
                    // and showConfig then builds the slider URL. An email that is present but
                    // malformed only shows a toast.
                    if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etPhone).text.toString().trim())
                        || !TextUtils.isEmpty(findViewById<EditText>(R.id.etEmail).text.toString().trim())
                    ) {
                        if (TextUtils.isEmpty(findViewById<EditText>(R.id.etEmail).text.toString().trim())
                            || RegexUtils.isEmail(findViewById<EditText>(R.id.etEmail).text.toString().trim())
                        ) {
                            presenter?.loadConfig() // 获取配置信息
                        } else {
                            AppUtils.showToast(R.string.incorrectly_email)
                        }
                    }
                }

                override fun onKeyboardHidden() {
                    LogUtils.d("softShow")
                }
            })
        }, 200)

        // 添加JavaScript接口，用于接收验证成功的回调
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")

        // 配置WebView设置
        NewMsgDialogs.setupWebView(findViewById<WebView>(R.id.webView), this)
    }

    override fun showCountry(countryInfo: CountryInfo) {
        // Label reads "Name (+code)". The CountryInfo goes into the tag, which showConfig needs
        // before it builds a phone slider URL.
        findViewById<MyTextView>(R.id.countryRegion).text = "${countryInfo.name} (+${countryInfo.telCode})"

        findViewById<MyTextView>(R.id.countryRegion).tag = countryInfo

        _reset()

        // Asks which channels the country supports; the answer comes back through showPreVerify.
        presenter?.preRequestToVerify(countryInfo.telCode)

        disableLoginButton()

        // With a number already typed, a new slider URL is built at once for the new country code.
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.etPhone).text.toString())) {
            presenter?.loadConfig()
        }
    }

    override fun showPreVerify(verifyOptions: PreRequestToVerifyVO) {
        // A channel the server marks unavailable is unchecked and hidden, together with its label.
        if (!verifyOptions.sms) {
            findViewById<RadioButton>(R.id.rb_sms).isChecked = false
            findViewById<RadioButton>(R.id.rb_sms).visibility = View.GONE
            findViewById<TextView>(R.id.tv_sms).visibility = View.GONE
        } else {
            findViewById<RadioButton>(R.id.rb_sms).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_sms).visibility = View.VISIBLE
        }
        if (!verifyOptions.voiceCall) {
            findViewById<RadioButton>(R.id.rb_voice_mail).isChecked = false
            findViewById<RadioButton>(R.id.rb_voice_mail).visibility = View.GONE
            findViewById<TextView>(R.id.tv_voice_mail).visibility = View.GONE
        } else {
            findViewById<RadioButton>(R.id.rb_voice_mail).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_voice_mail).visibility = View.VISIBLE
        }

        // 默认选择可用的验证方式
        if (verifyOptions.sms) {
            findViewById<RadioButton>(R.id.rb_sms).isChecked = true
        } else if (verifyOptions.voiceCall) {
            findViewById<RadioButton>(R.id.rb_voice_mail).isChecked = true
        }
    }

    /**
     * Starts the countdown for the type that was sent, opens ValidateActivity, and only then
     * stores the tag used for repeat taps. The local `email` holds the phone field's text.
     */
    override fun showVerificationSent(
        verifyDetail: RequestToVerifyVO,
        phoneAndCode: String,
        verificationType: Int
    ) {
        // 启动倒计时
        findViewById<TextView>(R.id.timer).visibility = View.VISIBLE
        presenter?.startCountdown(verificationType)
        // 跳转到验证码输入页面，传递验证类型
        val email = findViewById<EditText>(R.id.etPhone).text.toString()
        val isBind = presenter?.countdown == 1000
        ValidateActivity.start(
            this,
            verifyDetail.verifyid,
            phoneAndCode,
            email,
            presenter?.countdown!! < 10,
            isBind
        )
        findViewById<SuperTextView>(R.id.login).tag =
            verifyDetail.verifyid + "&" + phoneAndCode + "&" + email
    }

    /**
     * Email sends always count down on timer 3.
     */
    override fun showEmailVerificationSent(
        verifyDetail: RequestToVerifyVO,
        emailAddress: String
    ) {
        // 启动倒计时
        findViewById<TextView>(R.id.timer).visibility = View.VISIBLE
        presenter?.startCountdown(3)

        // 跳转到验证码输入页面，传递验证类型
        when (presenter?.countdown) {
            // Countdown 101 or any value up to 9 opens the plain flow; 1001 opens startWithType
            // with 4. Other values, such as 100 or 1000, open nothing here, but the tag is still
            // stored.
            101, in Int.MIN_VALUE..9 -> {
                ValidateActivity.start(
                    this,
                    verifyDetail.verifyid,
                    emailAddress,
                    "",
                    presenter?.countdown!! < 10,
                    false
                )
            }

            1001 -> {
                ValidateActivity.startWithType(this, verifyDetail.verifyid, emailAddress, "",  presenter?.countdown!! < 10, false, 4)
            }
        }

        // The trailing "&" makes the tag split into three parts, which passes the size check in
        // the login click.
        findViewById<SuperTextView>(R.id.login).tag =
            verifyDetail.verifyid + "&" + emailAddress + "&"
    }

    override fun onBackPressed() {
        // Timers are cancelled before leaving so no countdown keeps running for this screen.
        _ready()
        // 检查是否已完成验证，如果已完成则发送刷新事件
        LogUtils.d(presenter?.countdown,isVerificationCompleted)
        // An event is posted only after ValidateActivity reported success. Countdown below 10
        // posts RegisterEvent; any other value posts SetAccountEvent. Result 259 is set in every
        // case.
        if (isVerificationCompleted) {
            val countdown = presenter?.countdown
            if ( countdown!! < 10) {
                EventBus.getDefault().post(RegisterEvent(isVerificationCompleted))
            } else {
                EventBus.getDefault().post(SetAccountEvent(isVerificationCompleted))
            }
        }
        setResult(259)
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // In phone mode the country info is reloaded on every resume, which leads back to
        // showCountry.
        if (type == 0) {
            presenter?.loadCountryInfo()
        }
    }

    /**
     * 处理其他 Activity 的返回结果
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回的数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 254 with result 256 is checked. The "Result" extra defaults to 258 when
        // absent, so only an explicit 257 marks success. Success then goes through onBackPressed,
        // which posts the event and closes the screen.
        when (requestCode) {
            254 -> {
                if (resultCode == 256) {
                    LogUtils.d("验证信息返回，检查是否已验证成功")
                    if (data != null && data.extras != null) {
                        val result = data.extras!!.getInt("Result", 258)
                        if (result == 257) {
                            LogUtils.d("验证成功")
                            isVerificationCompleted = true
                            onBackPressed()
                        } else {
                            LogUtils.e("验证失败")
                        }
                    } else {
                        LogUtils.e("验证失败")
                    }
                }
            }
        }
    }
}
