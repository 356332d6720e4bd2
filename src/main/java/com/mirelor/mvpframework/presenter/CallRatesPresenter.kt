/*
 * Drives a call screen for one phone number: it picks a rate line (tariff), asks the server for
 * rates or a callback, and reports the results to a PickerView through show and hide calls. The
 * methods share rates, currentTariff and highRateActive. The constructor loads the tariff from a
 * per-number store, resolveTariffLine checks it against rates.lines, bindLineItem and selectTariff
 * read it, and requestRates saves it back. While highRateActive is true, both the countdown in
 * loadBannerOrCountdown and a choice in selectTariff send tariff 300 to requestCallBack and any
 * other tariff to requestRates. Work runs as keyed subscriptions on the activity, so "qRates" and
 * "time" can be cancelled by key.
 */
package com.mirelor.mvpframework.presenter

import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.RelativeLayout
import app.ads.AdBannerView
import app.ads.AdFullScreenCallback
import app.ads.rewarded.AdLoadListener
import app.ads.rewarded.AdLoadResult
import app.api.CallerIdApi
import app.model.CallRecord
import app.dao.manager.UserSettingsStore
import app.dialog.MessageDialogBuilder
import io.reactivex.functions.Consumer as ErrorConsumer
import logging.Logger
import app.exception.CallRateException as AdWatchException
import app.exception.ApiException
import app.view.PickerView
import com.blankj.utilcode.util.LogUtils
import com.coorchice.library.SuperTextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.CountryInfo
import com.mirelor.been.QRatesVO
import com.mirelor.been.RatesItem
import com.mirelor.been.SendCallbackVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AdBannerLoader
import com.mirelor.utils.AdManager
import com.mirelor.utils.AppUtils
import com.mirelor.utils.CountryUtils
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import com.mirelor.utils.ScreenUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import recyclerbase.BasePresenter

/**
 * number becomes phoneNumber, which holds no country code; the methods below put the telCode of
 * the country selected in UserSettingsStore in front of it.
 */
class CallRatesPresenter(activity: BaseActivity, rates: QRatesVO, number: String, hasCallback: Boolean) : BasePresenter<PickerView?>(activity) {
    private val callRepository: CallerIdApi = CallerIdApi()
    var rates: QRatesVO
    val phoneNumber: String
    /**
     * Starts from hasCallback, and requestRates sets it true once the user accepts the returned
     * rates. While it is true, loadCallTitle builds no number title, loadBannerOrCountdown counts
     * down instead of showing a banner, and selectTariff starts a request at once.
     */
    var highRateActive = false

    var bannerShown = false
        private set
    /**
     * Set only by the full-screen callback registered in loadInterstitialAd, when the rewarded ad
     * is closed.
     */
    var adDismissed = false

    /**
     * Length of the countdown in loadBannerOrCountdown: the view shows 4 down to 0.
     */
    private val countdownSeconds = 4.toLong()

