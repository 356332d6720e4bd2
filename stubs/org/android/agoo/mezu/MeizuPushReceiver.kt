// Plain stand-in for the Umeng/agoo Meizu push receiver (service not available here): ignores what it receives.
package org.android.agoo.mezu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class MeizuPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
