// Plain stand-in for the Umeng push SDK's message service base (service not available here):
// nothing delivers messages to it.
package com.umeng.message

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

abstract class UmengMessageService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
    abstract fun onMessage(context: Context, intent: Intent)
}
