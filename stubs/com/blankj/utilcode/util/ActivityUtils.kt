// Stand-in for blankj utilcode's ActivityUtils (library not served by the registry).
package com.blankj.utilcode.util

import android.app.Activity

object ActivityUtils {
    @JvmStatic fun isActivityAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed
}
