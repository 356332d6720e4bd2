// Plain stand-in for the Umeng common SDK (a push/analytics service that can't be had here; the
// registry serves no com.umeng.umsdk artifacts): the calls the app makes, doing nothing.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic fun setLogEnabled(enabled: Boolean) {}
    @JvmStatic fun preInit(context: Context, appKey: String, channel: String) {}
    @JvmStatic fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {}
}
