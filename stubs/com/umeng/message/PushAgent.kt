// Plain stand-in for the Umeng push SDK's PushAgent (service not available here): registers
// nothing; a registration is answered with a failure, since no push service can be reached.
package com.umeng.message

import android.content.Context
import com.umeng.message.api.UPushRegisterCallback

class PushAgent private constructor() {
    fun onAppStart() {}
    fun setPushIntentServiceClass(serviceClass: Class<*>) {}
    fun register(callback: UPushRegisterCallback) {
        callback.onFailure("-1", "push service not available")
    }

    companion object {
        private val instance = PushAgent()
        @JvmStatic fun getInstance(context: Context): PushAgent = instance
    }
}
