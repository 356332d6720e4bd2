/*
 * Runs the full-screen call screen for an in-app voice call and gives the presenter the call
 * details it was opened with. The companion object builds the extras bundle and opens the screen,
 * or it posts a notification or sends a broadcast instead. onBundleReady copies the extras into
 * fields. The presenter then drives the screen through showHint, showCount, showText, showError
 * and showToast, and the buttons and keypad call back into it. A background call service starts in
 * onPause while the call is live and stops in onResume and onDestroy.
 */
package com.mirelor.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.view.Choreographer
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.mirelor.R
import com.mirelor.base.BaseMvpActivity
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.AppInCallPresenter
import com.mirelor.ui.adapter.KeyPadAdapter
import com.mirelor.ui.adapter.RippleRevealAdjuster
import com.mirelor.utils.AppUtils
import com.mirelor.utils.AudioSensorBinder
import com.mirelor.utils.NotificationHelper2
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.FormatUtils as StringUtils
import com.mirelor.widget.EmptyAnimatorListener
import com.mirelor.widget.MyRecyclerView
import com.mirelor.widget.WrapContentGridLayoutManager
import logging.Logger
import app.view.ComposeView

class AppInCallActivity : BaseMvpActivity<AppInCallPresenter>(), ComposeView {

    /**
     * Digits and signs typed on the in-call keypad, added one at a time. It is shown in tellNumber
     * only while the keypad is open.
     */
    var inputNumber = ""

    /**
     * Ensures the delayed call setup in onResume is scheduled once for this instance, not on every
     * resume.
     */
    private var firstResume = true
    lateinit var mCountry: String
    /**
     * Set by the end button or by showCount state 6. Once true, onPause no longer starts the
     * background call service.
     */
    private var callEnded = false
    lateinit var mTelCode: String
    lateinit var mDestNum: String
    lateinit var mCallerName: String
    lateinit var mDestTel: String
    private lateinit var mCallId: String
    lateinit var mDestCountry: String
    /**
     * Stays empty until showCount reaches state 5, so a pause before then starts the call service
     * with an empty string.
     */
    private var callInfo = ""
    lateinit var mPhone: String
    /**
     * Text shown in tellNumber from the last showError. It is put back when the keypad closes,
     * because typed digits overwrite that view while the keypad is open.
     */
    var tellNumberText: SpannableString? = null
        private set

    var isFreeLine: Boolean = false
        private set

    /**
     * True only when the extras carried the answer-immediately flag, which startCall adds on its
     * broadcast path. It makes showHint press the start button by itself and lengthens the delay
     * before makeCall.
     */
    var isShouldAnswerImmediately: Boolean = false
        private set

    override fun getLayoutId(): Int = R.layout.activity_incall

