/*
 * Shows a screen where the user types a four-character verification code, which is sent to
 * VerificationPresenter as soon as the fourth character arrives. The four companion starters pack
 * the same extras and launch the screen for result with request code 254. onBundleReady copies
 * those extras into fields that the text watcher and initViews read later. Presenter callbacks
 * either clear the input or leave through onBackPressed, which sets result code 256 and puts the
 * current resultCode in the "Result" extra.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.mvpframework.presenter.VerificationPresenter
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.SimpleTextWatcher
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.android.synthetic.main.third_activity_validate.*
import kotlinx.android.synthetic.main.third_activity_validate.user as userView
import app.view.DoneView
import recyclerbase.HostFragment
import app.dao.manager.UserSettingsStore

class ValidateActivity : BaseMvpActivity<VerificationPresenter>(), DoneView {
    /**
     * Goes through onBackPressed so the result intent with the current resultCode is still set.
     */
    override fun showDone() {
        onBackPressed()
    }

    companion object CompanionObject {
        /**
         * No validateType extra is written, so onBundleReady falls back to 100 and the type-4
         * email-update branch cannot be taken. p becomes mParameter and p2 becomes mSubParameter.
         */
        fun start(activity: BaseActivity, code: String, p: String, p2: String, isValidateLogin: Boolean, updatePhone: Boolean) {
            val intent = Intent(activity, ValidateActivity::class.java)
            val bundle = Bundle()
            bundle.putString("code", code)
            bundle.putString("parameter_main", p)
            bundle.putString("parameter_sub", p2)
            bundle.putBoolean("isValidateLogin", isValidateLogin)
            bundle.putBoolean("isUpdatePhone", updatePhone)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }

        /**
         * Same as start, but also stores validateType. Passing 4 routes the entered code to
         * validateCodeAndUpdateEmail whatever updatePhone is.
         */
        fun startWithType(activity: BaseActivity, code: String, p: String, p2: String, isValidateLogin: Boolean, updatePhone: Boolean, validateType: Int) {
            val intent = Intent(activity, ValidateActivity::class.java)
            val bundle = Bundle()
            bundle.putString("code", code)
            bundle.putString("parameter_main", p)
            bundle.putString("parameter_sub", p2)
            bundle.putBoolean("isValidateLogin", isValidateLogin)
            bundle.putBoolean("isUpdatePhone", updatePhone)
            bundle.putInt("validateType", validateType)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }

        /**
         * Fragment variant of start: the intent is built from fragment.context and the fragment
         * itself starts it, with the same extras and request code 254.
         */
        fun startFromFragment(fragment: HostFragment, code: String, p: String, p2: String, isValidateLogin: Boolean, updatePhone: Boolean) {
            val intent = Intent(fragment.context, ValidateActivity::class.java)
            val bundle = Bundle()
            bundle.putString("code", code)
            bundle.putString("parameter_main", p)
            bundle.putString("parameter_sub", p2)
            bundle.putBoolean("isValidateLogin", isValidateLogin)
            bundle.putBoolean("isUpdatePhone", updatePhone)
            intent.putExtras(bundle)
            fragment.startActivityForResult(intent, 254)
        }

        fun startFromFragmentWithType(fragment: HostFragment, code: String, p: String, p2: String, isValidateLogin: Boolean, updatePhone: Boolean, validateType: Int) {
            val intent = Intent(fragment.context, ValidateActivity::class.java)
            val bundle = Bundle()
            bundle.putString("code", code)
            bundle.putString("parameter_main", p)
            bundle.putString("parameter_sub", p2)
            bundle.putBoolean("isValidateLogin", isValidateLogin)
            bundle.putBoolean("isUpdatePhone", updatePhone)
            bundle.putInt("validateType", validateType)
            intent.putExtras(bundle)
            fragment.startActivityForResult(intent, 254)
        }
    }

    /**
     * Value returned in the "Result" extra. It starts at 258 and becomes 257 once
     * showSubmitEnabled has run, whichever way submitEnabled went.
     */
    private var resultCode = 258

    /**
     * The three strings are read with !!, so a bundle missing any of them throws here; every
     * starter above puts all three. The flags default to false and validateType defaults to 100.
     */
    override fun onBundleReady(bundle: Bundle) {
        super.onBundleReady(bundle)
        mCode = bundle.getString("code")!!
        mParameter = bundle.getString("parameter_main")!!
        mSubParameter = bundle.getString("parameter_sub")!!
        validateLogin = bundle.getBoolean("isValidateLogin", false)
        updatePhone = bundle.getBoolean("isUpdatePhone", false)
        validateType = bundle.getInt("validateType", 100)
    }

    override fun requiresBundle() = true

    /**
     * These are set in onBundleReady; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mCode: String
    lateinit var mParameter: String
    lateinit var mSubParameter: String
    var validateLogin = false
    var updatePhone = false
    /**
     * Only the value 4 changes behaviour, in the submit branch of the text watcher.
     */
    var validateType = 100

    /**
     * Only two codes are handled. 200017 closes the screen with the current result. 200020 empties
     * the input, which through the text watcher clears all four boxes. Any other code is ignored.
     */
    override fun onErrorMessage(throwable: Throwable, errorCode: Int, message: String) {
        when (errorCode) {
            200017 -> onBackPressed()
            200020 -> {
                editText.setText("")
            }
        }
    }

    /**
     * resultCode is set to 257 before either branch, so that value goes into the result intent.
     * With false, the invite-code screen opens and this one stays; with true, this screen closes
     * at once.
     */
    override fun showSubmitEnabled(submitEnabled: Boolean) {
        resultCode = 257
        if (!submitEnabled) {
            InviteCodeActivity.openWith(this, true)
        } else {
            onBackPressed()
        }
    }

    override fun createPresenter(): VerificationPresenter {
        return VerificationPresenter(this).apply {
            attachView(this@ValidateActivity)
        }
    }

    /**
     * If a screen started from here with request code 254 returns 261, this screen closes too and
     * passes its own result back up.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            254 -> {
                if (resultCode == 261) {
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Each exit in this class passes through here, so code 256 and the "Result" extra are set
     * before super handles the back press.
     */
    override fun onBackPressed() {
        val intent = Intent()
        val mBundle = Bundle()
        LogUtils.t("mResultCode $resultCode")
        mBundle.putInt("Result", resultCode)
        intent.putExtras(mBundle)
        setResult(256, intent)
        super.onBackPressed()
    }

    override fun getLayoutId(): Int {
        return 2131492935
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        // 逐位显示输入的验证码，输满四位后提交
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            // Runs on each edit. The trimmed text fills the boxes by index; a filled box gets one
            // drawable, an empty box is cleared and gets another. For example, "12" fills boxes 1
            // and 2 and clears boxes 3 and 4.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // Surrounding spaces don't count toward the four characters, and the trimmed text
                // is what gets submitted.
                val ss = s.toString().trim()
                if (ss.isNotEmpty()) {
                    code1.text = ss[0].toString()
                    code1.setDrawable(ResourceHelper.getDrawable2(2131099674))
                } else {
                    code1.text = ""
                    code1.setDrawable(ResourceHelper.getDrawable2(2131231003))
                }

                if (ss.length > 1) {
                    code2.text = ss[1].toString()
                    code2.setDrawable(ResourceHelper.getDrawable2(2131099674))
                } else {
                    code2.text = ""
                    code2.setDrawable(ResourceHelper.getDrawable2(2131231003))
                }

                if (ss.length > 2) {
                    code3.text = ss[2].toString()
                    code3.setDrawable(ResourceHelper.getDrawable2(2131099674))
                } else {
                    code3.text = ""
                    code3.setDrawable(ResourceHelper.getDrawable2(2131231003))
                }

                // The submit block runs on every edit that leaves four or more trimmed characters,
                // and it passes the whole trimmed string.
                if (ss.length > 3) {
                    code4.text = ss[3].toString()
                    code4.setDrawable(ResourceHelper.getDrawable2(2131099674))
                    LogUtils.t("verifyId $mCode 验证码 *** telCodePhone $mParameter isValidateLogin $validateLogin")
                    // Branch order matters. validateType 4 wins over updatePhone, and only then
                    // does the email check on mParameter choose between phone and email
                    // validation.
                    if (validateType == 4) {
                        getPresenter()?.validateCodeAndUpdateEmail(mCode, ss.toString(), mParameter)
                    } else if (updatePhone) {
                        getPresenter()?.validateCodeAndUpdatePhone(mCode, ss.toString(), mParameter)
                    } else if (!FormatUtils.checkEmail(mParameter)) {
                        // validateLogin is forwarded only by these two plain validation calls. The
                        // update calls above ignore it.
                        getPresenter()?.validateCodeByPhone(mCode, ss.toString(), mParameter, validateLogin)
                    } else {
                        getPresenter()?.validateCodeByEmail(mCode, ss.toString(), mParameter, validateLogin)
                    }
                } else {
                    code4.text = ""
                    code4.setDrawable(ResourceHelper.getDrawable2(2131231003))
                }
            }

        })

        // Hides the cursor when the field gains focus; losing focus does not turn it back on.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                editText.isCursorVisible = false
            }
        }
    }

    override fun initViews() {
        super.initViews()
        getTitleBar()?.text = ResourceHelper.getString2(2131690506)
        // mParameter decides phone versus email here, just as in the submit branch. A phone
        // number is shown in international format, for example with a leading +country code.
        if (!FormatUtils.checkEmail(mParameter)) {
            val phoneUtil = PhoneNumberUtil.getInstance()
            // mSubParameter is parsed with the MY_SELECT_COUNTRY region, or with the default
            // country's short name when that setting is empty. PhoneNumberUtil.parse throws
            // NumberParseException for text it cannot read as a number.
            val selectCountry = if (TextUtils.isEmpty(UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY)) {
                phoneUtil.parse(this.mSubParameter, CountryUtils.getDefaultCountry().shortName)
            } else {
                phoneUtil.parse(this.mSubParameter, UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY)
            }
            userView.text = phoneUtil.format(selectCountry, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        } else {
            userView.text = mParameter
        }
    }
}
