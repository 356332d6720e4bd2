/*
 * Shows up to four call lines, each tied to a fixed tariff id (standard 116, economic 114, free
 * 200, callback 300), and lets the user pick one, with CallRatesPresenter holding the state and
 * doing the work. The presenter is built in createPresenter from the extras that launch writes.
 * onPostCreate then has it fill the header and reveals a holder for each line in its rates. Clicks
 * go to the presenter, which redraws the screen through the PickerView callbacks (showDate,
 * showTitle, showSubtitle, showStatus, showPicker, showProgress). The presenter flags
 * highRateActive, bannerShown and adDismissed decide, across onResume, onActivityResult and
 * onBackPressed, when the screen closes and whether it returns the rates with result code 260.
 */
package com.mirelor.ui.activity

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.Choreographer
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.google.android.gms.ads.AdRequest
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.base.BaseMvpActivity
import com.mirelor.been.QRatesVO
import com.mirelor.init.PingMeApplication
import com.mirelor.mvpframework.presenter.CallRatesPresenter
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.LoadingProgressDialog
import com.mirelor.widget.MyTextView
import com.mirelor.widget.RegisterPromptDialog
import ads.AdBannerView
import io.reactivex.Observable
import app.view.PickerView
import logging.Logger
import io.reactivex.functions.Consumer as ErrorConsumer
import app.exception.CallRateException as AdWatchException
import app.dao.manager.UserSettingsStore
import java.util.Locale

/**
 * The base class types the presenter as nullable, so every access below is guarded by a null check
 * and a missing presenter turns each action into a no-op.
 */
class ChooseLineActivity : BaseMvpActivity<CallRatesPresenter?>(), PickerView {
    override fun onResumeRefresh() {
        super.onResumeRefresh()
        if (presenter != null) {
            presenter!!.loadBannerOrCountdown()
        }
    }

    /**
     * Business errors are passed back to the presenter so it can offer its watch-ad dialog; the
     * error consumer is passed on unchanged.
     */
    override fun onBusinessError(adWatchException: AdWatchException, errorConsumer: ErrorConsumer<Throwable>) {
        if (presenter != null) {
            presenter!!.showWatchAdDialog(adWatchException, errorConsumer)
        }
    }

    override fun getLayoutId(): Int {
        return 2131492899
    }

    override fun initViews() {
        super.initViews()
        // Two sizings of the square time button, each with a corner radius of half its side so it
        // draws round. While highRateActive it gets a stroke width of 1. Otherwise it shows a
        // drawable as large as the button itself, so a side of 120 px gives radius 60 and a 120 x
        // 120 drawable.
        if (presenter != null && presenter!!.highRateActive) {
            val size = ResourceHelper.getDimensionPixelSize(2131165204)
            val layoutParams = LinearLayout.LayoutParams(size, size)
            layoutParams.setMargins(0, ResourceHelper.getDimensionPixelSize(2131165220), 0, 0)
            findViewById<MyTextView>(R.id.time).layoutParams = layoutParams
            findViewById<MyTextView>(R.id.time).setCorner(size / 2.0f)
            findViewById<MyTextView>(R.id.time).setStrokeWidth(1f)
        } else {
            val size2 = ResourceHelper.getDimensionPixelSize(2131165210)
            val layoutParams2 = LinearLayout.LayoutParams(size2, size2)
            layoutParams2.setMargins(0, ResourceHelper.getDimensionPixelSize(2131165219), 0, 0)
            findViewById<MyTextView>(R.id.time).layoutParams = layoutParams2
            findViewById<MyTextView>(R.id.time).layoutParams = layoutParams2
            findViewById<MyTextView>(R.id.time).setCorner(size2.toFloat() / 2.0f)
            findViewById<MyTextView>(R.id.time).setShowState(true)
            findViewById<MyTextView>(R.id.time).setDrawable(ResourceHelper.getDrawable(2131558481))
            findViewById<MyTextView>(R.id.time).setDrawableWidth(size2.toFloat() * 1.0f)
            findViewById<MyTextView>(R.id.time).setDrawableHeight(size2.toFloat() * 1.0f)
        }
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        // Each line passes its fixed tariff id to selectTariff. onPostCreate and showDate use the
        // same ids, so all three places must change together.
        findViewById<MyTextView>(R.id.standardLine).setOnClickListener { v: View? ->
            if (presenter != null) {
                presenter!!.selectTariff(116)
            }
        }
        findViewById<MyTextView>(R.id.economicLine).setOnClickListener { v: View? ->
            if (presenter != null) {
                presenter!!.selectTariff(114)
            }
        }
        findViewById<MyTextView>(R.id.freeLine).setOnClickListener { v: View? ->
            if (presenter != null) {
                presenter!!.selectTariff(200)
            }
        }
        findViewById<MyTextView>(R.id.callbackLine).setOnClickListener { v: View? ->
            if (presenter != null) {
                presenter!!.selectTariff(300)
            }
        }
        // Cancel goes through showProgress(true), which clears highRateActive before closing, so
        // no rates are returned.
        findViewById<SuperTextView>(R.id.cancel).setOnClickListener { v: View? -> showProgress(true) }
        // Ignored while highRateActive. Unregistered users get a register prompt. Registered users
        // trigger requestRates for tariffs below 300 and requestCallBack for 300 and above. A null
        // presenter reads as tariff -1, which would choose requestRates, but that call is then
        // skipped by its own null check.
        findViewById<MyTextView>(R.id.time).setOnClickListener { v: View? ->
            if (presenter != null && presenter!!.highRateActive) {
                return@setOnClickListener
            }
            if (!PingMeApplication.mApp.userSessionManager.isRegistered) {
                RegisterPromptDialog(this, ResourceHelper.getString(2131690208)).showDialog()
            } else {
                if ((if (presenter == null) -1 else presenter!!.currentTariff) < 300) {
                    if (presenter != null) {
                        presenter!!.requestRates()
                    }
                } else {
                    if (presenter != null) {
                        presenter!!.requestCallBack()
                    }
                }
            }
        }
    }

