/*
 * Lets the user pick a country, type a phone number and request a verification code by SMS (next,
 * type 1) or voice call (nextVoice, type 2), then opens ValidateActivity. The presenter answers
 * through showCountry, showPreVerify, showAttempt, showVerifyRequest and showCountdown. After a
 * request, the pressed button's tag holds verifyid, phone and the typed number joined by &. While
 * that tag is set and matches the current number, a click reopens ValidateActivity instead of
 * sending a new request; a countdown reaching zero clears the tag. On success, onActivityResult
 * cancels both countdowns, posts RegisterEvent or SetAccountEvent depending on
 * presenter.countdown, and finishes the activity.
 */
package com.mirelor.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.text.InputType
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.CountryInfo
import com.mirelor.been.PreRequestToVerifyVO
import com.mirelor.been.RequestToVerifyVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.VerificationCodePresenter2
import com.mirelor.ui.activity.SelectCountryActivity
import com.mirelor.ui.activity.ValidateActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.AppUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import app.view.PreVerifyView
import app.event.RegisterEvent
import app.event.SetAccountEvent
import kotlinx.android.synthetic.main.fragment_verify_code.*
import logging.Logger
import org.greenrobot.eventbus.EventBus
import recyclerbase.BaseMvpFragment
import com.mirelor.utils.FormatUtils as StringUtils

@SuppressLint("SetTextI18n")
class VerifyCodeFragment : BaseMvpFragment<VerificationCodePresenter2>(), PreVerifyView {

    override fun getLayoutId(): Int {
        return R.layout.fragment_verify_code
    }

    override fun setListeners() {
        content.setOnClickListener { onContentClick(it) }
        next.setOnClickListener { onNextClick(it) }
        nextVoice.setOnClickListener {
            onNextVoiceClick(it)
        }
    }

