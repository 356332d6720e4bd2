// Stand-in for AdMob's InterstitialAd (ad services are not rebuilt): none is ever loaded.
package interstitial

class InterstitialAd