    /**
     * The header calls run before resolveTariffLine and before the line loop, so the title, caller
     * id and icon are requested first.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (presenter != null) {
            presenter!!.requestCallerId()
        }
        if (presenter != null) {
            presenter!!.loadCallTitle()
        }
        if (presenter != null) {
            presenter!!.bindCallIcon(findViewById(R.id.callId))
        }
        if (presenter != null) {
            presenter!!.resolveTariffLine()
        }
        // Counts the slots left empty. With two lines listed it ends at 2, and the divider below
        // gets weight 2.7.
        var lineCount = 4
        // The loop runs only when the presenter's line list is present and not empty. Each listed line
        // reveals its holder and takes one slot off lineCount, and any tariff id other than 116,
        // 114 or 200 fills the callback slot.
        if (presenter != null && presenter!!.rates != null && presenter!!.rates.lines != null && !presenter!!.rates.lines.isEmpty()) {
            LogUtils.w(presenter!!.rates)
            for (item in presenter!!.rates.lines) {
                if (item.tariffId == 116) {
                    --lineCount
                    findViewById<RelativeLayout>(R.id.standardLine_holder).visibility = View.VISIBLE
                    if (presenter != null) {
                        presenter!!.bindLineItem(findViewById(R.id.standardLine), item, ResourceHelper.getString(2131690704).uppercase(Locale.getDefault()))
                    }
                } else if (item.tariffId == 114) {
                    --lineCount
                    findViewById<RelativeLayout>(R.id.economicLine_holder).visibility = View.VISIBLE
                    if (presenter != null) {
                        presenter!!.bindLineItem(findViewById(R.id.economicLine), item, ResourceHelper.getString(2131690325).uppercase(Locale.getDefault()))
                    }
                } else if (item.tariffId == 200) {
                    --lineCount
                    findViewById<RelativeLayout>(R.id.freeLine_holder).visibility = View.VISIBLE
                    if (presenter != null) {
                        presenter!!.bindLineItem(findViewById(R.id.freeLine), item, ResourceHelper.getString(2131690374).uppercase(Locale.getDefault()))
                    }
                } else {
                    --lineCount
                    findViewById<RelativeLayout>(R.id.callbackLine_holder).visibility = View.VISIBLE
                    if (presenter != null) {
                        presenter!!.bindLineItem(findViewById(R.id.callbackLine), item, ResourceHelper.getString(2131690209).uppercase(Locale.getDefault()))
                    }
                }
            }
        }
        // May reschedule itself on later frames until the first visible line has been measured.
        syncDrawableWidth()
        // Width 1, height 0 and weight lineCount + 0.7 let the divider take up the space of the
        // missing lines. With all four shown the weight is 0.7; with none it is 4.7.
        findViewById<View>(R.id.bottomDivide).layoutParams = LinearLayout.LayoutParams(1, 0, lineCount + 0.7f)
    }

    override fun onResume() {
        super.onResume()
        // Once the presenter reports that its banner was shown, the loading dialog is dismissed,
        // highRateActive is set and the screen closes. onBackPressed therefore returns the rates
        // when the current tariff is below 300.
        if (presenter != null && presenter!!.bannerShown) {
            LoadingProgressDialog.dismiss(this)
            if (presenter != null) {
                presenter!!.highRateActive = true
            }
            onBackPressed()
        }
        // adDismissed closes the screen through showProgress(true), which clears highRateActive,
        // so this path returns no rates.
        if (presenter != null && presenter!!.adDismissed) {
            showProgress(true)
        }
    }

    override fun onStop() {
        super.onStop()
        LogUtils.t("onStop")
        // Clearing adDismissed on each stop keeps a flag set before this stop from closing the
        // screen on a later resume.
        if (presenter != null) {
            presenter!!.adDismissed = false
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // highRateActive is cleared before the default back handling runs, so a back key press
        // returns no rates.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (presenter != null) {
                presenter!!.highRateActive = false
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handled only for result code 259, and only when highRateActive is off or there is no
        // presenter. A registered user has the dial code saved and the observable completes. An
        // unregistered user makes it emit one item, which is logged as not registered.
        if (resultCode == 259 && (presenter == null || !presenter!!.highRateActive)) {
            // A title of "+12 Name" saves "12". Every plus sign is removed, not only the first,
            // before the split.
            subscribeWithCallbacks("saveTelCode", Observable.create<Any> { emitter ->
                if (PingMeApplication.mApp.userSessionManager.isRegistered) {
                    // the dial code is the first word of the title, without the leading "+"
                    CountryUtils.saveTelCode(findViewById<TextView>(R.id.title_text).text.toString().replace("+", "").split(" ")[0])
                    emitter.onComplete()
                } else {
                    emitter.onNext(Any())
                }
            }, { any -> Logger.d("has not registered") }, { error -> Logger.e(error) }, { onBackPressed() })
        }
    }

    override fun onBackPressed() {
        // The phone number and tariff are stored on each exit. Without a presenter they are stored
        // as an empty number and tariff -1.
        UserSettingsStore.setNumberCount(presenter?.phoneNumber ?: "", if (presenter == null) -1 else presenter!!.currentTariff)
        // hand the rates back to the caller when a non-callback line was picked
        if (presenter != null && presenter!!.highRateActive && presenter!!.currentTariff < 300 && presenter!!.rates != null) {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putParcelable("-QRatesVO-", presenter!!.rates)
            intent.putExtras(bundle)
            // Other exits set no result here.
            setResult(260, intent)
        }
        super.onBackPressed()
    }

    /**
     * createPresenter reads the rates and number with !!, so the screen needs the extras that
     * launch writes; a missing value throws there.
     */
    override fun requiresBundle(): Boolean {
        return true
    }

