/*
 * Coordinates two ad sources for a bonus view: Tapjoy placements for mission, check-in and video,
 * and AdMob interstitial (check-in) and rewarded (video) ads reached through AdManager. The Tapjoy
 * path runs refreshTapjoy, which connects if needed, then setTapjoyActivity, then the user ID
 * listener, which creates the three placements and calls refreshPlacements. loadBonus fills
 * checkInOrders and watchVideoOrders, ordered lists of allowed sources that refreshPlacements and
 * the AdMob load listeners read to choose which source to request and which state to show. The
 * failure and fallback flags carry outcomes from one SDK's callbacks to the other's decisions, and
 * dismissing a full screen ad claims the bonus and then reloads the lists. initAdmob must run for
 * AdMob results to reach this presenter.
 */
package com.mirelor.mvpframework.presenter

import android.content.Intent
import app.api.AccountRepository2
import app.view.BonusView
import com.blankj.utilcode.util.LogUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.tapjoy.TJActionRequest
import com.tapjoy.TJConnectListener
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJSetUserIDListener
import com.tapjoy.Tapjoy
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.BonusVO
import com.mirelor.been.OrderInfo
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AdManager
import com.mirelor.utils.FormatUtils
import com.mirelor.utils.ResourceHelper
import fullscreen.AdFullScreenCallback
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import logging.Logger
import java.util.Hashtable
import interstitial.InterstitialAd
import interstitial.InterstitialLoadCallback
import recyclerbase.BasePresenter
import app.rx.SchedulerProvider
import rewarded.AdLoadListener
import rewarded.AdLoadResult

/**
 * Every view call is null-safe because the view type is nullable, so calls made while no view is
 * set do nothing.
 */
