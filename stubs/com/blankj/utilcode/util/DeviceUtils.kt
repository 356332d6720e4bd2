// Stand-in for blankj utilcode's DeviceUtils (library not served by the registry): manufacturer and model.
package com.blankj.utilcode.util

import android.os.Build

object DeviceUtils {
    @JvmStatic fun getManufacturer(): String = Build.MANUFACTURER
    @JvmStatic fun getModel(): String = Build.MODEL?.trim()?.replace("\\s*".toRegex(), "") ?: ""
}
