/*
 * Drives a verification screen where the user picks phone (SMS or voice) or email, enters a number
 * or address, requests a code and then continues to ValidateActivity. The presenter's countdown
 * field holds the status id set by showStatus, and that one value decides which method is shown
 * and which event onBackPressed posts. After a code is sent, the pressed button's tag stores
 * "verifyid&target&input", so a later tap with unchanged input reopens ValidateActivity instead of
 * sending again. Countdown ids 1, 2 and 3 tie the SMS, voice and email buttons to their timers and
 * badges. A successful validation result sets verified and leaves through onBackPressed.
 */
package com.mirelor.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.coorchice.library.SuperTextView
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.CountryInfo
import com.mirelor.been.PreRequestToVerifyVO
import com.mirelor.been.RequestToVerifyVO
import com.mirelor.mvpframework.presenter.PhoneVerificationPresenter
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.AppUtils
import com.mirelor.utils.NewMsgDialogs
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.SimpleTextWatcher
import app.dialog.MessageDialogBuilder
import app.event.RegisterEvent
import app.event.SetAccountEvent
import kotlinx.android.synthetic.main.activity_register.*
import org.greenrobot.eventbus.EventBus
import com.mirelor.R
import app.view.RegisterView

class RegisterActivity: BaseMvpActivity<PhoneVerificationPresenter>(), RegisterView {
    override fun getLayoutId() = 2131492924

    override fun createPresenter(): PhoneVerificationPresenter {
        // The presenter gets the -UPDATE_PHONE- flag from the launch bundle, which defaults to
        // false, and is attached to this view before it is returned.
        return PhoneVerificationPresenter(this, getBundleArgs().getBoolean("-UPDATE_PHONE-", false)).apply {
            attachView(this@RegisterActivity)
        }
    }

    override fun initViews() {
        super.initViews()
        // Config is requested before the current status.
        presenter?.loadConfig()
        presenter?.loadCurrentStatus()
    }

