// Stand-in for blankj utilcode's ProcessUtils (library not served by the registry): the name of the
// process this code runs in (PingMeApplication runs its setup only in the app's own process).
package com.blankj.utilcode.util

import android.app.ActivityManager
import android.app.ActivityThread
import android.content.Context
import android.os.Process

object ProcessUtils {
    @JvmStatic fun getCurrentProcessName(): String {
        val app = ActivityThread.currentApplication() ?: return ""
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val pid = Process.myPid()
        return am?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
            ?: app.applicationInfo.processName ?: app.packageName
    }
}