    override fun createPresenter(): CallRatesPresenter {
        val bundle = getBundleArgs()
        //初始化
        val presenter = CallRatesPresenter(this, bundle.getParcelable<QRatesVO>("-QRatesVO-")!!, bundle.getString("-NumberInfo-")!!, bundle.getBoolean("-callImmediately-"))
        // attachView links the presenter to this PickerView before the base class receives it.
        presenter.attachView(this)
        return presenter
    }

    /**
     * Redraws the selection. The line whose id equals currentTariff gets setShowState2(true),
     * drawable currPos and the highlight color, and the other three get lastPos and the normal
     * color. With currentTariff 114 only economicLine is highlighted, and an id outside the four
     * highlights none.
     */
    override fun showDate(year: Int, currPos: Int, lastPos: Int) {
        findViewById<MyTextView>(R.id.standardLine).setShowState2(presenter != null && presenter!!.currentTariff == 116)
        findViewById<MyTextView>(R.id.economicLine).setShowState2(presenter != null && presenter!!.currentTariff == 114)
        findViewById<MyTextView>(R.id.freeLine).setShowState2(presenter != null && presenter!!.currentTariff == 200)
        findViewById<MyTextView>(R.id.callbackLine).setShowState2(presenter != null && presenter!!.currentTariff == 300)
        findViewById<MyTextView>(R.id.standardLine).setDrawable(if (presenter != null && presenter!!.currentTariff == 116) currPos else lastPos)
        findViewById<MyTextView>(R.id.economicLine).setDrawable(if (presenter != null && presenter!!.currentTariff == 114) currPos else lastPos)
        findViewById<MyTextView>(R.id.freeLine).setDrawable(if (presenter != null && presenter!!.currentTariff == 200) currPos else lastPos)
        findViewById<MyTextView>(R.id.callbackLine).setDrawable(if (presenter != null && presenter!!.currentTariff == 300) currPos else lastPos)
        val highTextColor = ResourceHelper.getColor(2131099913)
        val normalTextColor = ResourceHelper.getColor(2131099669)
        findViewById<MyTextView>(R.id.standardLine).setTextColor(if (presenter != null && presenter!!.currentTariff == 116) highTextColor else normalTextColor)
        findViewById<MyTextView>(R.id.economicLine).setTextColor(if (presenter != null && presenter!!.currentTariff == 114) highTextColor else normalTextColor)
        findViewById<MyTextView>(R.id.freeLine).setTextColor(if (presenter != null && presenter!!.currentTariff == 200) highTextColor else normalTextColor)
        findViewById<MyTextView>(R.id.callbackLine).setTextColor(if (presenter != null && presenter!!.currentTariff == 300) highTextColor else normalTextColor)
    }

