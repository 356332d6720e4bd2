// Stand-in for AdMob's rewarded-ad load callback (ad services are not rebuilt).
package rewarded

import com.google.android.gms.ads.LoadAdError

interface AdLoadListener {
    fun onAdLoaded(result: AdLoadResult)
    fun onAdFailedToLoad(error: LoadAdError)
}