class ProfilePresenter2 constructor(activity: BaseActivity) :
    BasePresenter<BonusView?>(activity) {
    val userRepository = AccountRepository2()
    /**
     * Each placement stays null until the Tapjoy user ID is accepted; until then the show methods
     * and refreshPlacements do nothing for it.
     */
    private var missionPlacement: TJPlacement? = null
    private var videoPlacement: TJPlacement? = null
    private var checkInPlacement: TJPlacement? = null

    /**
     * Names come from the handshake cache in refreshTapjoy; the placement listener tells
     * placements apart only by comparing against these names.
     */
    var missionName: String = ""
        private set

    var checkInName: String = ""
        private set

    var videoName: String = ""
        private set

    private var allowCheckIn = false
    /**
     * Set by a failed interstitial load and cleared by a successful one; while set,
     * refreshPlacements requests Tapjoy check-in content.
     */
    private var interstitialAdFailed = false
    /**
     * Set by a failed rewarded load or a failed rewarded show, and cleared by a successful load.
     */
    private var rewardedAdFailed = false
    // set when the Tapjoy placement has no content, so AdMob may be offered instead
    private var checkInAdFallback = false
    private var videoAdFallback = false

    /**
     * Empty until loadBonus runs, so refreshPlacements skips check-in and video and the AdMob
     * listeners show nothing.
     */
    private var checkInOrders = listOf<OrderInfo>()
    private var watchVideoOrders = listOf<OrderInfo>()


    /**
     * Binds Tapjoy to the activity and sets the logged-in user's ID; placement creation continues
     * in tapjoyUserIdListener on success.
     */
    fun setTapjoyActivity() {
        LogUtils.t("setTayJoyActivity")
        val userId: String = PingMeApplication.getInstance().userSessionManager.queryUser().userId
        Tapjoy.setActivity(activity)
        Tapjoy.setUserID(userId, tapjoyUserIdListener)
    }

    /**
     * The show methods do nothing while their placement is null.
     */
    fun showCheckIn() {
        checkInPlacement?.showContent()
    }

    fun showMission() {
        missionPlacement?.showContent()
    }

    fun showVideo() {
        videoPlacement?.showContent()
    }

    /**
     * On success, creates all three placements from the current names, so refreshTapjoy must have
     * set them first, then requests content. On failure it only logs and the placements stay null.
     */
    private val tapjoyUserIdListener = object : TJSetUserIDListener {
        override fun onSetUserIDSuccess() {
            LogUtils.t("tapJoy onSetUserIDSuccess")
            missionPlacement = Tapjoy.getPlacement(missionName, tapjoyPlacementListener)
            checkInPlacement = Tapjoy.getPlacement(checkInName, tapjoyPlacementListener)
            videoPlacement = Tapjoy.getPlacement(videoName, tapjoyPlacementListener)
            refreshPlacements()
        }

        override fun onSetUserIDFailure(error: String) {
            LogUtils.t("tapJoy onSetUserIDFailure $error")
        }
    }

    /**
     * One listener serves all three placements and routes each callback by the placement's name.
     */
    private val tapjoyPlacementListener = object : TJPlacementListener {
        override fun onRequestSuccess(p0: TJPlacement?) {
            LogUtils.t("ProfilePresenter placementListener onRequestSuccess name ${p0?.name} isContentAvailable ${p0?.isContentAvailable}")

            // The video placement has no content: mark the fallback and, if a rewarded ad is
            // already loaded, offer AdMob, enabled if any video order allows "admod" at any
            // position. Example: orders [tapjoy allowed, admod allowed] give result true.
            if (p0?.name == videoName && p0?.isContentAvailable == false) {
                videoAdFallback = true
                var result = false
                for (order in watchVideoOrders) {
                    if (order.source == "admod" && order.isAllow) {
                        result = true
                        break
                    }
                }
                activity.runOnUiThread {
                    if (AdManager.hasRewardedAd())
                        view?.showFollowState("admod", result)
                }
            }

            // Same rule for check-in, gated on a loaded interstitial ad.
            if (p0?.name == checkInName && p0?.isContentAvailable == false) {
                checkInAdFallback = true
                var result = false
                for (order in checkInOrders) {
                    if (order.source == "admod" && order.isAllow) {
                        result = true
                        break
                    }
                }
                activity.runOnUiThread {
                    if (AdManager.hasInterstitialAd())
                        view?.showLikeState("admod", result)
                }
            }
        }

        // Only a mission failure hides the dialog; check-in and video failures are only logged.
        override fun onRequestFailure(p0: TJPlacement?, p1: TJError?) {
            LogUtils.t("ProfilePresenter placementListener onRequestFailure name ${p0?.name} message ${p1?.message}")
            if (p0?.name == missionName) {
                activity.runOnUiThread {
                    view?.showDialog(false)
                }
            }
        }

        // Each placement whose content is ready enables its Tapjoy entry in the view.
        override fun onContentReady(p0: TJPlacement?) {
            LogUtils.t("ProfilePresenter placementListener onContentReady name ${p0?.name}")
            if (p0?.isContentReady == true) {
                when (p0.name) {
                    missionName -> activity.runOnUiThread { view?.showDialog(true) }

                    checkInName -> activity.runOnUiThread { view?.showLikeState("tapjoy", true) }

                    videoName -> activity.runOnUiThread { view?.showFollowState("tapjoy", true) }
                }
            }
        }

        // Once content is showing, the matching entry is turned off; the check-in state is cleared
        // with an empty source.
        override fun onContentShow(p0: TJPlacement?) {
            LogUtils.t("ProfilePresenter placementListener onContentShow ${p0?.name}")
            when (p0?.name) {
                missionName -> activity.runOnUiThread { view?.showDialog(false) }
                videoName -> activity.runOnUiThread { view?.showFollowState("tapjoy", false) }
                checkInName -> activity.runOnUiThread { view?.showLikeState("", false) }
            }
        }

        override fun onContentDismiss(p0: TJPlacement?) {
            LogUtils.t("ProfilePresenter placementListener onContentDismiss name ${p0?.name}")
        }

        override fun onClick(p0: TJPlacement?) {
            LogUtils.t("ProfilePresenter placementListener onClick  ${p0?.name}")
        }

        override fun onPurchaseRequest(p0: TJPlacement?, p1: TJActionRequest?, p2: String?) {
            LogUtils.t("ProfilePresenter placementListener onPurchaseRequest name ${p0?.name} ")
        }

        override fun onRewardRequest(p0: TJPlacement?, p1: TJActionRequest?, p2: String?, p3: Int) {
            LogUtils.t("ProfilePresenter placementListener onRewardRequest name ${p0?.name}")
        }
    }

    /**
     * The names are reloaded before the attachment and login check, so they are current even when
     * this returns early. If all three placements already have content ready, the view is enabled
     * directly and no request is made.
     */
    fun refreshTapjoy() {
        val adUnits = PingMeApplication.getInstance().cacheDaoManager.handShaking.tapjoyAdUnits
        LogUtils.w(adUnits)
        missionName = adUnits.missionName
        checkInName = adUnits.checkInName
        videoName = adUnits.videoName
        if (!isViewAttached || !PingMeApplication.getInstance().userSessionManager
                .isLoggedIn
        ) return
        if (missionPlacement?.isContentReady == true
            && videoPlacement?.isContentReady == true
            && checkInPlacement?.isContentReady == true
        ) {
            activity.runOnUiThread {
                view?.showDialog(true)
                view?.showFollowState("tapjoy",true)
                view?.showLikeState("tapjoy",true)
            }
            return
        }
        val observable = Observable.create<Boolean> { e ->
            e.onNext(PingMeApplication.getInstance().userSessionManager.isLoggedIn)
            e.onComplete()
        }
            .map { isLogin: Boolean ->
                if (!isLogin) throw IllegalStateException("no register yet")
                // True only when Tapjoy is connected and at least one name is non-blank. Example:
                // connected with all three names blank gives false, which takes the connect
                // branch.
                if (Tapjoy.isConnected()) {
                    !(FormatUtils.isBlank(missionName) && FormatUtils.isBlank(checkInName) && FormatUtils.isBlank(
                        videoName
                    ))
                } else false
            }
            .observeOn(SchedulerProvider.mainThread())
            .flatMap { isConnected: Boolean ->
                if (isConnected) {
                    Observable.create { e: ObservableEmitter<Any> ->
                        refreshPlacements()
                        e.onNext(Any())
                        e.onComplete()
                    }
                } else {
                    Observable.create { e: ObservableEmitter<Any> ->
                        var connectFlags: Hashtable<String, String> = Hashtable()
                        connectFlags.put("TJC_OPTION_ENABLE_LOGGING","true")
                        val tapjoyId =
                            PingMeApplication.getInstance().cacheDaoManager.handShaking.tapjoyAdUnits.tapjoyId
                        // With an empty ID, or when onConnectFailure fires, this emitter emits
                        // nothing and never completes.
                        if(tapjoyId.length>0){
                            Tapjoy.connect(activity, tapjoyId,connectFlags, object : TJConnectListener {
                                override fun onConnectSuccess() {
                                    LogUtils.t("ProfilePresenter tapJoy onConnectSuccess")
                                    // Placements are created later, through setTapjoyActivity and
                                    // the user ID listener; this onNext has no onComplete after
                                    // it.
                                    setTapjoyActivity()
                                    e.onNext(Any())
                                }

                                override fun onConnectFailure() {
                                    LogUtils.t("ProfilePresenter tapJoy onConnectFailure")
                                }
                            })
                        }
                    }
                }
            }
        // Errors, including the not-logged-in exception thrown in map, reach this handler and are
        // only logged.
        activity.subscribeWithRetain("connectToTapjoy", observable, {}, {
            LogUtils.k(it)
            Logger.e(it)
        }, true)
    }

    /**
     * After a load, clears the failure flag. If the first check-in order is an allowed "admod",
     * AdMob is offered at once; otherwise it is offered only when the Tapjoy placement had no
     * content and some later order allows "admod". Example: [tapjoy allowed, admod allowed] with
     * no fallback shows nothing.
     */
    private val interstitialAdListener = object : InterstitialLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) {
            LogUtils.t("admod CheckIn onAdLoaded")
            interstitialAdFailed = false
            if (checkInOrders.isNotEmpty()) {
                val orderInfo = checkInOrders.first()
                if (orderInfo.source == "admod" && orderInfo.isAllow) {
                    LogUtils.t("admod onInterstitialAdLoaded true")
                    view?.showLikeState("admod", true)
                } else {
                    var result = false
                    for (order in checkInOrders) {
                        if (order.source == "admod" && order.isAllow) {
                            result = true
                            break
                        }
                    }
                    if (checkInAdFallback && result)
                        view?.showLikeState("admod", true)
                }
            }
        }

        // Clears the check-in state and marks the failure so the next refreshPlacements requests
        // Tapjoy content.
        override fun onAdFailedToLoad(error: LoadAdError) {
            LogUtils.t("admod CheckIn onAdFailedToLoad")
            view?.showLikeState("", false)
            interstitialAdFailed = true
        }

    }

    /**
     * Mission content is requested only when none is available, whatever the orders say. Check-in
     * and video are requested directly when their first order is an allowed "tapjoy".
     */
    fun refreshPlacements() {
        LogUtils.t("missionPlacement.isContentAvailable ${missionPlacement?.isContentAvailable}")
        if (missionPlacement != null && !missionPlacement!!.isContentAvailable)
            missionPlacement?.requestContent()

        LogUtils.t("checkInPlacement.isContentAvailable ${checkInPlacement?.isContentAvailable}")

        if (checkInPlacement != null && checkInOrders.isNotEmpty()) {
            LogUtils.t("checkInOrder $checkInOrders")

            // Skipped until loadBonus has filled checkInOrders. The first entry is the preferred
            // source.
            val checkInOrder = checkInOrders.first()
            if (checkInOrder.source == "tapjoy" && checkInOrder.isAllow) {
                checkInPlacement?.requestContent()
            } else {
                var result = false
                for (order in checkInOrders) {
                    if (order.source == "tapjoy" && order.isAllow) {
                        result = true
                        break
                    }
                }
                // result and checkInOrder are captured before posting, so a loadBonus finishing in
                // between does not change this decision. Tapjoy is requested if a later order
                // allows it and AdMob failed, has no ad, or is first but disallowed. Example:
                // [admod allowed, tapjoy allowed] with an interstitial loaded makes no request.
                activity.runOnUiThread {
                    if (result) {
                        LogUtils.t("loadTapjoyCheckIn $interstitialAdFailed isInterstitialAdLoaded ${AdManager.hasInterstitialAd()}")
                        if (interstitialAdFailed) {
                            checkInPlacement?.requestContent()
                        } else if (!AdManager.hasInterstitialAd()) {
                            checkInPlacement?.requestContent()
                        } else if (checkInOrder.source == "admod" && !checkInOrder.isAllow) {
                            checkInPlacement?.requestContent()
                        }
                    }
                }
            }
        }

        // Example: [admod disallowed, tapjoy allowed] with a rewarded ad loaded and no failure
        // reaches the third branch and requests Tapjoy.
        if (videoPlacement != null && watchVideoOrders.isNotEmpty()) {
            LogUtils.t("watchVideoOrder $watchVideoOrders")

            // Same rule as check-in, but uses watchVideoOrders and the rewarded ad. Skipped while
            // the list is empty.
            val videoOrder = watchVideoOrders.first()
            if (videoOrder.source == "tapjoy" && videoOrder.isAllow) {
                videoPlacement?.requestContent()
            } else {
                var result = false
                for (order in watchVideoOrders) {
                    if (order.source == "tapjoy" && order.isAllow) {
                        result = true
                        break
                    }
                }
                activity.runOnUiThread {
                    if (result) {
                        LogUtils.t("loadTapjoyVideo $rewardedAdFailed isRewardedVideoAdLoaded ${AdManager.hasRewardedAd()}")
                        if (rewardedAdFailed) {
                            videoPlacement?.requestContent()
                        } else if (!AdManager.hasRewardedAd()) {
                            videoPlacement?.requestContent()
                        } else if (videoOrder.source == "admod" && !videoOrder.isAllow) {
                            videoPlacement?.requestContent()
                        }
                    }
                }
            }
        }
    }

    /**
     * Dismissing the interstitial is what claims the check-in reward.
     */
    private val checkInFullScreenCallback: AdFullScreenCallback =
        object : AdFullScreenCallback() {
            override fun onAdClicked() {
                // Called when a click is recorded for an ad.
                LogUtils.t("Ad was clicked.")
            }

            override fun onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                LogUtils.t("Ad dismissed fullscreen content.")
                // Each emitted BonusVO goes to showCheckIn. Only on completion is the state
                // cleared and loadBonus called; an error reaches onError without reloading.
                activity.subscribeKeyed(
                    "checkIn", userRepository.checkInInfo
                        .observeOn(SchedulerProvider.mainThread())
                        .doOnComplete {
                            view?.showLikeState("", false)
                            loadBonus()
                        },
                    { bonusVO -> view?.showCheckIn(bonusVO) },
                    { throwable -> view?.onError(throwable) }
                )
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when ad fails to show.
                LogUtils.k("Ad failed to show fullscreen content.")
            }

            override fun onAdImpression() {
                // Called when an impression is recorded for an ad.
                LogUtils.t("Ad recorded an impression.")
            }

            override fun onAdShowedFullScreenContent() {
                // Called when ad is shown.
                LogUtils.t("Ad showed fullscreen content.")
            }
        }

    /**
     * Mirrors the interstitial listener, using watchVideoOrders, videoAdFallback and the follow
     * state.
     */
    private val rewardedAdListener: AdLoadListener = object : AdLoadListener {
        override fun onAdLoaded(result: AdLoadResult) {
            LogUtils.t("onAdLoaded")
            rewardedAdFailed = false
            if (watchVideoOrders.isNotEmpty()) {
                val orderInfo = watchVideoOrders.first()
                if (orderInfo.source == "admod" && orderInfo.isAllow) {
                    view?.showFollowState("admod", true)
                } else {
                    var result = false
                    for (order in watchVideoOrders) {
                        if (order.source == "admod" && order.isAllow) {
                            result = true
                            break
                        }
                    }
                    if (videoAdFallback && result)
                        view?.showFollowState("admod", true)
                }
            }
        }

        // Clears the video state and marks the failure so the next refreshPlacements requests
        // Tapjoy video content.
        override fun onAdFailedToLoad(error: LoadAdError) {
            LogUtils.t(0, 1, 2, 3)
            LogUtils.t("onAdFailedToLoad $error")
            view?.showFollowState("", false)
            rewardedAdFailed = true
        }
    }

    /**
     * Dismissing the rewarded ad claims the video bonus; a failure to show also marks the rewarded
     * ad as failed.
     */
    private val videoFullScreenCallback: AdFullScreenCallback = object : AdFullScreenCallback() {
        override fun onAdClicked() {
            // Called when a click is recorded for an ad.
            LogUtils.t("Ad was clicked.")
        }

        override fun onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            LogUtils.t("Ad dismissed fullscreen content.")

            // Only on completion is the video state cleared and the bonus reloaded; errors go to
            // onError without a reload.
            activity.subscribeKeyed(
                "getVideoBonus",
                userRepository.videoBonus
                    .observeOn(SchedulerProvider.mainThread())
                    .doOnComplete {
                        view?.showFollowState("", false)
                        loadBonus()
                    },
                { response ->
                    LogUtils.w(response)
                    view?.showVideoBonus(response)
                },
                { throwable -> view?.onError(throwable) }
            )
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            // Called when ad fails to show.
            LogUtils.k("Ad failed to show fullscreen content.")
            LogUtils.t(0, 1, 2, 3)
            LogUtils.w(adError)
            view?.showFollowState("", false)
            rewardedAdFailed = true
        }

        override fun onAdImpression() {
            // Called when an impression is recorded for an ad.
            LogUtils.t("Ad recorded an impression.")
        }

        override fun onAdShowedFullScreenContent() {
            // Called when ad is shown.
            LogUtils.t("Ad showed fullscreen content.")
        }
    }

    /**
     * Reading this property has a side effect: it subscribes for the launch intent and opens a
     * chooser titled with R.string.report. Its value is Unit.
     */
    val intent: Unit
        get() {
            activity.subscribeKeyed(
                "feedback",
                userRepository.getLaunchIntent(),
                { intent -> activity.startActivity(Intent.createChooser(intent, ResourceHelper.getString(R.string.report))) },
                { throwable -> Logger.e(throwable) }
            )
        }

    /**
     * The verification value is ignored: on success the view shows retry and hides loading. This
     * method never shows loading itself.
     */
    fun deleteAccount() {
        activity.subscribeKeyed(
            "delAccount", userRepository.verificationStatus,
            { verificationVO ->
                view?.showRetry()
                view?.hideLoading()
            },
            { throwable ->
                view?.onError(throwable)
                view?.hideLoading()
            }
        )
    }

    /**
     * Registers all four listeners with AdManager; until this runs, AdMob results update neither
     * the flags nor the view.
     */
    fun initAdmob() {
        LogUtils.t("init Admod")
        AdManager.setInterstitialLoadListener(interstitialAdListener)
        AdManager.setFullscreenListener(checkInFullScreenCallback)
        AdManager.setRewardedLoadListener(rewardedAdListener)
        AdManager.setRewardedFullscreenListener(videoFullScreenCallback)
    }

    /**
     * Does nothing while no view is attached; loading is hidden on both the success and error
     * paths.
     */
    fun logout() {
        if (!isViewAttached)
            return
        view?.showLoading()
        activity.subscribeKeyed(
            "logout", userRepository.logout(activity),
            { logoutVO ->
                view?.hideLoading()
                Logger.info("logout success")
                view?.showLogout(logoutVO)
            },
            { throwable ->
                view?.hideLoading()
                view?.onError(throwable)
            }
        )
    }

    /**
     * Passes value to toggleRemainCheckin and shows the result; errors are only logged.
     */
    fun toggleNotify(value: Boolean) {
        activity.subscribeKeyed(
            "openOrCloseNotify", userRepository.toggleRemainCheckin(value),
            { showToggleResult -> view?.showToggle(showToggleResult) },
            { throwable -> Logger.e(throwable) }
        )
    }

    /**
     * Only an emitted true shows loading as true; any other value shows it as false.
     */
    fun toggleSilent() {
        activity.subscribeKeyed(
            "openOrCloseSilent",
            userRepository.toggleSilentSwitch(),
            { showHasProgress -> view?.showLoading(showHasProgress == true) },
            { throwable -> Logger.e(throwable) }
        )
    }

    /**
     * Requires an attached view and a logged-in user. onNext replaces both order lists, but does
     * not call refreshPlacements, so new orders take effect on the next refresh or ad load.
     */
    fun loadBonus() {
        if (!isViewAttached || !PingMeApplication.getInstance().userSessionManager
                .isLoggedIn
        ) return
        val observable: Observable<BonusVO> = userRepository.bonusInfo
        val onNext: (BonusVO) -> Unit = { bonusVO: BonusVO ->
            allowCheckIn = bonusVO.isallowcheckin
            bonusVO.isallowvideobonus
            checkInOrders = bonusVO.checkInOrder
            watchVideoOrders = bonusVO.watchVideoOrder
            view?.showBonus(bonusVO)
        }
        // Errors go to the view's onError; the order lists keep their previous values.
        activity.subscribeWithRetain(
            "queryBalanceAndBonus", observable, onNext,
            { throwable -> view?.onError(throwable) }, true
        )
    }
}
