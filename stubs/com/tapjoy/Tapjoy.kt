// Stand-in for the Tapjoy offer-wall SDK (ad services are not rebuilt): there is no Tapjoy
// service here, so connecting fails, the user id is refused, and a placement's content request
// fails with no content.
package com.tapjoy

import android.app.Activity
import android.content.Context
import java.util.Hashtable

object Tapjoy {
    @JvmStatic
    fun connect(context: Context, sdkKey: String, flags: Hashtable<String, String>, listener: TJConnectListener) {
        listener.onConnectFailure()
    }

    @JvmStatic
    fun isConnected(): Boolean = false

    @JvmStatic
    fun setActivity(activity: Activity) {}

    @JvmStatic
    fun setUserID(userId: String, listener: TJSetUserIDListener) {
        listener.onSetUserIDFailure("Tapjoy is not connected")
    }

    @JvmStatic
    fun getPlacement(name: String, listener: TJPlacementListener): TJPlacement = TJPlacement(name, listener)
}

interface TJConnectListener {
    fun onConnectSuccess()
    fun onConnectFailure()
}

interface TJSetUserIDListener {
    fun onSetUserIDSuccess()
    fun onSetUserIDFailure(error: String)
}

class TJError(val message: String)

class TJActionRequest

/** A placement holds no content: a request fails and showContent shows nothing. */
class TJPlacement(val name: String, private val listener: TJPlacementListener) {
    val isContentAvailable: Boolean get() = false
    val isContentReady: Boolean get() = false

    fun requestContent() {
        listener.onRequestFailure(this, TJError("no content"))
    }

    fun showContent() {}
}

interface TJPlacementListener {
    fun onRequestSuccess(p0: TJPlacement?)
    fun onRequestFailure(p0: TJPlacement?, p1: TJError?)
    fun onContentReady(p0: TJPlacement?)
    fun onContentShow(p0: TJPlacement?)
    fun onContentDismiss(p0: TJPlacement?)
    fun onClick(p0: TJPlacement?)
    fun onPurchaseRequest(p0: TJPlacement?, p1: TJActionRequest?, p2: String?)
    fun onRewardRequest(p0: TJPlacement?, p1: TJActionRequest?, p2: String?, p3: Int)
}
