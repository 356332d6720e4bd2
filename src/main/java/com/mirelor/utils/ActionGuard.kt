package com.mirelor.utils

import android.os.SystemClock

/** Drops repeated taps: a tap within [MIN_INTERVAL_MS] of the last accepted one counts as a fast click. */
object ActionGuard {
    private const val MIN_INTERVAL_MS = 500L
    private var lastClick = 0L

    @JvmStatic fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < MIN_INTERVAL_MS) return true
        lastClick = now
        return false
    }
}
