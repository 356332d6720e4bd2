// Stand-in for blankj utilcode's SizeUtils (library not served by the registry): dp to px.
package com.blankj.utilcode.util

import android.content.res.Resources

object SizeUtils {
    @JvmStatic fun dp2px(dpValue: Float): Int = (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
