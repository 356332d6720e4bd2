/*
 * True only when called on the thread that runs the main looper.
 */
package com.mirelor.utils

import android.os.Looper

object ThreadUtils {
    @JvmStatic fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
