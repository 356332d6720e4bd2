// Stand-in for AdMob's full-screen content callback (ad services are not rebuilt): no ad is ever
// shown, so nothing calls these; a caller overrides those it needs.
package fullscreen

import com.google.android.gms.ads.AdError

abstract class AdFullScreenCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}