    override fun initViews() {
        super.initViews()
        // Both request buttons get the same ripple colour and drawable tint.
        next.addAdjuster(
            RippleRevealAdjuster(
                ResourceHelper.getColor(R.color.mx_primary_rip)
            )
        )
        nextVoice.addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(R.color.mx_primary_rip)))
        next.setDrawableTint(ResourceHelper.getColor(R.color.a4_1))
        nextVoice.setDrawableTint(ResourceHelper.getColor(R.color.a4_1))
    }

    override fun onResumeRefresh() {
        super.onResumeRefresh()
        // The stored country (a pick on the country screen stores it) is loaded each time the page shows.
        presenter?.loadCountryInfo()
        // An empty email selects the first-time title, otherwise the re-verification title.
        // createPresenter passes the same test to the presenter.
        if (StringUtils.isEmpty(PingMeApplication.mApp.userSessionManager.queryUser().email)) {
            title.text = ResourceHelper.getString(R.string.title_verification)
        } else {
            title.text = ResourceHelper.getString(R.string.title_reverification)
        }
    }

    override fun startPresenter() {
        super.startPresenter()
        presenter?.checkStatus()
    }

    private fun onNextVoiceClick(view: View) {
        // Same own-number guard as onNextClick, comparing against telCode2 plus the trimmed input.
        if (PingMeApplication.mApp.userSessionManager.queryUser().phone == "${presenter?.getTelCode2()}${editText.text.toString().trim()}") {
            AppUtils.showToast(R.string.phone_validate_tip)
            return
        }
        // A tag is only present after a voice request whose countdown is still running:
        // showVerifyRequest sets it and showCountdown clears it at zero.
        if (view.tag != null && view.tag is String) {
            val params = view.tag.toString().split("&")
            // The cached request is reused only when the second field equals the current full
            // number. For example, telCode2 "44" with input "7000" must match "447000". Fewer than
            // three fields, or a different number, sends a new request.
            if (params.size > 2 && params[1] == "${presenter?.getTelCode2()}${editText.text.toString().trim()}") {
                val verifyid = params[0]
                val phone = params[1]
                val code = params[2]
                // Reopens code entry with the cached verifyid. The countdown tests are the same
                // ones used by showVerifyRequest and onActivityResult.
                ValidateActivity.startFromFragment(
                    this,
                    verifyid, phone, code, presenter?.countdown!! < 10,
                    if (presenter?.countdown == 1000) true else false
                )
            } else {
                requestVerifyCode(2)
            }
        } else {
            requestVerifyCode(2)
        }
    }

    private fun onNextClick(view: View) {
        val phoneNumber = editText.text.toString().trim()
        // Entering the account's own phone number stops here with a tip and sends
        // no request.
        if (PingMeApplication.mApp.userSessionManager.queryUser().phone == "${presenter?.getTelCode2()}$phoneNumber") {
            AppUtils.showToast(R.string.phone_validate_tip)
            return
        }
        if (view.tag != null && view.tag is String) {
            val params = view.tag.toString().split("&")
            // Same reuse rule as for the voice button, applied to the SMS button's tag.
            if (params.size > 2 && params[1] == "${presenter?.getTelCode2()}$phoneNumber") {
                val verifyid = params[0]
                val phone = params[1]
                val code = params[2]
                ValidateActivity.startFromFragment(
                    this,
                    verifyid, phone, code, presenter?.countdown!! < 10,
                    if (presenter?.countdown == 1000) true else false
                )
            } else {
                requestVerifyCode(1)
            }
        } else {
            requestVerifyCode(1)
        }
    }

    /**
     * type 1 comes from the SMS button and type 2 from the voice button. A blank number sends
     * nothing.
     */
    private fun requestVerifyCode(type: Int) {
        val phone = editText.text.toString().trim()
        if (FormatUtils.isBlank(phone))
            return
        presenter?.requestVerificationCode(phone, type)
    }

    /**
     * Opens the country list. The choice is read back in onResumeRefresh.
     */
    private fun onContentClick(view: View) {
        SelectCountryActivity.start(
            mActivity,
            ResourceHelper.getString(R.string.select_phone_country)
        )
    }

    override fun createPresenter(): VerificationCodePresenter2 {
        val vcp = VerificationCodePresenter2(
            mActivity,
            StringUtils.isNotEmpty(PingMeApplication.mApp.userSessionManager.queryUser().email)
        )
        vcp.attachView(this)
        return vcp
    }

    override fun onError(throwable: Throwable, code: Int, message: String) {
        Logger.e(throwable)
    }

    /**
     * Stores countdown on the presenter, where the below-10 and equals-1000 tests read it. Also
     * reveals the country picker and the method buttons, and switches the field to a numeric
     * keypad.
     */
    override fun showAttempt(countdown: Int) {
        presenter?.countdown = countdown
        selectCountryHolder.visibility = View.VISIBLE
        phoneVerifyMethod.visibility = View.VISIBLE
        editText.inputType = InputType.TYPE_CLASS_NUMBER
    }

    override fun showCountry(result: CountryInfo) {
        // Shows text such as "Name (+44)", then asks the presenter for pre-verification with that
        // tel code. showPreVerify shows or hides each button from its sms and voiceCall flags.
        content.text = result.name + " (+" + result.telCode + ")"
        presenter?.preRequestToVerify(result.telCode)
    }

    override fun showCountdown(type: Int, countdown: Long) {
        // type chooses the label and button: 1 uses tag1 and next, 2 uses tag2 and nextVoice, and
        // other values do nothing. A countdown of zero or less hides the label and clears the
        // button's tag, so the next click requests a fresh code.
        when (type) {
            1 -> {
                if (countdown > 0) {
                    if (tag1.visibility == View.GONE) {
                        tag1.visibility = View.VISIBLE
                    }
                    tag1.text = countdown.toString()
                } else {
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
                    nextVoice.tag = null
                    tag2.visibility = View.GONE
                }
            }
        }
    }

    override fun showVerifyRequest(result: RequestToVerifyVO, phone: String, isSMSVerify: Int) {
        // Starts the countdown for the method used and caches the request on that method's button;
        // the third field is the untrimmed edit text. Any other isSMSVerify value caches nothing
        // but still opens ValidateActivity.
        presenter?.startCountdown(isSMSVerify)
        val phoneNumber = editText.text.toString()
        if (isSMSVerify == 2) {
            nextVoice.tag = "${result.verifyid}&$phone&$phoneNumber"
        } else if (isSMSVerify == 1) {
            next.tag = "${result.verifyid}&$phone&$phoneNumber"
        }
        ValidateActivity.startFromFragment(
            this,
            result.verifyid, phone, editText.text.toString(), presenter?.countdown!! < 10,
            if (presenter?.countdown == 1000) true else false
        )
    }

    override fun showPreVerify(result: PreRequestToVerifyVO) {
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.t("=====requestCode $requestCode resultCode $resultCode")
        // Only requestCode 254 with resultCode 256 is handled. Missing extras count as failure,
        // and a missing "Result" defaults to 258, which is not treated as success.
        if (requestCode == 254 && resultCode == 256) {
            LogUtils.t("验证信息返回，检查是否已验证成功")
            if (data == null || data.extras == null) {
                LogUtils.k("验证失败")
            } else {
                val bundle = data.extras
                val ret = bundle!!.getInt(
                    "Result",
                    258
                )
                // 257 is the only success value. Both countdowns are cancelled, exactly one event
                // is posted, and the host activity finishes.
                if (ret == 257) {
                    LogUtils.t("验证成功 ${presenter?.countdown!!}")
                    presenter?.cancelCountdown(1)
                    presenter?.cancelCountdown(2)
                    // A countdown below 10 posts RegisterEvent; any other value posts
                    // SetAccountEvent.
                    if (presenter?.countdown!! < 10) {
                        EventBus.getDefault().post(
                            RegisterEvent(true)
                        )
                    } else {
                        EventBus.getDefault().post(
                            SetAccountEvent(true)
                        )
                    }
                    mActivity.finish()
                } else {
                    LogUtils.k("验证失败")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
