// Stand-in for the app's AdMob wrapper (ad services are not rebuilt): the ad SDK is never
// initialised and no ad is ever loaded, so nothing is shown and the listeners are only kept.
package com.mirelor.utils

import android.app.Activity
import fullscreen.AdFullScreenCallback
import interstitial.InterstitialLoadCallback
import rewarded.AdLoadListener

object AdManager {
    val isInitialized: Boolean = false

    private var interstitialLoadListener: InterstitialLoadCallback? = null
    private var fullscreenListener: AdFullScreenCallback? = null
    private var rewardedLoadListener: AdLoadListener? = null
    private var rewardedFullscreenListener: AdFullScreenCallback? = null

    fun isAdEnabled(): Boolean = isInitialized

    fun hasInterstitialAd(): Boolean = false

    fun hasRewardedAd(): Boolean = false

    fun setInterstitialLoadListener(listener: InterstitialLoadCallback) { interstitialLoadListener = listener }

    fun setFullscreenListener(listener: AdFullScreenCallback) { fullscreenListener = listener }

    fun setRewardedLoadListener(listener: AdLoadListener) { rewardedLoadListener = listener }

    fun setRewardedFullscreenListener(listener: AdFullScreenCallback) { rewardedFullscreenListener = listener }

    /** No interstitial is ever loaded, so there is nothing to show. */
    fun showInterstitial(activity: Activity) {}

    /** No rewarded ad is ever loaded, so there is nothing to show. */
    fun showRewarded(activity: Activity) {}
}
