// Stand-in for the app's AdMob wrapper (ad services are not rebuilt): ads are never initialized or
// loaded, so no ad is offered or shown; the listeners are kept but never called.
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

    fun isAdEnabled(): Boolean = false

    fun hasInterstitialAd(): Boolean = false

    fun hasRewardedAd(): Boolean = false

    fun showInterstitial(activity: Activity) {}

    fun showRewarded(activity: Activity) {}

    fun setInterstitialLoadListener(listener: InterstitialLoadCallback) { interstitialLoadListener = listener }

    fun setFullscreenListener(listener: AdFullScreenCallback) { fullscreenListener = listener }

    fun setRewardedLoadListener(listener: AdLoadListener) { rewardedLoadListener = listener }

    fun setRewardedFullscreenListener(listener: AdFullScreenCallback) { rewardedFullscreenListener = listener }
}
