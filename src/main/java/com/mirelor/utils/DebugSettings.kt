package com.mirelor.utils

import android.app.ActivityThread
import android.content.pm.ApplicationInfo

/** Debug switches: on in a debuggable build. */
object DebugSettings {
    @JvmStatic fun isDebugEnabled(): Boolean =
        ActivityThread.currentApplication().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
