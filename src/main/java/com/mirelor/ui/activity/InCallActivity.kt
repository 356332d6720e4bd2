/*
 * Runs the in-call screen. It reads a QRatesVO from the launching intent, asks the presenter to
 * start the call and load the rate notice and caller id, and draws the presenter's callbacks as
 * state text, number lines, recorder and end buttons. Button taps go to the presenter, and a
 * returned toggle state is shown as a pressed or normal button. Keypad input is sent to the
 * presenter and also appended to dialedNumber, which AnimatorEndListener reads when the keypad
 * opens. onBundleReady must run before anything reads mQRatesVO, and showError must run before
 * showCount(5), because both fields are lateinit and throw if read unset.
 */
package com.mirelor.ui.activity

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.coorchice.library.SuperTextView
import com.google.android.gms.ads.AdRequest
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.QRatesVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.InCallPresenter
import com.mirelor.ui.adapter.KeyPadAdapter
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.ActionGuard
import com.mirelor.utils.AdBannerLoader
import com.mirelor.utils.AdManager
import com.mirelor.utils.AudioSensorBinder
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.WrapContentGridLayoutManager

import ads.AdBannerView

import logging.Logger

import app.view.ChatComposeView

class InCallActivity : BaseMvpActivity<InCallPresenter>(), ChatComposeView {

    /**
     * Set only in onBundleReady, and read by onResumeRefresh and onRecorderClicked.
     */
    private lateinit var mQRatesVO: QRatesVO
    /**
     * Last text given to showError. showCount(5) reads it.
     */
    private lateinit var mResult: String
    /**
     * Stays null when the handshake has no banner unit id, so the safe call in onResume skips
     * loading.
     */
    private var adView: AdBannerView? = null
    /**
     * Set by showCount(6). Once it is true, onPause stops asking the presenter for a foreground
     * call.
     */
    private var isCallEnded: Boolean = false
    /**
     * Empty until showCount(5) stores the flattened result, which onPause then hands to
     * startForegroundCall.
     */
    private var recordResult: String = ""
    /**
     * Digits and signs typed on the in-call keypad, appended in order. For example, pressing 1
     * then 2 gives "12".
     */
    var dialedNumber: String = ""
    /**
     * First line of the last showError text. AnimatorEndListener restores it into tellNumber after
     * the keypad hides, because typing overwrote that view.
     */
    var tellNumberText: SpannableString = SpannableString("")
        private set

    companion object {

        /**
         * Starts the screen from the application object rather than an Activity, which is why
         * FLAG_ACTIVITY_NEW_TASK is set. SINGLE_TOP reuses an instance already on top. The extras
         * class loader is set so QRatesVO can be unparcelled.
         */
        fun start(qRates: QRatesVO) {
            val intent = Intent("com.mirelor.ui.activity.InCall")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.setPackage(PingMeApplication.mApp.packageName)
            val bundle = Bundle()
            // This key must match the one onBundleReady reads.
            bundle.putParcelable("-qRates_key-", qRates)
            intent.setExtrasClassLoader(QRatesVO::class.java.classLoader)
            intent.putExtras(bundle)
            PingMeApplication.mApp.startActivity(intent)
        }
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        findViewById<SuperTextView>(R.id.end).setOnClickListener { onEndClicked(it) }
        findViewById<SuperTextView>(R.id.keypad).setOnClickListener { onKeypadClicked(it) }
        findViewById<SuperTextView>(R.id.speaker).setOnClickListener { onSpeakerClicked(it) }
        findViewById<SuperTextView>(R.id.mute).setOnClickListener { onMuteClicked(it) }
        findViewById<SuperTextView>(R.id.holder).setOnClickListener { onHolderClicked(it) }
        findViewById<SuperTextView>(R.id.hide_keyPad).setOnClickListener { onHideKeypadClicked(it) }
        findViewById<SuperTextView>(R.id.recorder).setOnClickListener { onRecorderClicked(it) }
    }

