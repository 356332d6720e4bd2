/*
 * Lets the user enter a new e-mail address, asks the presenter for a verification code and opens
 * ValidateActivity to enter it. The Next button's tag keeps the verify id and address of the last
 * request. Pressing Next again for the same address then reopens ValidateActivity instead of
 * sending another request, until the countdown reaches zero and clears the tag.
 * presenter.countdown, set by showAttempt, is compared with 10. That picks a ValidateActivity flag
 * and, on success, whether a RegisterEvent or a SetAccountEvent is posted before the host activity
 * finishes.
 */
package com.mirelor.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.been.CountryInfo
import com.mirelor.been.RequestToVerifyVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.VerificationCodePresenter
import com.mirelor.ui.activity.ValidateActivity
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.AppUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils2
import app.view.VerifyRequestView
import logging.Logger
import org.greenrobot.eventbus.EventBus
import recyclerbase.BaseMvpFragment
import app.event.RegisterEvent
import app.event.SetAccountEvent
import java.util.Objects

class VerifyEmailFragment : BaseMvpFragment<VerificationCodePresenter>(), VerifyRequestView {
    override fun getLayoutId(): Int {
        return R.layout.fragment_email_dialog
    }

    override fun setListeners() {
        requireView().findViewById<SuperTextView>(R.id.nextEmail).setOnClickListener { view: View -> onNextClicked(view) }
    }

    /**
     * Checks run in order: address format, then equality with the stored user's address, then
     * whether the tag already covers this address.
     */
    private fun onNextClicked(view: View) {
        val trim = requireView().findViewById<EditText>(R.id.editText).text.toString().trim()
        // Input that fails RegexUtils.isEmail is rejected before any request is made.
        if (!RegexUtils.isEmail(trim)) {
            AppUtils.showToast(R.string.please_input_your_email)
            return
        }
        // An address equal to the stored user's e-mail is rejected with a toast and no request.
        if (trim == PingMeApplication.instance.userSessionManager.queryUser().email) {
            AppUtils.showToast(R.string.your_email_is_same)
            return
        }

        // the tag holds the last request as "verifyId&email&"
        if (view.tag is String) {
            val param1 = (view.tag as String).split("&")
            if (param1.size > 2 && param1[1] == trim) {

                // isFromSettings selects the typed start with the extra argument 4. countdown
                // below 10 sets the boolean after the empty string, and countdown!! throws if the
                // presenter holds no value.
                if (presenter!!.isFromSettings) {
                    ValidateActivity.startFromFragmentWithType(this, param1[0], param1[1], "", presenter?.countdown!! < 10, false, 4)
                } else {
                    ValidateActivity.startFromFragment(this, param1[0], param1[1], "", presenter?.countdown!! < 10, false)
                }
            } else {
                sendVerificationCode(3)
            }
        } else {
            sendVerificationCode(3)
        }

    }