    /**
     * Tariff id of the chosen line. init reads it from UserSettingsStore, resolveTariffLine
     * corrects it and selectTariff changes it. A value of 300 routes to requestCallBack instead of
     * requestRates.
     */
    var currentTariff: Int
        private set
    /**
     * Declared var because bindCallIcon swaps in another drawable, so lines bound after that call
     * use the new one.
     */
    private var selectedBackgroundRes: Int
    private val unselectedBackgroundRes: Int
    /**
     * Asks the server to call phoneNumber back, using the country and caller id saved in
     * UserSettingsStore. The outgoing call record is written to recents only when the user taps OK
     * on the tip dialog.
     */
    fun requestCallBack() {
        if (view != null) view!!.showLoading()
        // Read once and reused inside the OK handler, so the record's country and phone match what
        // was sent.
        val countryInfo = CountryUtils.getCountryInfo(UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY)
        val compos = PingMeApplication.mApp.domain.sendCallback(phoneNumber, countryInfo.telCode,
                UserSettingsStore.userSettingsInfo.MY_CALLER_ID)
        activity!!.subscribeKeyed("callBack", compos,
                object : Consumer<SendCallbackVO> {
                    override fun accept(callBack: SendCallbackVO) {
                        if (view != null) view!!.hideLoading()
                        MessageDialogBuilder(activity)
                                .setMessage(callBack.tip)
                                .setOkButton { dialog, which ->
                                    dialog.dismiss()
                                    val record: CallRecord = CallRecord()
                                    record.setDestCountry(countryInfo!!.shortName)
                                    // Gives the same form as the title in loadCallTitle, for
                                    // example "+44 12345".
                                    record.setPhone("+" + countryInfo.telCode + " " + phoneNumber)
                                    record.setType(-1001L)
                                    record.setOutgoing(true)
                                    record.setTime(System.currentTimeMillis())
                                    record.setName(PingMeApplication.mApp.contactManager
                                            .findContactName(countryInfo.telCode, phoneNumber))
                                    PingMeApplication.mApp.recentManager.saveRecord(record)
                                    if (view != null) view!!.showProgress(false)
                                }.create().show()
                    }
                },
                Consumer<Throwable> { throwable: Throwable? ->
            if (view != null) view!!.hideLoading()
            Logger.e(throwable)
            // Failure passes true to showProgress, as every error path in this class does; success
            // paths pass false.
            if (view != null) view!!.showProgress(true)
        })
    }