    /**
     * Maps a call progress number from the presenter to the screen. Values 0 to 4 show the calling
     * text, 5 marks the call as connected, 6 marks it ended, and any other value is ignored.
     */
    override fun showCount(count: Int) {
        LogUtils.t(count)

        when (count) {
            0, 1, 2, 3, 4 -> findViewById<TextView>(R.id.state).text = ResourceHelper.getString(R.string.app_web_state_calling) + "..."
            5 -> {
                // Builds the line handed to the call service, for example a telCode of "49" and
                // phone "123456" give "<contact name> (+49) 123456".
                callInfo = PingMeApplication.mApp.contactManager.getContactName(mTelCode, mPhone) + " (+" + mTelCode + ") " + mPhone
                findViewById<LinearLayout>(R.id.recorderHolder).alpha = 1f
                val inAnima = ValueAnimator.ofFloat(0f, 1f)
                inAnima.duration = 400L
                inAnima.addListener(object : EmptyAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Mute and speaker are enabled only after the 400 ms fade-in of the menu
                        // has finished.
                        findViewById<SuperTextView>(R.id.mute).isEnabled = true
                        findViewById<SuperTextView>(R.id.speaker).isEnabled = true
                    }
                })
                inAnima.addUpdateListener { updateMenuAlpha(it) }
                inAnima.start()

                presenter?.cancelCallRequest(mDestNum, mPhone, mCallId)
            }
            6 -> {
                callEnded = true
                findViewById<TextView>(R.id.state).text = ResourceHelper.getString(R.string.app_web_state_ended)
            }
            else -> {
            }
        }
    }

    /**
     * When needPermission is true the recorder button shows the start drawable at the bottom
     * button size with the record label. Otherwise it shows the refresh drawable at the refresh
     * size with the permission label.
     */
    override fun showButtonEnabled(needPermission: Boolean) {
        if (needPermission) {
            findViewById<SuperTextView>(R.id.recorder).setDrawableWidth(ResourceHelper.getDimensionPixelSize(R.dimen.detail_bottom_btn_width).toFloat())
            findViewById<SuperTextView>(R.id.recorder).setDrawableHeight(ResourceHelper.getDimensionPixelSize(R.dimen.detail_bottom_btn_width).toFloat())
            findViewById<SuperTextView>(R.id.recorder).setDrawable(R.drawable.ssl_start)
            findViewById<TextView>(R.id.recording).text = ResourceHelper.getString(R.string.bottom_button_record)
        } else {
            findViewById<SuperTextView>(R.id.recorder).setDrawableWidth(ResourceHelper.getDimensionPixelSize(R.dimen.detail_refresh_width).toFloat())
            findViewById<SuperTextView>(R.id.recorder).setDrawableHeight(ResourceHelper.getDimensionPixelSize(R.dimen.detail_refresh_width).toFloat())
            findViewById<SuperTextView>(R.id.recorder).setDrawable(R.drawable.ssl_refresh)
            findViewById<TextView>(R.id.recording).text = ResourceHelper.getString(R.string.bottom_permission_btn)
        }
    }

    /**
     * Every string key falls back to "" when missing, so each lateinit field read here is assigned
     * once this has run.
     */
    override fun onBundleReady(bundle: Bundle) {
        super.onBundleReady(bundle)
        mCallId = bundle.getString("-CALL_ID-", "")
        mPhone = bundle.getString("-CALL_NUM-", "")
        mCallerName = bundle.getString("-CALLER_NAME-", "")
        mTelCode = bundle.getString("-CALL_TEL_CODE-", "")
        mCountry = bundle.getString("-COUNTRY_CODE-", "")
        mDestNum = bundle.getString("-DEST_NUM-", "")
        mDestTel = bundle.getString("-DEST_TEL_NUM-", "")
        mDestCountry = bundle.getString("-DEST_COUNTRY_CODE-", "")
        isFreeLine = bundle.getBoolean("-IS_FREE_LINE-", false)
        isShouldAnswerImmediately = bundle.getBoolean("_SHOULD_ANSWER_IMMEDIATELY_", false)
    }

    /**
     * The rate text set here is also the gate in onStartClicked: the start button does nothing
     * until this has set a non-empty text.
     */
    override fun showHint(result: SpannableString) {
        findViewById<SuperTextView>(R.id.rate).text = result
        if (isShouldAnswerImmediately) {
            findViewById<SuperTextView>(R.id.start).performClick()
        }
    }

    override fun requiresBundle(): Boolean {
        return true
    }

    /**
     * Reports the finished call to the presenter before the activity closes. Every finish path
     * goes through here, including showToast.
     */
    override fun finish() {
        presenter?.onCallFinished(mPhone, mTelCode)
        super.finish()
    }

    /**
     * With a line break, the first part goes to tellNumber and the second to tellNumber2. A result
     * that splits into three or more parts leaves both views unchanged.
     */
    override fun showError(result: String) {
        if (result.contains("\n")) {
            val errorArray = result.split("\n")
            if (errorArray.size == 1) {
                tellNumberText = SpannableString(errorArray[0])
                findViewById<TextView>(R.id.tellNumber).text = tellNumberText
            } else if (errorArray.size == 2) {
                tellNumberText = SpannableString(errorArray[0])
                findViewById<TextView>(R.id.tellNumber).text = tellNumberText
                findViewById<TextView>(R.id.tellNumber2).text = SpannableString(errorArray[1])
            }
        } else {
            tellNumberText = SpannableString(result)
            findViewById<TextView>(R.id.tellNumber).text = tellNumberText
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter?.registerCallReceiver()
    }

    override fun onDestroy() {
        presenter?.stopCallService()
        super.onDestroy()
    }

    /**
     * The back key is consumed, so the user cannot leave the call screen with it. All other keys
     * go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = if (keyCode == KeyEvent.KEYCODE_BACK) {
        true
    } else super.onKeyDown(keyCode, event)

    override fun onPause() {
        super.onPause()
        if (!callEnded) {
            LogUtils.t("foregroundProcess")
            presenter?.startCallService(callInfo)
        }
    }

    /**
     * Stops any call service started by onPause once the screen is visible again.
     */
    override fun onResume() {
        super.onResume()
        presenter?.stopCallService()

        if (firstResume) {
            firstResume = false
            // Setup waits 150 ms after the next frame on first resume only, so initCall and the
            // rate request run after the first layout.
            Choreographer.getInstance().postFrameCallbackDelayed({ delayedSetup(it) }, 150)
        }
    }

    override fun onStart() {
        super.onStart()
        setupCallBackground()
    }

    /**
     * Also enables the recorder button, which initViews leaves disabled.
     */
    override fun showText(time: String) {
        findViewById<TextView>(R.id.state).text = time
        findViewById<SuperTextView>(R.id.recorder).isEnabled = true
    }

    override fun showToast(key: String) {
        // An empty key closes the screen whatever call it shows
        if (StringUtils.isEmpty(key) || key == mCallId) {
            Logger.log("AppInCall goBack !!!")
            finish()
        }
    }

    /**
     * Builds the presenter with this activity and attaches it as the view before returning it.
     */
    override fun createPresenter(): AppInCallPresenter {
        val presenter = AppInCallPresenter(this)
        presenter.attachView(this)
        return presenter
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        findViewById<SuperTextView>(R.id.start).setOnClickListener { onStartClicked(it) }
        findViewById<SuperTextView>(R.id.end).setOnClickListener { onEndClicked(it) }
        findViewById<SuperTextView>(R.id.speaker).setOnClickListener { onSpeakerClicked(it) }
        findViewById<SuperTextView>(R.id.mute).setOnClickListener { onMuteClicked(it) }
        findViewById<SuperTextView>(R.id.keypad).setOnClickListener { onKeypadClicked(it) }
        findViewById<SuperTextView>(R.id.hide_keyPad).setOnClickListener { onHideKeypadClicked(it) }
        findViewById<SuperTextView>(R.id.recorder).setOnClickListener { onRecorderClicked(it) }
    }

    /**
     * Registers the audio sensor observer with this activity's lifecycle. It also adds a ripple to
     * each call button and sets up the keypad.
     */
    override fun initViews() {
        super.initViews()
        lifecycle.addObserver(AudioSensorBinder())

        findViewById<SuperTextView>(R.id.start).addAdjuster(RippleRevealAdjuster(R.color.white_29))
        findViewById<SuperTextView>(R.id.end).addAdjuster(RippleRevealAdjuster(R.color.white_29))
        findViewById<SuperTextView>(R.id.speaker).addAdjuster(RippleRevealAdjuster(R.color.white_29))
        findViewById<SuperTextView>(R.id.mute).addAdjuster(RippleRevealAdjuster(R.color.white_29))
        findViewById<SuperTextView>(R.id.recorder).addAdjuster(RippleRevealAdjuster(R.color.white_29))
        findViewById<SuperTextView>(R.id.recorder).isEnabled = false
        findViewById<SuperTextView>(R.id.keypad).addAdjuster(RippleRevealAdjuster(R.color.white_29))
        findViewById<SuperTextView>(R.id.hide_keyPad).addAdjuster(RippleRevealAdjuster(R.color.white_29))

        // Shows the destination, for example a mDestTel of "49" and mDestNum "123456" give
        // "<call-to label>: (+49) 123456".
        findViewById<SuperTextView>(R.id.callId).text = ResourceHelper.getString(R.string.activity_call_to) + ": (+" + mDestTel + ") " + mDestNum

        // Three columns make the keypad grid.
        val layoutManager = WrapContentGridLayoutManager(this, 3)
        findViewById<MyRecyclerView>(R.id.keypad_layout).layoutManager = layoutManager
        findViewById<MyRecyclerView>(R.id.keypad_layout).setHasFixedSize(true)
        findViewById<MyRecyclerView>(R.id.keypad_layout).adapter = KeyPadAdapter(this, object : KeyPadAdapter.KeyPadListener {
            // Each digit goes to the presenter and is also added to the local text, for example
            // "12" followed by 3 becomes "123". The second number line is hidden so only the typed
            // text shows.
            override fun onDigitClick(number: Int) {
                presenter?.onNumberClicked(number)
                val text = StringBuffer(inputNumber).append(number).toString()
                inputNumber = text
                findViewById<TextView>(R.id.tellNumber).text = inputNumber
                findViewById<TextView>(R.id.tellNumber2).visibility = View.GONE
            }

            override fun onAmountSelected(sign: String) {
                presenter?.onSignClicked(sign)
                val text = StringBuffer(inputNumber).append(sign).toString()
                inputNumber = text
                findViewById<TextView>(R.id.tellNumber).text = inputNumber
                findViewById<TextView>(R.id.tellNumber2).visibility = View.GONE
            }

            override fun onClear() {

            }

            override fun onDone() {

            }
        }, false)
        // The recording controls are shown only when the cached handshake allows recording;
        // otherwise they keep their layout visibility.
        if (PingMeApplication.mApp.cacheDaoManager.handShaking.canRecord) {
            findViewById<LinearLayout>(R.id.recorderHolder).visibility = View.VISIBLE
        }
    }

    /**
     * Called on each frame of the 0-to-1 fade in showCount state 5.
     */
    private fun updateMenuAlpha(animation: ValueAnimator) {
        findViewById<LinearLayout>(R.id.menu).alpha = animation.animatedValue as Float
    }

    /**
     * Shrinks the start button and its divider together, from 1 to 0, during the answer animation.
     */
    private fun updateStartScale(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        findViewById<SuperTextView>(R.id.start).scaleX = value
        findViewById<SuperTextView>(R.id.start).scaleY = value
        findViewById<View>(R.id.divide).scaleX = value
        findViewById<View>(R.id.divide).scaleY = value
    }

    /**
     * Ignores the tap until showHint has filled the rate text. This also stops an automatic click
     * from going through before a hint exists.
     */
    private fun onStartClicked(view: View) {
        if (StringUtils.isEmpty(findViewById<SuperTextView>(R.id.rate).text.toString())) {
            return
        }
        val outAnima = ValueAnimator.ofFloat(1f, 0f)
        outAnima.duration = 400L
        outAnima.addListener(object : EmptyAnimatorListener() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // Start and end are disabled for the 400 ms shrink so they cannot be tapped again
                // mid-animation.
                findViewById<SuperTextView>(R.id.start).isEnabled = false
                findViewById<SuperTextView>(R.id.end).isEnabled = false
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<SuperTextView>(R.id.start).isEnabled = true
                findViewById<SuperTextView>(R.id.end).isEnabled = true

                findViewById<View>(R.id.divide).visibility = View.GONE
                findViewById<SuperTextView>(R.id.start).visibility = View.GONE
                // Waits 2000 ms before makeCall when the call was switched in by the broadcast,
                // and 10 ms otherwise.
                val delay = if (isShouldAnswerImmediately) 2000L else 10L
                Choreographer.getInstance().postFrameCallbackDelayed({ presenter?.makeCall(mPhone, mTelCode, mDestNum, mDestTel, mCountry, mDestCountry, isFreeLine) }, delay)
            }
        })
        outAnima.addUpdateListener { updateStartScale(it) }
        outAnima.start()
    }

    /**
     * Sets callEnded before asking the presenter to end the call, so a pause that follows does not
     * start the call service.
     */
    private fun onEndClicked(view: View) {
        callEnded = true
        presenter?.endCall()
    }

    /**
     * The icon and background follow the state the presenter returns. A missing presenter counts
     * as off.
     */
    private fun onSpeakerClicked(view: View) {
        val isOn = presenter?.toggleSpeaker() ?: false

        if (isOn) {
            findViewById<SuperTextView>(R.id.speaker).setDrawable(ResourceHelper.getDrawable(R.mipmap.ico_speaker_on))
            findViewById<SuperTextView>(R.id.speaker).setSolid(ResourceHelper.getColor(R.color.white))
        } else {
            findViewById<SuperTextView>(R.id.speaker).setDrawable(ResourceHelper.getDrawable(R.mipmap.ico_speaker_off))
            findViewById<SuperTextView>(R.id.speaker).setSolid(ResourceHelper.getColor(R.color.call_btn_bg))
        }
    }

    private fun onMuteClicked(view: View) {
        // Same pattern as the speaker button: a white background with the on icon when muted, the
        // call button colour when not. A missing presenter counts as unmuted.
        val isMuted = presenter?.toggleMute() ?: false
        if (isMuted) {
            findViewById<SuperTextView>(R.id.mute).setDrawable(ResourceHelper.getDrawable(R.mipmap.ico_mute_on))
            findViewById<SuperTextView>(R.id.mute).setSolid(ResourceHelper.getColor(R.color.white))
        } else {
            findViewById<SuperTextView>(R.id.mute).setDrawable(ResourceHelper.getDrawable(R.mipmap.ico_mute_off))
            findViewById<SuperTextView>(R.id.mute).setSolid(ResourceHelper.getColor(R.color.call_btn_bg))
        }
    }

    private fun onKeypadClicked(view: View) {
        animateKeypad(true)
    }

    private fun onHideKeypadClicked(view: View) {
        animateKeypad(false)
    }

    private fun onRecorderClicked(view: View) {
        presenter?.recordCallEvent(mTelCode, mPhone, mDestTel, mDestNum)
    }

    /**
     * Runs from the frame callback posted in onResume. The frame time argument is not used.
     */
    private fun delayedSetup(l: Long) {
        presenter?.initCall(mPhone, mTelCode, mCountry, mCallerName)
        presenter?.requestAnswerRates(mDestNum, mDestTel, isFreeLine)
    }

    /**
     * Called from onStart, so the start icon and background image are set again each time the
     * screen becomes visible.
     */
    private fun setupCallBackground() {
        findViewById<SuperTextView>(R.id.start).setDrawable(R.mipmap.ico_call)
        findViewById<ImageView>(R.id.bg_pic).setImageResource(R.mipmap.call_bg)
    }

    /**
     * One 200 ms animator drives both directions. When showing, value goes 0 to 1, so the keypad
     * and hide button grow and fade in while the menu fades out. When hiding, value goes 1 to 0,
     * so at the midpoint both are at 0.5. While hiding, the menu scale is set from 1 - value, so
     * it starts at 0 and grows back to 1.
     */
    private fun animateKeypad(show: Boolean) {
        val outAnima = ValueAnimator.ofFloat(0f, 1f)
        outAnima.addUpdateListener {
            val value = if (show) it.animatedValue as Float else 1 - (it.animatedValue as Float)
            findViewById<LinearLayout>(R.id.menu).alpha = 1 - value
            findViewById<MyRecyclerView>(R.id.keypad_layout).alpha = value
            findViewById<SuperTextView>(R.id.hide_keyPad).alpha = value
            findViewById<SuperTextView>(R.id.hide_keyPad).scaleX = value
            findViewById<SuperTextView>(R.id.hide_keyPad).scaleY = value
            if (show) {
                findViewById<MyRecyclerView>(R.id.keypad_layout).scaleX = value
                findViewById<MyRecyclerView>(R.id.keypad_layout).scaleY = value
            } else {
                findViewById<LinearLayout>(R.id.menu).scaleX = (1 - value)
                findViewById<LinearLayout>(R.id.menu).scaleY = (1 - value)
            }
        }
        outAnima.duration = 200L
        outAnima.addListener(object : EmptyAnimatorListener() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The keypad views must be visible before the animation starts so the fade-in can
                // be seen. Typed digits replace the number line only when some exist.
                if (show) {
                    findViewById<SuperTextView>(R.id.hide_keyPad).visibility = View.VISIBLE
                    findViewById<MyRecyclerView>(R.id.keypad_layout).visibility = View.VISIBLE
                    if (!StringUtils.isEmpty(inputNumber)) {
                        findViewById<TextView>(R.id.tellNumber).text = inputNumber
                        findViewById<TextView>(R.id.tellNumber2).visibility = View.GONE
                    }
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // When hiding, the views are removed only at the end. The saved text from
                // showError comes back, and the second line is shown again only if it has text.
                if (!show) {
                    findViewById<SuperTextView>(R.id.hide_keyPad).visibility = View.GONE
                    findViewById<MyRecyclerView>(R.id.keypad_layout).visibility = View.GONE
                    findViewById<TextView>(R.id.tellNumber).text = tellNumberText
                    if (!TextUtils.isEmpty(findViewById<TextView>(R.id.tellNumber2).text) && findViewById<TextView>(R.id.tellNumber2).visibility == View.GONE)
                        findViewById<TextView>(R.id.tellNumber2).visibility = View.VISIBLE
                }
            }
        })
        outAnima.start()
    }

    companion object {
        /**
         * Does nothing for a null bundle. The new-task flag is set because the start comes from
         * the application context, not an activity.
         */
        fun launchWithExtras(bundle: Bundle?) {
            bundle ?: return
            val intent = Intent()
            intent.setClass(PingMeApplication.mApp, AppInCallActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.setPackage(PingMeApplication.mApp.packageName)
            intent.putExtras(bundle)

            PingMeApplication.mApp.startActivity(intent)
        }

        /**
         * Returns false when the call was handed to an already open call screen. It returns true
         * when it posted a notification or opened this screen.
         */
        fun startCall(callId: String, destNum: String, destTelCode: String, callNum: String, callerName: String, telCode: String,
                      countryCode: String, destCountryCode: String, isSysLine: Boolean): Boolean {
            val bundle = Bundle()
            bundle.putString("-CALL_ID-", callId)
            bundle.putString("-DEST_NUM-", destNum)
            bundle.putString("-DEST_TEL_NUM-", destTelCode)
            bundle.putString("-CALL_NUM-", callNum)
            bundle.putString("-CALLER_NAME-", callerName)
            bundle.putString("-CALL_TEL_CODE-", telCode)
            bundle.putString("-COUNTRY_CODE-", countryCode)
            bundle.putString("-DEST_COUNTRY_CODE-", destCountryCode)
            bundle.putBoolean("-IS_FREE_LINE-", isSysLine)

            // A call screen is already showing: tell it about the new call instead of opening another
            if (AppUtils.isTopActivity(InCallActivity::class.java.simpleName) || AppUtils.isTopActivity(AppInCallActivity::class.java.simpleName)) {
                Logger.log("前台正在通话中 发送广播提示有新来电")
                val intent = Intent()
                intent.action = "com.mirelor.service.CALL_NEW_CALL_IS_COMING"
                // The answer-immediately flag goes only into this broadcast bundle. A screen
                // opened from its extras presses start by itself once showHint runs.
                bundle.putBoolean("_SHOULD_ANSWER_IMMEDIATELY_", true)
                intent.putExtras(bundle)
                broadcast.BroadcastSupport.getInstance(PingMeApplication.mApp).sendBroadcast(intent)
                return false
            }

            // On Android 10 and above, while the app is in the background, the call is offered
            // through a notification carrying the launch intent instead of starting the activity
            // directly.
            if (AppUtils.isAppInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Logger.log("Android10以上版本且在后台运行")
                AppUtils.saveCallInfo(callNum, callerName, telCode, destTelCode, destNum)
                val intent = Intent()
                intent.setClass(PingMeApplication.mApp, AppInCallActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.setPackage(PingMeApplication.mApp.packageName)
                intent.putExtras(bundle)

                NotificationHelper2.showCallInNotificationApi26(PingMeApplication.mApp, intent, telCode, callNum, callerName, destTelCode, destNum)
                return true
            }
            Logger.log("不在通话中")
            // Saves the call details before opening the screen, the same as on the notification
            // path.
            AppUtils.saveCallInfo(callNum, callerName, telCode, destTelCode, destNum)
            val intent = Intent()
            intent.setClass(PingMeApplication.mApp, AppInCallActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.setPackage(PingMeApplication.mApp.packageName)
            intent.putExtras(bundle)

            PingMeApplication.mApp.startActivity(intent)
            return true
        }
    }
}