    /**
     * Returns without a request when the field is empty. codeLength is 3 from both callers and
     * goes straight to requestVerificationCode.
     */
    private fun sendVerificationCode(codeLength: Int) {
        val trim = requireView().findViewById<EditText>(R.id.editText).text.toString().trim()
        if (FormatUtils.isEmpty(trim)) {
            return
        }
        presenter?.requestVerificationCode(trim, codeLength)
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<SuperTextView>(R.id.nextEmail).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor(R.color.blue_primary_dark)))
        requireView().findViewById<SuperTextView>(R.id.nextEmail).setDrawableTint(ResourceHelper.getColor(R.color._2ea7e0))
    }

    /**
     * The title says verify when the stored user has no e-mail, and change when one exists.
     */
    override fun startPresenter() {
        super.startPresenter()
        if (StringUtils2.isEmpty(PingMeApplication.instance.userSessionManager.queryUser().email)) {
            requireView().findViewById<TextView>(R.id.title).text = ResourceHelper.getString(R.string.verify_your_email)
        } else {
            requireView().findViewById<TextView>(R.id.title).text = ResourceHelper.getString(R.string.change_your_email)
        }
    }

    /**
     * On each resume refresh, hides the loading indicator and asks the presenter for the current
     * status.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        hideLoading()
        presenter?.loadCurrentStatus()
    }

    /**
     * Errors are only logged; this screen shows the user no message for them.
     */
    override fun onError(t: Throwable, status: Int, errorMsg: String) {
        Logger.e(t)
    }

    /**
     * The flag passed is true when the stored user already has an e-mail address.
     */
    override fun createPresenter(): VerificationCodePresenter {
        val verificationCodePresenter = VerificationCodePresenter(baseActivity, StringUtils2.isNotEmpty(PingMeApplication.instance.userSessionManager.queryUser().email))
        verificationCodePresenter.attachView(this)
        return verificationCodePresenter
    }

    /**
     * A positive countdown shows its value in tag3. Zero or less hides tag3 and clears the Next
     * button's tag, so the next press sends a new request instead of reopening ValidateActivity.
     */
    override fun showCountdown(type: Int, countdown: Long) {
        if (countdown > 0) {
            if (requireView().findViewById<TextView>(R.id.tag3).visibility == View.GONE) {
                requireView().findViewById<TextView>(R.id.tag3).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tag3).text = countdown.toString()
        } else {
            requireView().findViewById<SuperTextView>(R.id.nextEmail).tag = null
            requireView().findViewById<TextView>(R.id.tag3).visibility = View.GONE
        }
    }

    /** An e-mail address has no country. */
    override fun showCountry(countryInfo: CountryInfo) {}

    /**
     * Stores the given type in presenter.countdown and clears the field. With showAttempt(3),
     * countdown is 3, which is below 10. Later ValidateActivity starts then get true, and a
     * successful result posts RegisterEvent.
     */
    override fun showAttempt(type: Int) {

        presenter?.countdown = type

        requireView().findViewById<EditText>(R.id.editText).setText("")
    }

    /**
     * Starts the countdown and records "verifyId&email&" on the Next button so a repeat press can
     * reuse it. It then opens ValidateActivity the same way onNextClicked does for a reused tag.
     */
    override fun showVerificationRequest(result: RequestToVerifyVO, email: String) {
        presenter?.startCountdown(3)

        val tag = result.verifyid + "&" + email + "&"
        requireView().findViewById<SuperTextView>(R.id.nextEmail).tag = tag

        val verifyId = result.verifyid

        if (presenter!!.isFromSettings) {
            ValidateActivity.startFromFragmentWithType(this, verifyId, email, "", presenter?.countdown!! < 10, false, 4)
        } else {
            ValidateActivity.startFromFragment(this, verifyId, email, "", presenter?.countdown!! < 10, false)
        }
    }

    /**
     * Acts only on request code 254 with result code 256. Success needs a Result extra of 257; a
     * missing Result reads as 258 and reaches the failure log.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.t("=====requestCode $requestCode resultCode $resultCode")
        if (requestCode == 254 && resultCode == 256) {
            Logger.i("验证信息返回，检查是否已验证成功")
            if (data != null && data.getExtras() != null) {
                val extras = Objects.requireNonNull(data.extras) as Bundle
                val result = extras.getInt("Result", 258)
                if (result == 257) {//验证成功
                    LogUtils.t("验证成功")

                    // Stops the countdown, then posts RegisterEvent(true) when countdown is below
                    // 10, otherwise SetAccountEvent(true). BalanceFragment handles these in
                    // onRegisterEvent and onSetAccountEvent. The host activity finishes after
                    // exactly one of them.
                    presenter?.cancelCountdown(3)
                    val countdown = presenter?.countdown!!
                    if (countdown < 10) {
                        EventBus.getDefault().post(RegisterEvent(true))
                    } else {
                        //设置邮箱
                        EventBus.getDefault().post(SetAccountEvent(true))
                    }

                    baseActivity.finish()
                } else {
                    LogUtils.k("验证失败")
                }
            } else {
                LogUtils.k("验证失败")
            }

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
