// Stand-in for blankj utilcode's ThreadUtils (library not served by the registry): the one call the
// app makes. Called members only.
package com.blankj.utilcode.util

import android.os.Looper

object ThreadUtils {
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
