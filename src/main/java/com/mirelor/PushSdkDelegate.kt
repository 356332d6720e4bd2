package com.mirelor

import android.app.Application
import push.PushTagProvider

/**
 * Holds the push channel of the app and the listener told of pushed changes.
 */
class PushSdkDelegate private constructor(private val provider: PushTagProvider) {
    var channel: String? = null
        private set
    private var listener: Any? = null

    fun initPush(app: Application) {
        channel = provider.pushChannel()
    }

    fun setListener(listener: Any) {
        this.listener = listener
    }

    companion object {
        @JvmStatic
        fun create(provider: PushTagProvider): PushSdkDelegate = PushSdkDelegate(provider)
    }
}
