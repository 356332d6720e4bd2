/*
 * Shows a server-generated image captcha and submits the typed text through the app domain's
 * confirmCaptcha. The image URL is rebuilt with the device id, a sign date and a signature when
 * the screen resumes, when reload is tapped, or when the server rejects the answer with code
 * 100011. loadCaptcha shows a loading dialog while the image loader fills the image view. A
 * successful check posts a NumberEvent and leaves. The text watcher only mirrors the input into
 * four boxes and recolours the commit button; it never submits.
 */
package com.mirelor.ui.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import io.reactivex.schedulers.Schedulers
import com.mirelor.base.BaseActivity
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.LoadingProgressDialog
import com.mirelor.widget.SimpleTextWatcher
import image.DrawableLoadListener
import app.dialog.MessageDialogBuilder as AlertDialogBuilder
import logging.Logger
import kotlinx.android.synthetic.main.third_activity_validate_captcha.*
import app.account.ApiClient
import app.account.SigningInterceptor
import org.greenrobot.eventbus.EventBus
import app.rx.SchedulerProvider
import app.exception.ApiException
import app.exception.NoNetworkException
import app.event.NumberEvent
import app.dao.manager.UserSystemInfoHolder

/**
 * 验证码
 */
class ValidateCaptchaActivity : BaseActivity() {

    companion object CompanionObject {
        /**
         * The message becomes the screen title in initViews. The screen is started with request
         * code 254, the same code the ValidateActivity starters use.
         */
        fun start(activity: BaseActivity, message: String) {
            val intent = Intent(activity, ValidateCaptchaActivity::class.java)
            val bundle = Bundle()
            bundle.putString("@_message_", message)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent, 254)
        }
    }

    /**
     * Each call shows the loading dialog. onLoaded dismisses it; onFailed dismisses it only for
     * error code -1000.
     */
    private fun loadCaptcha(imageUrl: String) {
        Logger.log("Load captcha $imageUrl")
        LoadingProgressDialog.show(this)
        val imageLoader = PingMeApplication.getInstance().imageLoader
        imageLoader.load(imageUrl, image, object : DrawableLoadListener {
            override fun onFailed(errorCode: Int) {
                if (errorCode == -1000) {
                    LoadingProgressDialog.dismiss(this@ValidateCaptchaActivity)
                }
            }

            override fun onLoaded(drawable: Drawable?, width: Int, height: Int) {
                LoadingProgressDialog.dismiss(this@ValidateCaptchaActivity)
                Logger.log("captcha w: $width h: $height")
            }
        })
    }

    private fun refreshCaptcha() {
        // The exact queryString text is both signed and placed in the URL ahead of the sign
        // parameter, so any change to its fields or their order changes what is signed. Clearing
        // the input also resets the four boxes through the watcher.
        val queryString = "captchaId=${UserSystemInfoHolder.getUserSystemInfo().getUNIQUE_DEVICE_ID()}&signDate=${FormatUtils.getSignDate()}"
        loadCaptcha(ApiClient.getBaseUrls() + "genCaptcha?$queryString&sign=${SigningInterceptor.sign(queryString)}")
        editText.setText("")
    }

    /**
     * Builds the same URL as refreshCaptcha but leaves the input untouched, so text typed before a
     * pause survives a resume while the image is replaced.
     */
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        val queryString = "captchaId=${UserSystemInfoHolder.getUserSystemInfo().getUNIQUE_DEVICE_ID()}&signDate=${FormatUtils.getSignDate()}"
        loadCaptcha(ApiClient.getBaseUrls() + "genCaptcha?$queryString&sign=${SigningInterceptor.sign(queryString)}")
    }

    override fun requiresBundle() = true

    override fun getLayoutId(): Int = 2131492934

    override fun initViews() {
        super.initViews()
        // Falls back to an empty title when the "@_message_" extra is absent.
        tv_title.text = getBundleArgs().getString("@_message_", "")
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        // Sends the raw, untrimmed input whatever its length; the four-character rule only affects
        // the button colour.
        commit.setOnClickListener {
            LoadingProgressDialog.show(this)
            // The check runs on Schedulers.io(). The result is handled on the main thread, so the
            // dialogs and navigation are safe to touch.
            PingMeApplication.getInstance().domain.confirmCaptcha(editText.text.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe({
                        // NumberEvent is posted before the dialog is dismissed and the screen
                        // closes. No result intent is set in this class.
                        EventBus.getDefault().post(NumberEvent())
                        LoadingProgressDialog.dismiss(this)
                        onBackPressed()
                    }, {
                        LoadingProgressDialog.dismiss(this)
                        if (it is ApiException) {
                            // Code 100011 gets a new captcha and empty input before the error
                            // dialog appears. Other ApiException codes keep the current image and
                            // text.
                            if (it.getReturnCode() == 100011) {
                                refreshCaptcha()
                            }
                            AlertDialogBuilder(this).setIcon(2131558866).setMessage(it.message).setOkButton { dialog, _ -> dialog.dismiss() }.create().show()
                        } else if (it is NoNetworkException) {
                            AlertDialogBuilder(this).setIcon(2131558866).setMessage(it.message).setOkButton { dialog, _ -> dialog.dismiss() }.create().show()
                        }
                    })

        }

        // 逐位显示输入的验证码，输满四位后提交按钮变色
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            // Fills the boxes the same way as ValidateActivity's watcher, but with a different
            // filled drawable. Reaching four trimmed characters switches the commit button's solid
            // colour, and dropping below four switches it back.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                val ss = s.toString().trim()
                if (ss.isNotEmpty()) {
                    code1.text = ss[0].toString()
                    code1.setDrawable(ResourceHelper.getDrawable2(2131231004))
                } else {
                    code1.text = ""
                    code1.setDrawable(ResourceHelper.getDrawable2(2131231003))
                }

                if (ss.length > 1) {
                    code2.text = ss[1].toString()
                    code2.setDrawable(ResourceHelper.getDrawable2(2131231004))
                } else {
                    code2.text = ""
                    code2.setDrawable(ResourceHelper.getDrawable2(2131231003))
                }

                if (ss.length > 2) {
                    code3.text = ss[2].toString()
                    code3.setDrawable(ResourceHelper.getDrawable2(2131231004))
                } else {
                    code3.text = ""
                    code3.setDrawable(ResourceHelper.getDrawable2(2131231003))
                }

                if (ss.length > 3) {
                    code4.text = ss[3].toString()
                    code4.setDrawable(ResourceHelper.getDrawable2(2131231004))
                    commit.setSolid(ResourceHelper.getColor2(2131099674))
                } else {
                    code4.text = ""
                    code4.setDrawable(ResourceHelper.getDrawable2(2131231003))
                    commit.setSolid(ResourceHelper.getColor2(2131099810))
                }
            }
        })

        // A manual reload also clears the typed text, which a resume does not.
        reload.setOnClickListener {
            refreshCaptcha()
        }
    }

}
