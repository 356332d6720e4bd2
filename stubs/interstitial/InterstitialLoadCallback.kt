// Stand-in for AdMob's interstitial load callback (ad services are not rebuilt).
package interstitial

import com.google.android.gms.ads.LoadAdError

abstract class InterstitialLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
