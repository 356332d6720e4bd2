/*
 * Asks the system ConnectivityManager for the active network's capabilities and reduces them to
 * one letter. The other three methods are aliases of, or tests on, getNetworkType, so every call
 * queries the system again and nothing is cached.
 */
package com.mirelor.utils

import android.app.ActivityThread
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The device's connection: "W" on Wi-Fi, "M" on mobile data or other links, "N" with none. */
object NetworkUtils {
    @JvmStatic fun getNetworkType(): String {
        val cm = ActivityThread.currentApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, gives "N".
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "N"
        return when {
            // A network without the internet capability counts as none, even on Wi-Fi.
            !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> "N"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "W"
            else -> "M"
        }
    }
    @JvmStatic fun networkType(): String = getNetworkType()
    @JvmStatic fun isConnected(): Boolean = getNetworkType() != "N"
    @JvmStatic fun isNetworkAvailable(): Boolean = isConnected()
}