    /**
     * Puts the presenter's banner view into faceHolder and starts loading it with a default
     * AdRequest.
     */
    override fun showPicker(bannerView: AdBannerView) {
        findViewById<RelativeLayout>(R.id.faceHolder).addView(bannerView)
        bannerView.loadAd(AdRequest.Builder().build())
    }

    override fun showSubtitle(sub: String) {
        // callId is also the view handed to bindCallIcon in onPostCreate, so the subtitle and the
        // icon share one view.
        findViewById<SuperTextView>(R.id.callId).visibility = View.VISIBLE
        findViewById<SuperTextView>(R.id.callId).text = sub
    }

    override fun showTitle(title: SpannableString) {
        findViewById<TextView>(R.id.title_text).text = title
    }

    override fun showStatus(status: String) {
        // The status text is drawn on the round time button that initViews sized.
        findViewById<MyTextView>(R.id.time).text = status
    }

    /**
     * Both branches close the screen. true also clears highRateActive and dismisses the loading
     * dialog, so only the false branch can return rates, and only when highRateActive is already
     * set.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            if (presenter != null) {
                presenter!!.highRateActive = false
            }
            LoadingProgressDialog.dismiss(this)
            onBackPressed()
        } else {
            onBackPressed()
        }
    }

    /**
     * Takes the measured width of the first visible line in the order standard, economic, free,
     * callback, falling back to callback when none is visible. It then gives that width to all
     * four drawables so they line up.
     */
    private fun syncDrawableWidth() {
        val minWidth: Int
        minWidth =
                if (findViewById<RelativeLayout>(R.id.standardLine_holder).visibility == View.VISIBLE) {
                    findViewById<MyTextView>(R.id.standardLine).measuredWidth
                } else if (findViewById<RelativeLayout>(R.id.economicLine_holder).visibility == View.VISIBLE) {
                    findViewById<MyTextView>(R.id.economicLine).measuredWidth
                } else if (findViewById<RelativeLayout>(R.id.freeLine_holder).visibility == View.VISIBLE) {
                    findViewById<MyTextView>(R.id.freeLine).measuredWidth
                } else {
                    findViewById<MyTextView>(R.id.callbackLine).measuredWidth
                }
        // A width of 0 means layout has not measured the view yet, so the same check is repeated
        // after a 20 ms frame delay.
        if (minWidth == 0) {
            // not measured yet, retry on a later frame
            Choreographer.getInstance().postFrameCallbackDelayed({ syncDrawableWidth() }, 20)
        } else {
            findViewById<MyTextView>(R.id.standardLine).setDrawableWidth(minWidth * 1.0f)
            findViewById<MyTextView>(R.id.economicLine).setDrawableWidth(minWidth * 1.0f)
            findViewById<MyTextView>(R.id.freeLine).setDrawableWidth(minWidth * 1.0f)
            findViewById<MyTextView>(R.id.callbackLine).setDrawableWidth(minWidth * 1.0f)
            // requestLayout and postInvalidate make the holder re-measure and redraw with the new
            // drawable widths.
            findViewById<LinearLayout>(R.id.holder).requestLayout()
            findViewById<LinearLayout>(R.id.holder).postInvalidate()
        }
    }

    companion object {
        /**
         * Writes the three extras that createPresenter reads, under the same keys, and starts the
         * screen for a result with request code 254. The options are passed as the start bundle
         * only when given.
         */
        @SuppressLint("RestrictedApi")
        fun launch(context: BaseActivity, rates: QRatesVO, phoneNumber: String, options: ActivityOptions?, callImmediately: Boolean) {
            val intent = Intent(context, ChooseLineActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("-QRatesVO-", rates)
            bundle.putString("-NumberInfo-", phoneNumber)
            bundle.putBoolean("-callImmediately-", callImmediately)
            intent.putExtras(bundle)
            if (options != null) {
                context.startActivityForResult(intent, 254, options.toBundle())
            } else {
                context.startActivityForResult(intent, 254)
            }
        }
    }
}