    override fun onPostInit() {
        // The title bar shows the -FROM- string passed to whichever launcher was used.
        getTitleBar()?.text = getBundleArgs().getString("-FROM-")
        title_text.visibility = View.VISIBLE
        selectCountry.findViewById<SuperTextView>(R.id.content).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(2131099727)))
        selectMethod.findViewById<SuperTextView>(R.id.content).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(2131099727)))
        phoneMethod.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(2131099727)))
        emailMethod.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(2131099727)))

        next.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(2131099727)))
        nextVoice.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(2131099727)))


        // The subtitle is shown only when the four-argument start passed needSetPhone as true.
        subTitle.visibility = if (getBundleArgs().getBoolean("-NEED_SET_PHONE-", false)) View.VISIBLE else View.GONE
        NewMsgDialogs.setupWebView(wv_sliding_bar, this)
    }

    /**
     * Set only in onActivityResult when validation reports success; onBackPressed reads it to
     * decide whether to post an event.
     */
    private var verified = false

    override fun onBackPressed() {
        // All three timers (SMS 1, voice 2, email 3) are stopped before leaving, so no countdown
        // callback reaches a finished activity.
        presenter?.cancelTimer(1)
        presenter?.cancelTimer(2)
        presenter?.cancelTimer(3)

        LogUtils.t(presenter?.countdown, verified)
        // The else binds to the inner if, so nothing is posted when not verified. A status below
        // 10 posts RegisterEvent and any other status posts SetAccountEvent. For example, status
        // 11 posts SetAccountEvent. setResult(259) runs in every case.
        if (verified)
            if (presenter?.countdown!! < 10) {
                EventBus.getDefault().post(RegisterEvent(verified))
            } else {
                EventBus.getDefault().post(SetAccountEvent(verified))
            }
        setResult(259)
        super.onBackPressed()
    }

    override fun requiresBundle() = true

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the label and the available methods refresh after returning
        // from SelectCountryActivity.
        presenter?.loadCountryInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 254 with result code 256 is handled. This is the same request code the
        // launchers below use.
        if (requestCode == 254
            && resultCode == 256) {
            LogUtils.t("验证信息返回，检查是否已验证成功")
            if (data != null && data.extras != null) {
                // A missing "Result" extra defaults to 258, which counts as failure. Only 257
                // marks success.
                val result = data.extras!!.getInt("Result", 258)
                if (result == 257) {
                    LogUtils.t("验证成功")
                    verified = true
                    // Leaving through onBackPressed, not finish, keeps timer cancelling, event
                    // posting and setResult in one place.
                    onBackPressed()
                } else {
                    LogUtils.K("验证失败")
                }
            } else {
                LogUtils.K("验证失败")
            }
        }
    }

    override fun showCountry(result: CountryInfo) {
        // For example, name "X" with telCode 44 shows "X (+44)".
        selectCountry.findViewById<SuperTextView>(R.id.content).text = "${result.name} (+${result.telCode})"

        // Each country change asks again which delivery channels are offered for that dial code.
        presenter?.preRequestToVerify(result.telCode)
    }

    override fun showPreVerify(result: PreRequestToVerifyVO) {
        // SMS and voice buttons are shown or hidden on their own, so both, one or neither can
        // appear.
        if (result.sms) {
            next.visibility = View.VISIBLE
        } else {
            next.visibility = View.GONE
        }
        if (result.voiceCall) {
            nextVoice.visibility = View.VISIBLE
        } else {
            nextVoice.visibility = View.GONE
        }
    }

    override fun showStatus(id: Int) {
        // Stores the status id in the presenter's countdown field. The click handlers and
        // ValidateActivity flags later compare it with 10 and 1000.
        presenter?.countdown = id

        // Any typed value is cleared, because the input type and hint may change below.
        editText.setText("")
        selectMethodTitle.text = ResourceHelper.getString(2131689954)
        // Below 10 and 10 to 999 both show the method selector, with different titles. 1000 and
        // above hides the normal title and forces phone entry with the update-phone title. For
        // example, 100 takes the middle branch, then is hidden by the check below.
        if (id < 10) { // 表示类型id的个位数
            title_text.text = ResourceHelper.getString(2131689924)
            selectMethodHolder.visibility = View.VISIBLE
            updateMethodUi(id)
        } else if (id in 10..999) {
            title_text.text = ResourceHelper.getString(2131690682)
            selectMethodHolder.visibility = View.VISIBLE
            updateMethodUi(id)
            selectMethodTitle.text = ResourceHelper.getString(2131689955)
        } else {
            title_text.visibility = View.GONE
            updatePhoneTitle.visibility = View.VISIBLE

            phoneVerifyMethod.visibility = View.VISIBLE
            emailVerifyMethod.visibility = View.GONE
        }
        // Runs after the branches, so it overrides the VISIBLE set in the 10 to 999 branch.
        if (id == 100) // 需要隐藏selectMethodHolder
            selectMethodHolder.visibility = View.GONE
    }

    private fun updateMethodUi(id: Int) {
        val content = selectMethod.findViewById<SuperTextView>(R.id.content)
        // Parity chooses the method: even means phone, odd means email. For example, 0, 2, 10 and
        // 100 show phone, while 1 and 11 show email.
        if (id % 2 == 0) { // 手机号方法
            if (id == 2) {
                // With id 2 the method switcher is hidden, so the user cannot change away from
                // phone.
                selectMethod.visibility = View.GONE
            } else {
                selectMethod.visibility = View.VISIBLE
                content.text = ResourceHelper.getString(2131689873)
            }
            editText.hint = ResourceHelper.getString(2131690347)
            selectCountryHolder.visibility = View.VISIBLE

            phoneVerifyMethod.visibility = View.VISIBLE
            emailVerifyMethod.visibility = View.GONE

            // Numeric keyboard for phone. The else branch switches to an email keyboard and hides
            // the country picker.
            editText.inputType = InputType.TYPE_CLASS_NUMBER
        } else {
            content.text = ResourceHelper.getString(2131689623)
            editText.hint = ResourceHelper.getString(2131689641)
            selectCountryHolder.visibility = View.GONE

            phoneVerifyMethod.visibility = View.GONE
            emailVerifyMethod.visibility = View.VISIBLE

            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }

        // id 不小于100则不可点击
        if (id >= 100) {
            // Nothing here sets isEnabled back to true, so a later lower id does not re-enable the
            // switcher.
            content.isEnabled = false // 方法不可改变
        }
    }

    override fun showVerificationSent(result: RequestToVerifyVO, phone: String, id: Int) {
        // id 1 means SMS and id 2 means voice, matching the countdown ids used in showCountdown.
        presenter?.startCountdown(id)

        val phoneNumber = editText.text.toString()
        // The last two flags come from the stored status: status below 10, and status exactly
        // 1000.
        ValidateActivity.start(this, result.verifyid, phone, phoneNumber,
                presenter?.countdown!! < 10, presenter?.countdown == 1000)

        // phone is the presenter-supplied target and phoneNumber is the raw input. onNextClick
        // compares tags[1] with countryTelCode plus the input, so a repeat tap only reuses this
        // tag while both still match.
        val tag = "${result.verifyid}&$phone&$phoneNumber"
        when (id) {
            1 -> {
                next.tag = tag
                setShaderEnabled(next)
            }
            2 -> {
                nextVoice.tag = tag
                setShaderEnabled(nextVoice)
            }
        }
    }

    override fun showEmailVerificationSent(result: RequestToVerifyVO, email: String) {
        presenter?.startCountdown(3)

        ValidateActivity.start(this, result.verifyid, email, "", presenter?.countdown!! < 10, false)

        val tag = "${result.verifyid}&$email&"
        nextEmail.tag = tag
        setShaderEnabled(nextEmail)
    }

    override fun showRequestError(vo: RequestToVerifyVO, detailMessage: String) {
        // The dialog appears only if the web view is already showing. On the first error only the
        // web view is revealed, and on later errors the message is also shown.
        if (wv_sliding_bar.visibility == View.VISIBLE) {
            MessageDialogBuilder(this)
                .setMessage(detailMessage)
                .setOkButton { dialog, i -> onDialogConfirm(this, dialog, i) }
                .create()
                .show()
        }
        wv_sliding_bar.visibility = View.VISIBLE
        // The web view loads the URL carried in the error result.
        wv_sliding_bar.loadUrl(vo.url)
    }

    /**
     * The badge shows the seconds left while countdown is above 0. At 0 or below, the button is
     * greyed and its tag cleared, so the next tap sends a new code instead of reusing the old
     * verifyid.
     */
    override fun showCountdown(id: Int, countdown: Long) {
        when (id) {
            1 -> {
                if (countdown > 0) {
                    if (tag1.visibility == View.GONE) {
                        tag1.visibility = View.VISIBLE
                    }
                    tag1.text = countdown.toString()
                } else {
                    setShaderDisabled(next)
                    next.tag = null
                    tag1.visibility = View.GONE
                }
            }
            2 -> {
                if (countdown > 0) {
                    if (tag2.visibility == View.GONE) {
                        tag2.visibility = View.VISIBLE
                    }
                    tag2.text = countdown.toString()
                } else {
                    setShaderDisabled(nextVoice)
                    nextVoice.tag = null
                    tag2.visibility = View.GONE
                }
            }
            3 -> {
                if (countdown > 0) {
                    if (tag3.visibility == View.GONE) {
                        tag3.visibility = View.VISIBLE
                    }
                    tag3.text = countdown.toString()
                } else {
                    setShaderDisabled(nextEmail)
                    nextEmail.tag = null
                    tag3.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        /**
         * Returns the companion object itself.
         */
        val launcher get() = this

        fun start(activity: Activity, f: String) {
            // This two-argument form never sets -NEED_SET_PHONE-, so the subtitle stays hidden.
            startWithUpdatePhone(activity, f, false)
        }

        fun launch(activity: Activity, f: String) = start(activity, f)

        fun openWith(activity: Activity, f: String) = start(activity, f)

        fun startWithUpdatePhone(activity: Activity, f: String, updatePhone: Boolean) {
            val intent = Intent(activity, RegisterActivity::class.java)
            val bundle = Bundle()
            bundle.putString("-FROM-", f)
            bundle.putBoolean("-UPDATE_PHONE-", updatePhone)
            intent.putExtras(bundle)
            // Started for a result with request code 254. onBackPressed always answers with 259.
            activity.startActivityForResult(intent, 254)
        }

        fun start(activity: Activity, f: String, updatePhone: Boolean, needSetPhone: Boolean) {
            val intent = Intent(activity, RegisterActivity::class.java)
            val bundle = Bundle()
            bundle.putString("-FROM-", f)
            bundle.putBoolean("-UPDATE_PHONE-", updatePhone)
            bundle.putBoolean("-NEED_SET_PHONE-", needSetPhone)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }

        private fun onBackClick(activity: RegisterActivity, view: View) {
            activity.finish()
        }

        private fun onSelectCountryClick(activity: RegisterActivity, view: View) {
            SelectCountryActivity.start(activity, ResourceHelper.getString(2131690506))
        }

        /**
         * Only VISIBLE and GONE are toggled. A list in INVISIBLE state is left as it is.
         */
        private fun toggleMethodList(activity: RegisterActivity, i: View) {
            if (activity.methodList.visibility == View.VISIBLE) {
                activity.methodList.visibility = View.GONE
            } else if (activity.methodList.visibility == View.GONE) {
                activity.methodList.visibility = View.VISIBLE
            }
        }


        private fun onNextClick(activity: RegisterActivity, view: View) {
            // 如果输入误了当前的验证接收号，需要重新获取
            if (TextUtils.isEmpty(activity.editText.text.toString().trim())) {
                AppUtils.showToast(2131690347)
                return
            }
            // With no tag, no code has been sent for this channel yet, or its countdown has ended.
            if (view.tag == null || view.tag !is String) {
                activity.sendVerifyCode(1)
                return
            }
            val tag = view.tag as String
            val tags = tag.split("&")
            // The tag is reused only if the current dial code plus input equals the stored target.
            // For example, code 44 and input "123" match the tag "v&44123&123", so
            // ValidateActivity opens with verifyid "v". A different number sends a new code.
            if (tags.size > 2 && tags[1] == activity.presenter?.countryTelCode.toString()+activity.editText.text) {
                ValidateActivity.start(activity, tags[0], tags[1], tags[2],
                        activity.presenter?.countdown!! < 10, activity.presenter?.countdown == 1000)
            } else {
                activity.sendVerifyCode(1)
            }
        }

        /**
         * Mirrors onNextClick for voice, using channel 2 and the nextVoice tag.
         */
        private fun onNextVoiceClick(activity: RegisterActivity, view: View) {
            if (TextUtils.isEmpty(activity.editText.text.toString().trim())) {
                AppUtils.showToast(2131690347)
                return
            }
            if (view.tag == null || view.tag !is String) {
                activity.sendVerifyCode(2)
                return
            }
            val tag = view.tag as String
            val tags = tag.split("&")
            if (tags.size > 2 && tags[1] == activity.presenter?.countryTelCode.toString()+activity.editText.text) {
                ValidateActivity.start(activity, tags[0], tags[1], tags[2],
                        activity.presenter?.countdown!! < 10, activity.presenter?.countdown == 1000)
            } else {
                activity.sendVerifyCode(2)
            }
        }

        private fun onNextEmailClick(activity: RegisterActivity, view: View) {
            // The email path validates the address format with RegexUtils instead of only checking
            // for empty input.
            if (!RegexUtils.isEmail(activity.editText.text.toString().trim())) {
                AppUtils.showToast(2131690329)
                return
            }
            if (view.tag == null || view.tag !is String) {
                activity.sendVerifyCode(3)
                return
            }
            val tag = view.tag as String
            val tags = tag.split("&")
            // For email the stored target is compared with the raw input, with no dial-code
            // prefix.
            if (tags.size > 2 && tags[1] == activity.editText.text.toString()) {
                ValidateActivity.start(activity, tags[0], tags[1], "", activity.presenter?.countdown!! < 10, false)
            } else {
                activity.sendVerifyCode(3)
            }
        }

        private fun onPhoneMethodClick(activity: RegisterActivity, view: View) {
            // Keeps the current range when switching method. A status below 10 becomes 0, and
            // anything else becomes 10. Both are even, so the phone layout is chosen.
            if (activity.presenter?.countdown!! < 10) {
                activity.showStatus(0)
            } else {
                activity.showStatus(10)
            }

            // Makes the two method options exclusive, selecting phone and unselecting email.
            if (!activity.phoneMethod.isShowState()) {
                activity.phoneMethod.setShowState(true)
                activity.emailMethod.setShowState(false)
            }
            activity.methodList.visibility = View.GONE
            activity.wv_sliding_bar.visibility = View.GONE
            // Hides the web view and loads an empty URL in it.
            activity.wv_sliding_bar.loadUrl("")
        }

        private fun onEmailMethodClick(activity: RegisterActivity, view: View) {
            if (activity.presenter?.countdown!! < 10) {
                // Same rule as the phone case, but 1 or 11 are odd and so give the email layout.
                activity.showStatus(1)
            } else {
                activity.showStatus(11)
            }

            if (!activity.emailMethod.isShowState()) {
                activity.emailMethod.setShowState(true)
                activity.phoneMethod.setShowState(false)
            }
            activity.methodList.visibility = View.GONE
            activity.wv_sliding_bar.visibility = View.GONE
            activity.wv_sliding_bar.loadUrl("")
        }

        private fun grayOutButton(activity: RegisterActivity, button: SuperTextView) {
            activity.setShaderDisabled(button)
        }

        private fun highlightButton(activity: RegisterActivity, button: SuperTextView) {
            activity.setShaderEnabled(button)
        }

        private fun onDialogConfirm(activity: RegisterActivity, dialog: DialogInterface, i: Int) {
            dialog.dismiss()
        }
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        getTitleBar()?.setOnClickListener { onBackClick(this, it) }
        // Only the inner content view of selectMethod and selectCountry receives clicks, so the
        // rest of those containers does not respond.
        selectMethod.findViewById<SuperTextView>(R.id.content).setOnClickListener { toggleMethodList(this, it) }
        selectCountry.findViewById<SuperTextView>(R.id.content).setOnClickListener { onSelectCountryClick(this, it) }
        next.setOnClickListener { onNextClick(this, it) }
        nextVoice.setOnClickListener { onNextVoiceClick(this, it) }
        nextEmail.setOnClickListener { onNextEmailClick(this, it) }
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // Each button that holds a tag is highlighted only while the input still matches
                // its stored target, and greyed otherwise. Buttons without a tag are left
                // unchanged. This check accepts two parts, while the click handlers need more than
                // two.
                if (next.tag != null && next.tag is String) {
                    val tag = next.tag as String
                    val tags = tag.split("&")
                    // The same dial-code-plus-input comparison as onNextClick, applied on every
                    // edit.
                    if (tags.size > 1 && tags[1] == presenter?.countryTelCode.toString()+s) {
                        highlightButton(this@RegisterActivity, next)
                    } else {
                        grayOutButton(this@RegisterActivity, next)
                    }
                }
                if (nextVoice.tag != null && nextVoice.tag is String) {
                    val tag = nextVoice.tag as String
                    val tags = tag.split("&")
                    if (tags.size > 1 && tags[1] == presenter?.countryTelCode.toString()+s) {
                        highlightButton(this@RegisterActivity, nextVoice)
                    } else {
                        grayOutButton(this@RegisterActivity, nextVoice)
                    }
                }

                if (nextEmail.tag != null && nextEmail.tag is String) {
                    val tag = nextEmail.tag as String
                    val tags = tag.split("&")
                    // The email button compares the plain text, with no dial code.
                    if (tags.size > 1 && tags[1] == s.toString()) {
                        highlightButton(this@RegisterActivity, nextEmail)
                    } else {
                        grayOutButton(this@RegisterActivity, nextEmail)
                    }
                }
            }
        })
        phoneMethod.setOnClickListener { onPhoneMethodClick(this, it) }
        emailMethod.setOnClickListener { onEmailMethodClick(this, it) }
    }

    private fun sendVerifyCode(id: Int) {
        val phoneNumber = editText.text.toString()
        // Empty input returns without a request or any message.
        if (StringUtils.isEmpty(phoneNumber)) return

        presenter?.sendVerificationCode(phoneNumber, id)
    }

    /**
     * The disabled and enabled gradients only recolour the button. Its click listener stays active
     * in both states.
     */
    private fun setShaderDisabled(button: SuperTextView) {
        button.shaderStartColor = ResourceHelper.getColor(2131099667)
        button.shaderEndColor = ResourceHelper.getColor(2131099666)
    }
    private fun setShaderEnabled(button: SuperTextView) {
        button.shaderStartColor = ResourceHelper.getColor(2131099660)
        button.shaderEndColor = ResourceHelper.getColor(2131099659)
    }
}