    override fun onDestroy() {
        // The call service is stopped before the base class tears down.
        presenter?.stopCallService()
        super.onDestroy()
    }

    override fun onResume() {
        // Runs on every resume, including the first. It stops the service that onPause may have
        // asked for while the call was unfinished.
        presenter?.stopCallService()
        super.onResume()
        // adView is loaded only when ads are enabled and initViews created a banner.
        if (AdManager.isAdEnabled()) {
            adView?.loadAd(AdRequest.Builder().build())
        }
    }

    override fun onBackPressed() {
        // exitCall runs before the activity finishes. goBack reaches this path directly.
        presenter?.exitCall()
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // A call that has already ended (showCount(6)) is not handed to a foreground call.
        // Otherwise recordResult, possibly still empty, is passed on.
        if (!isCallEnded) {
            LogUtils.t("foregroundProcess")
            presenter?.startForegroundCall(recordResult)
        }
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    override fun onResumeRefresh() {
        // Depends on mQRatesVO from onBundleReady. The lateinit read throws if the bundle was
        // never delivered.
        presenter?.startCall(mQRatesVO.telCode, mQRatesVO.destNum)
        presenter?.loadRateNotice(mQRatesVO)
        presenter?.loadCallerId(mQRatesVO)
    }

    override fun showMessage(result: String) {
        // An empty result hides the caller-id label entirely instead of showing a blank one.
        if (StringUtils.isEmpty(result)) {
            findViewById<SuperTextView>(R.id.callId).visibility = View.GONE
        } else {
            findViewById<SuperTextView>(R.id.callId).visibility = View.VISIBLE
            findViewById<SuperTextView>(R.id.callId).text = result
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_compose
    }

    override fun initViews() {
        super.initViews()
        // The AudioSensorBinder observer is tied to this activity's lifecycle.
        lifecycle.addObserver(AudioSensorBinder())
        findViewById<ImageView>(R.id.bg_pic).setImageResource(R.mipmap.phone_bg)
        findViewById<SuperTextView>(R.id.mute).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.colorInCall)))
        findViewById<SuperTextView>(R.id.keypad).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.colorInCall)))
        findViewById<SuperTextView>(R.id.speaker).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.colorInCall)))
        findViewById<SuperTextView>(R.id.holder).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.colorInCall)))
        findViewById<SuperTextView>(R.id.end).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.colorInCall)))
        findViewById<SuperTextView>(R.id.hide_keyPad).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.colorInCall)))
        findViewById<SuperTextView>(R.id.recorder).addAdjuster(RippleRevealAdjuster(ResourceHelper.getColor2(R.color.colorInCall)))
        // The recorder stays disabled until the first showText call enables it.
        findViewById<SuperTextView>(R.id.recorder).isEnabled = false
        // 通话按键盘
        findViewById<MyRecyclerView>(R.id.keypad_layout).layoutManager = WrapContentGridLayoutManager(this, 3)
        // The grid is three columns wide.
        findViewById<MyRecyclerView>(R.id.keypad_layout).setHasFixedSize(true)
        // onClear and onDone do nothing here. Only digits and signs change state.
        findViewById<MyRecyclerView>(R.id.keypad_layout).adapter = KeyPadAdapter(this, object : KeyPadAdapter.KeyPadListener {
            override fun onClear() {

            }

            override fun onDigitClick(digit: Int) {
                // The digit is sent first. If sending throws, dialedNumber and the display stay
                // unchanged and the error is only logged.
                try {
                    presenter?.sendDialedDigit(digit)
                    // Appending the Int adds its decimal text: "12" plus 3 gives "123".
                    dialedNumber = StringBuffer(dialedNumber).append(digit).toString()
                    findViewById<TextView>(R.id.tellNumber).text = dialedNumber
                    // The second line is hidden while tellNumber shows typed digits.
                    // AnimatorEndListener may show it again after the keypad hides.
                    findViewById<TextView>(R.id.tellNumber2).visibility = View.GONE
                } catch (e: java.lang.Exception) {
                    LogUtils.w(e)
                }
            }

            override fun onDone() {

            }

            override fun onAmountSelected(sign: String) {
                // Same flow as onDigitClick, but for a sign string sent with sendDialedSign.
                try {
                    presenter?.sendDialedSign(sign)
                    dialedNumber = StringBuffer(dialedNumber).append(sign).toString()
                    findViewById<TextView>(R.id.tellNumber).text = dialedNumber
                    findViewById<TextView>(R.id.tellNumber2).visibility = View.GONE
                } catch (e: java.lang.Exception) {
                    LogUtils.w(e)
                }

            }

        }, false)
        val handShakingVO = PingMeApplication.mApp.cacheDaoManager.handShaking
        val callAdUnitId = handShakingVO.adUnits.bannerUnitId2
        // A banner is added only when the handshake provides a non-empty unit id. The !! is needed
        // because isEmpty does not smart-cast the nullable value.
        if (!StringUtils.isEmpty(callAdUnitId)) {
            val adView = AdBannerView(this)
            this.adView = adView
            adView.adUnitId = callAdUnitId!!
            AdBannerLoader.setupBanner(this, adView)
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            // The top margin equals the status bar height, so the banner sits just below the
            // status bar.
            layoutParams.setMargins(0, ScreenUtils.getStatusBarHeight(), 0, 0)
            // Inserting at index 1 places the banner after faceHolder's first child, so it draws
            // above that child.
            findViewById<RelativeLayout>(R.id.faceHolder).addView(adView, 1, layoutParams)
        }
        val canRecord = handShakingVO.canRecord
        // The recorder row is visible only when the handshake allows recording.
        if (canRecord) {
            findViewById<LinearLayout>(R.id.recorderHolder).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.recorderHolder).visibility = View.GONE
        }
    }

    /**
     * Each call updates the state text and re-enables the recorder, which initViews disabled.
     */
    override fun showText(time: String) {
        findViewById<TextView>(R.id.state).text = time
        findViewById<SuperTextView>(R.id.recorder).isEnabled = true
    }

    override fun showButtonEnabled(enabled: Boolean) {
        // true shows the play icon at normal1 size with the concluding text. false shows the pause
        // icon at normal5 size with the stopping text.
        if (enabled) {
            findViewById<SuperTextView>(R.id.recorder).setDrawableWidth(ResourceHelper.getDimensionPixelSize2(R.dimen.normal1).toFloat())
            findViewById<SuperTextView>(R.id.recorder).setDrawableHeight(ResourceHelper.getDimensionPixelSize2(R.dimen.normal1).toFloat())
            findViewById<SuperTextView>(R.id.recorder).setDrawable(R.drawable.icon_play)
            findViewById<TextView>(R.id.recording).setText(R.string.concluding)
        } else {
            findViewById<SuperTextView>(R.id.recorder).setDrawableWidth(ResourceHelper.getDimensionPixelSize2(R.dimen.normal5).toFloat())
            findViewById<SuperTextView>(R.id.recorder).setDrawableHeight(ResourceHelper.getDimensionPixelSize2(R.dimen.normal5).toFloat())
            findViewById<SuperTextView>(R.id.recorder).setDrawable(R.drawable.inrecord_pause_icon)
            findViewById<TextView>(R.id.recording).setText(R.string.stopping)
        }
    }

    override fun showCount(count: Int) {
        // 0 means loading, 1 to 4 mean calling, 5 stores the result, and 6 marks the call ended.
        // Any other count changes nothing.
        when (count) {
            0 -> {
                findViewById<TextView>(R.id.state).text = ResourceHelper.getString2(R.string.loading) + "..."
            }

            1,
            2,
            3,
            4 -> {
                findViewById<TextView>(R.id.state).text = ResourceHelper.getString2(R.string.calling) + "..."
            }
            6 -> {
                isCallEnded = true
                findViewById<TextView>(R.id.state).text = ResourceHelper.getString2(R.string.callEnd)
            }
            5 -> {
                // Line breaks are flattened to spaces for the foreground call, so "A\nB" becomes
                // "A B". This reads mResult, which showError must have set first.
                val text = if (mResult.contains("\n")) {
                    mResult.replace("\n", " ")
                } else {
                    mResult
                }
                recordResult = text
                // Only opacity changes here. Visibility was fixed in initViews from canRecord.
                findViewById<LinearLayout>(R.id.recorderHolder).alpha = 1f
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //拦击BACK键 back键无效
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onErrorMessage(throwable: Throwable, code: Int, message: String) {
        // Errors are only logged. The screen is not changed.
        Logger.e(throwable)
    }

    override fun createPresenter(): InCallPresenter {
        // The view is attached before the presenter is returned to the base class.
        val inCallPresenter = InCallPresenter(this)
        inCallPresenter.attachView(this)
        return inCallPresenter
    }

    override fun showHint(result: SpannableString) {
        findViewById<SuperTextView>(R.id.rate).text = result
    }

    override fun onBundleReady(bundle: Bundle) {
        // A missing parcelable throws IllegalStateException, so the screen cannot continue without
        // rates.
        mQRatesVO = bundle.getParcelable<QRatesVO>("-qRates_key-") ?: throw IllegalStateException("qRatesVO 不能为空！！！")
    }

    override fun goBack() {
        onBackPressed()
    }

    override fun showError(result: String) {
        this.mResult = result
        // The text is split at the first line break. For "ABC\nDEF", the index is 3, tellNumber
        // gets "ABC", and tellNumber2 gets "\nDEF" with the break kept.
        if (result.contains("\n")) {
            val indexLineBreak = result.indexOf("\n", 0, false)
            tellNumberText = SpannableString(result.substring(0, indexLineBreak))
            findViewById<TextView>(R.id.tellNumber).text = tellNumberText
            findViewById<TextView>(R.id.tellNumber2).text = result.substring(indexLineBreak, result.length)
        } else {
            // Without a break, tellNumber2 keeps whatever text it had before.
            tellNumberText = SpannableString(result)
            findViewById<TextView>(R.id.tellNumber).text = tellNumberText
        }
    }

    override fun showSuccess() {
        // The end button becomes opaque and tappable only after the presenter reports success.
        findViewById<SuperTextView>(R.id.end).alpha = 1f
        findViewById<SuperTextView>(R.id.end).isEnabled = true
    }

    private fun animateKeypad(show_hide: Boolean) {
        // The animation runs from 0 to 1 over 200 ms. updateKeypadAnimation maps that fraction to
        // alpha and scale, and AnimatorEndListener switches visibility at the start or end.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

            override fun onAnimationUpdate(animation: ValueAnimator) {
                updateKeypadAnimation(show_hide, this@InCallActivity, animation)
            }

        })
        animator.duration = 200

        animator.addListener(AnimatorEndListener(show_hide, this))
        animator.start()
    }

    private fun onKeypadClicked(view: View) {
        animateKeypad(true)
    }

    private fun onHideKeypadClicked(view: View) {
        animateKeypad(false)
    }

    private fun onEndClicked(view: View) {
        presenter?.hangUp()
    }

    private fun onSpeakerClicked(view: View) {
        // A null presenter counts as false, so the button shows its normal look.
        val result = presenter?.toggleSpeaker() ?: false
        if (result) {
            findViewById<SuperTextView>(R.id.speaker).setDrawable(ResourceHelper.getDrawable2(R.mipmap.inspeaker_buttom_icon_press))
            findViewById<SuperTextView>(R.id.speaker).solid = ResourceHelper.getColor2(R.color.colorPressed)
        } else {
            findViewById<SuperTextView>(R.id.speaker).setDrawable(ResourceHelper.getDrawable2(R.mipmap.inspeaker_buttom_icon_nor))
            findViewById<SuperTextView>(R.id.speaker).solid = ResourceHelper.getColor2(R.color.colorUnTouch)
        }
    }

    private fun onMuteClicked(view: View) {
        val result = presenter?.toggleMute() ?: false
        if (result) {
            findViewById<SuperTextView>(R.id.mute).setDrawable(ResourceHelper.getDrawable2(R.mipmap.inmute_buttom_icon_press))
            findViewById<SuperTextView>(R.id.mute).solid = ResourceHelper.getColor2(R.color.colorPressed)
        } else {
            findViewById<SuperTextView>(R.id.mute).setDrawable(ResourceHelper.getDrawable2(R.mipmap.inmute_buttom_icon_nor))
            findViewById<SuperTextView>(R.id.mute).solid = ResourceHelper.getColor2(R.color.colorUnTouch)
        }
    }

    private fun onHolderClicked(view: View) {
        // Fast repeat taps and a null presenter are ignored. The icon follows isCallInProgress,
        // and any exception falls back to the normal look.
        if (!ActionGuard.isFastClick() && presenter != null) {
            try {
                if (presenter!!.isCallInProgress()) {
                    findViewById<SuperTextView>(R.id.holder).setDrawable(ResourceHelper.getDrawable2(R.mipmap.inhold_buttom_icon_press))
                    findViewById<SuperTextView>(R.id.holder).solid = ResourceHelper.getColor2(R.color.colorPressed)
                } else {
                    findViewById<SuperTextView>(R.id.holder).setDrawable(ResourceHelper.getDrawable2(R.mipmap.inhold_buttom_icon_nor))
                    findViewById<SuperTextView>(R.id.holder).solid = ResourceHelper.getColor2(R.color.colorUnTouch)
                }
            } catch (e: java.lang.Exception) {
                LogUtils.w(e)
                findViewById<SuperTextView>(R.id.holder).setDrawable(ResourceHelper.getDrawable2(R.mipmap.inhold_buttom_icon_nor))
                findViewById<SuperTextView>(R.id.holder).solid = ResourceHelper.getColor2(R.color.colorUnTouch)
            }
        }
    }

    private fun onRecorderClicked(view: View) {
        try {
            // Needs mQRatesVO. Presenter failures are logged, and the screen state is left as is.
            presenter?.recordCallEvent(mQRatesVO.telCode, mQRatesVO.destNum)
        } catch (e: java.lang.Exception) {
            LogUtils.w(e)
        }
    }

    private fun updateKeypadAnimation(show_hide: Boolean, activity: InCallActivity, animation: ValueAnimator) {
        // show2hide rises from 0 to 1 when showing and falls from 1 to 0 when hiding. For example,
        // when hiding at fraction 0.25, show2hide is 0.75 and hide2show is 0.25, so the keypad is
        // at 75% opacity and the menu at 25%.
        val show2hide = if (show_hide) animation.animatedValue as Float else 1 - (animation.animatedValue as Float)
        val hide2show = 1 - show2hide

        activity.findViewById<LinearLayout>(R.id.menu).alpha = hide2show

        activity.findViewById<MyRecyclerView>(R.id.keypad_layout).alpha = show2hide

        // The hide button fades and scales together with the keypad.
        activity.findViewById<SuperTextView>(R.id.hide_keyPad).alpha = show2hide
        activity.findViewById<SuperTextView>(R.id.hide_keyPad).scaleX = show2hide
        activity.findViewById<SuperTextView>(R.id.hide_keyPad).scaleY = show2hide

        // Only the view that is appearing gets scaled. When showing, the keypad grows and the menu
        // only fades. When hiding, the menu grows and the keypad only fades.
        if (show_hide) {//显示keyPad
            //使用缩放效果
            activity.findViewById<MyRecyclerView>(R.id.keypad_layout).scaleX = show2hide
            activity.findViewById<MyRecyclerView>(R.id.keypad_layout).scaleY = show2hide
        } else { //隐藏keyPad
            //使用缩放效果
            activity.findViewById<LinearLayout>(R.id.menu).scaleX = hide2show
            activity.findViewById<LinearLayout>(R.id.menu).scaleY = hide2show
        }
    }


}
