// Stand-in for AdMob's LoadAdError (ad services are not rebuilt): the reason an ad did not load.
package com.google.android.gms.ads

class LoadAdError(code: Int, message: String) : AdError(code, message)
