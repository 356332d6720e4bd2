// Stand-in for blankj utilcode's LogUtils (library not served by the registry): the debug-log calls
// the app makes. Called members only.
package com.blankj.utilcode.util

import android.util.Log

object LogUtils {
    class Config {
        var logSwitch = true
        fun x(on: Boolean) = apply { logSwitch = on }
    }

    private val config = Config()
    /**
     * Every line is logged under this fixed tag, unlike blankj's LogUtils, whose default tag is
     * the calling class's name.
     */
    private const val TAG = "LogUtils"

    @JvmStatic fun p() = config

    private fun print(priority: Int, contents: Array<out Any?>) {
        if (!config.logSwitch) return
        Log.println(priority, TAG, contents.joinToString(" ") { if (it is Throwable) Log.getStackTraceString(it) else it.toString() })
    }

    @JvmStatic fun t(vararg contents: Any?) = print(Log.DEBUG, contents)
    @JvmStatic fun d(vararg contents: Any?) = print(Log.DEBUG, contents)
    @JvmStatic fun i(vararg contents: Any?) = print(Log.INFO, contents)
    @JvmStatic fun w(vararg contents: Any?) = print(Log.WARN, contents)
    @JvmStatic fun k(vararg contents: Any?) = print(Log.ERROR, contents)
    @JvmStatic fun e(vararg contents: Any?) = print(Log.ERROR, contents)
    @JvmStatic fun K(vararg contents: Any?) = print(Log.ERROR, contents)
}