    /**
     * In normal mode it builds a "+code number" title off the main flow. In high-rate mode it
     * shows the dialer title only when exactly one line is offered, and otherwise leaves the title
     * as it is.
     */
    fun loadCallTitle() {
        if (!highRateActive) activity!!.subscribeKeyed("crateTitle", Observable.create { observer: ObservableEmitter<SpannableString> ->
            val number: String = "+" + CountryUtils.getCountryInfo(UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY).telCode + " " + phoneNumber
            val spanText: SpannableString = SpannableString(number)
            spanText.setSpan(AbsoluteSizeSpan(ResourceHelper.getDimensionPixelSize(R.dimen.font_size_title)), 0, number.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // Colors only the "+code" part: for "+44 12345" the span covers 0..3, that is "+44".
            // The space is inserted above, so indexOf always finds it.
            spanText.setSpan(ForegroundColorSpan(ResourceHelper.getColor(R.color.colorTitle)), 0, number.indexOf(" "), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            observer.onNext(spanText)
            observer.onComplete()
        }, Consumer { title: SpannableString ->
            if (view != null) view!!.showTitle(title)
        }, Consumer<Throwable> { throwable: Throwable? ->
            Logger.e(throwable)
            // If building the title throws, the bare number without its country code is shown.
            if (view != null) view!!.showTitle(SpannableString(phoneNumber))
        }) else if (rates.lines.size == 1) if (view != null) view!!.showTitle(SpannableString(ResourceHelper.getString(R.string.call_place_dialer_title)))
    }

    /**
     * Shows the caller id as the subtitle. On any failure it shows a fixed "caller: unavailable"
     * text built from resources.
     */
    fun requestCallerId() {
        activity!!.subscribeKeyed("getCallerId", callRepository.getCallerId(),
                object : Consumer<String> {
                    override fun accept(subTitle: String) {
                        if (view != null) view!!.showSubtitle(subTitle)
                    }


                }, Consumer<Throwable> { throwable: Throwable? ->
            Logger.e(throwable)
            if (view != null) view!!.showSubtitle(ResourceHelper.getString(R.string.text_caller) + ": " + ResourceHelper.getString(R.string.details_caller_unavailable))
        })
    }

    /**
     * Members get ico_vip and others ico_vip42. This call also replaces selectedBackgroundRes, so
     * it must run before bindLineItem for the selected line to use the new background. handShaking
     * must be non-null here.
     */
    fun bindCallIcon(callId: SuperTextView) {
        selectedBackgroundRes = R.drawable.shape_dal_100_20dp_f7f7f7_white_effect
        callId.setDrawable(if (PingMeApplication.mApp.cacheDaoManager.handShaking!!.isMembership) ResourceHelper.getDrawable(R.drawable.ico_vip) else ResourceHelper.getDrawable(
                R.drawable.ico_vip42))
    }

    /**
     * Runs a countdown in high-rate mode, and otherwise shows a bottom ad banner.
     */
    fun loadBannerOrCountdown() {
        if (highRateActive) {
            val unit: TimeUnit = TimeUnit.SECONDS
            // doOnSubscribe shows "4" at once. The interval ticks 0..4 each arrive 1 s late and
            // map to 4, 3, 2, 1, 0, so "4" shows twice and "0" arrives after about 5 s. On
            // completion, tariff 300 calls requestCallBack and any other tariff calls
            // requestRates. selectTariff cancels "time" by key.
            activity!!.subscribeWithCallbacks("time",
                    Observable.interval(0, 1, unit)
                            .delay(1, unit)
                            .doOnSubscribe { disposable -> if (view != null) view!!.showStatus(countdownSeconds.toString()) }
                            .take(countdownSeconds + 1)
                            .map { take -> countdownSeconds - take },
                    Consumer { aLong: Long? ->
                        if (view != null) view!!.showStatus(aLong.toString())
                    },
                    Consumer { throwable: Throwable? -> Logger.e(throwable) },
                    Action {
                if (currentTariff == 300) requestCallBack() else requestRates()
            })
        } else {
            val bannerUnitId3: String = PingMeApplication.mApp.cacheDaoManager.handShaking.adUnits.bannerUnitId3
            // The banner appears only when the unit id is non-empty, AdManager is initialized and
            // the user is not a member.
            if (!FormatUtils.isEmpty(bannerUnitId3) && AdManager.isInitialized && !PingMeApplication.mApp.cacheDaoManager.handShaking
                            .isMembership) {
                val adView: AdBannerView = AdBannerView(activity)
                adView.adUnitId = bannerUnitId3
                AdBannerLoader.loadBanner(activity, adView)
                val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                // Full width and pinned to the parent bottom, with a top margin equal to the
                // status bar height.
                layoutParams.setMargins(0, ScreenUtils.getStatusBarHeight(), 0, 0)
                adView.layoutParams = layoutParams
                if (view != null) view!!.showPicker(adView)
            }
        }
    }

    fun resolveTariffLine() {
        // tariff 114 falls back to 116, then to 200, depending on the offered lines
        if (currentTariff == 114) {
            var has116: Boolean = false
            var has114: Boolean = false
            if (rates.lines != null && rates.lines.size > 0) {
                for (item in rates.lines) {
                    if (item.tariffId == 114) {
                        has114 = true
                    }
                    if (item.tariffId == 116) {
                        has116 = true
                    }
                }
            }
            Logger.a(has116.toString() + "---" + has114.toString())
            if (has114) {
                currentTariff = 114
            } else if (has116) {
                currentTariff = 116
            } else {
                currentTariff = 200
            }
        }

        /*如果保存的tariff 不存在，则使用默认的线路*/
        var bFind: Boolean = false
        var item: RatesItem? = null
        // An empty lines list leaves bFind false, so the tariff becomes defaultLine.
        for (x in rates.lines) {
            item = x
            if (currentTariff == item.tariffId) {
                bFind = true
                break
            }
        }
        if (!bFind) {
            currentTariff = rates.defaultLine
        }
    }

    /**
     * Builds a two-line label: the line name without " LINE", then "$rate/" and the inc_min text.
     * Text before the first "$" is bold at the line-name size, and the rest is normal at the
     * smaller size. For example, "GOLD LINE" gives "GOLD\n$...", with indexOf 5 and the bold span
     * over 0..5.
     */
    fun bindLineItem(view: SuperTextView, item: RatesItem, line: String) {
        val lineSb: StringBuffer = StringBuffer()
        lineSb.append(line.replace(" LINE", "")).append("\n")
                .append("$").append(FormatUtils.formatFourDecimals(item.rates))
                .append("/")
                .append(ResourceHelper.getString(R.string.inc_min))
        val lineSpanText: SpannableString = SpannableString(lineSb.toString())
        val indexOf: Int = lineSb.toString().indexOf("$")
        // The match with currentTariff drives setShowState2, the background and the text color
        // together.
        val boolean: Boolean = item.tariffId == currentTariff
        lineSpanText.setSpan(StyleSpan(Typeface.BOLD), 0, indexOf, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        lineSpanText.setSpan(StyleSpan(Typeface.NORMAL), indexOf, lineSb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        lineSpanText.setSpan(AbsoluteSizeSpan(ResourceHelper.getDimensionPixelSize(R.dimen.font_size_text_which_line)), 0, indexOf, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        lineSpanText.setSpan(AbsoluteSizeSpan(ResourceHelper.getDimensionPixelSize(R.dimen.font_size_text_inc_min)), indexOf, lineSb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        view.text = lineSpanText
        view.setShowState2(boolean)
        if (boolean) {
            view.setDrawable(selectedBackgroundRes)
            view.setTextColor(ResourceHelper.getColor(R.color.white))
        } else {
            view.setDrawable(unselectedBackgroundRes)
            view.setTextColor(ResourceHelper.getColor(R.color.colorText))
        }
    }

    /**
     * Cancels any earlier "qRates" request, so only the answer for the latest tariff is handled.
     * The tariff is saved for phoneNumber as soon as the request is subscribed. If the server
     * answers with a different destNum, it is saved for that number too, and init reads it back
     * next time.
     */
    fun requestRates() {
        activity!!.cancelSubscription("qRates")
        if (view != null) view!!.showLoading()
        activity!!.subscribeKeyed("qRates", callRepository.getRates(phoneNumber, currentTariff.toString())
                .doOnSubscribe { disposable -> UserSettingsStore.setNumberCount(phoneNumber, currentTariff) }

                .doOnNext { qRatesVO ->
                    if (!phoneNumber.equals(qRatesVO!!.destNum)) {
                        UserSettingsStore.setNumberCount(qRatesVO.destNum, currentTariff)
                    }
                },


                Consumer { qRatesVO ->
                    if (view != null) {
                        view!!.hideLoading()
                    }
                    // An empty tryHighRateHint adopts the rates at once. Otherwise the user must
                    // confirm with continue_to_call; choosing share instead leaves rates and
                    // highRateActive unchanged.
                    if (FormatUtils.isEmpty(qRatesVO!!.tryHighRateHint)) {
                        rates = qRatesVO
                        highRateActive = true
                        if (view != null) view!!.showProgress(false)
                    } else {
                        MessageDialogBuilder(activity)
                                .setMessage(qRatesVO.tryHighRateHint)
                                .setPositiveButton(R.string.continue_to_call) { dialog, which ->
                                    if (dialog != null) dialog.dismiss()
                                    rates = qRatesVO
                                    highRateActive = true
                                    if (view != null) view!!.showProgress(false)
                                }
                                .setNegativeButton(R.string.share_call) { dialog, which ->
                                    if (dialog != null) dialog.dismiss()
                                    shareCallNumber()
                                }
                                .create().show()
                    }
                },



                Consumer { throwable: Throwable? ->
            if (throwable is ApiException) {
                // Return code 300022 offers sharing the number instead of calling. The same code
                // is passed as the last argument to subscribeKeyed.
                if ((throwable as ApiException?)!!.returnCode == 300022) {
                    if (view != null) view!!.hideLoading()
                    MessageDialogBuilder(activity)
                            .setMessage((throwable as ApiException?)!!.message)
                            .setPositiveButton(R.string.share_call) { dialog, which ->
                                if (dialog != null) dialog.dismiss()
                                shareCallNumber()
                            }
                            .setNegativeButton(R.string.cancel) { dialog, which ->
                                if (dialog != null) dialog.dismiss()
                                if (view != null) view!!.showProgress(true)
                            }
                            .create().show()
                } else {
                    if (view != null) view!!.showProgress(true)
                }
            } else {
                if (view != null) view!!.showProgress(true)
            }
        }, 300022)
    }

    /**
     * Records the tariff and redraws the lines through showDate. In high-rate mode it first
     * cancels the "time" countdown, so its completion cannot start a second request. In normal
     * mode nothing is requested.
     */
    fun selectTariff(tariffId: Int) {
        currentTariff = tariffId
        if (view != null) view!!.showDate(tariffId, selectedBackgroundRes, unselectedBackgroundRes)
        if (tariffId != 300) {
            if (highRateActive) {
                activity!!.cancelSubscription("time")
                requestRates()
            }
        } else {
            if (highRateActive) {
                activity!!.cancelSubscription("time")
                requestCallBack()
            }
        }
    }

    /**
     * Shares the friend_may_call text followed by "(+44) 12345" through a chooser, then passes
     * true to showProgress.
     */
    private fun shareCallNumber() {
        val countryInfo: CountryInfo? = CountryUtils.getCountryInfo(UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY)
        val country: String = "(+" + countryInfo!!.telCode + ") " + phoneNumber
        val shareIntent: Intent = AppUtils.createShareIntent()
        shareIntent.putExtra(Intent.EXTRA_TEXT, ResourceHelper.getString(R.string.friend_may_call) + country)
        activity!!.startActivity(Intent.createChooser(shareIntent, ResourceHelper.getString(R.string.text_share)))
        if (view != null) view!!.showProgress(true)
    }

    /**
     * Registers the rewarded ad load and full-screen callbacks.
     */
    private fun loadInterstitialAd(adWatchException: AdWatchException) {
        AdManager.setRewardedLoadListener(object : AdLoadListener {
            override fun onAdLoaded(result: AdLoadResult) {
                LogUtils.t("onAdLoaded")
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                LogUtils.t("onAdFailedToLoad " + error)
                // When the rewarded ad fails to load, the presenter takes the rates carried by the
                // exception.
                rates = adWatchException.qRatesVO
            }
        })
        AdManager.setRewardedFullscreenListener(object : AdFullScreenCallback() {
            override fun onAdImpression() {
                LogUtils.t("Ad recorded an impression.")
            }

            override fun onAdShowedFullScreenContent() {
                LogUtils.t("Ad showed fullscreen content.")
            }

            override fun onAdClicked() {
                LogUtils.t("Ad was clicked.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                LogUtils.t("onAdFailedToShowFullScreenContent.")
            }

            override fun onAdDismissedFullScreenContent() {
                LogUtils.t("Ad dismissed fullscreen content.")
                adDismissed = true
            }
        })
    }

    /**
     * With a rewarded ad ready, it offers the ad using watchAdsHint; otherwise it shows the
     * exception message with a single OK. Cancel or OK sets returnCode to 1 and passes the same
     * exception to onError.
     */
    fun showWatchAdDialog(e: AdWatchException, onError: ErrorConsumer<Throwable>) {
        if (AdManager.hasRewardedAd()) {
            MessageDialogBuilder(activity)
                    .setMessage(e.qRatesVO.watchAdsHint)
                    .setNegativeButton(R.string.cancel) { dialog, which ->
                        e.returnCode = 1
                        onError.accept(e)
                        dialog.dismiss()
                    }
                    .setPositiveButton(R.string.watch_ads_icon) { dialog, which ->
                        loadInterstitialAd(e)
                        AdManager.showRewarded(activity)
                        dialog.dismiss()
                    }
                    .create().show()
        } else {
            MessageDialogBuilder(activity)
                    .setMessage(e.message)
                    .setOkButton { dialog, which ->
                        e.returnCode = 1
                        onError.accept(e)
                        dialog.dismiss()
                    }
                    .create().show()
        }
    }

    /**
     * currentTariff comes from the per-number store that requestRates writes, with
     * rates.defaultLine as the default. It may name a line missing from rates until
     * resolveTariffLine runs.
     */
    init {
        this.rates = rates
        phoneNumber = number
        highRateActive = hasCallback
        currentTariff = UserSettingsStore.getNumberCount(number, rates.defaultLine)
        LogUtils.t(number, rates.defaultLine, currentTariff)
        selectedBackgroundRes = R.drawable.shape_dal_100_20dp_29ddc1_29ddc1_effect
        unselectedBackgroundRes = R.drawable.shape_dal_100_20dp_white_white_effect
    }
}
