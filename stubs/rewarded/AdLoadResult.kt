// Stand-in for AdMob's RewardedAd (ad services are not rebuilt): none is ever loaded.
package rewarded

class AdLoadResult
