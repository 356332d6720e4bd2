// Stand-in for AdMob's AdError (ad services are not rebuilt): a code and a message.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String)
