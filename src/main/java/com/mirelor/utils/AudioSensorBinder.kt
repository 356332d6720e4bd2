package com.mirelor.utils

import android.content.Context
import android.os.PowerManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.mirelor.init.PingMeApplication

/**
 * Call screens observe it: while the screen is resumed the proximity sensor turns the display off
 * when the phone is held to the ear.
 */
class AudioSensorBinder : LifecycleObserver {
    private var wakeLock: PowerManager.WakeLock? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        val pm = PingMeApplication.mApp.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            wakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "mirelor:call").apply { acquire() }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
    }
}
