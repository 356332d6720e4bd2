/*
 * All the static calls act on one instance, the application's soundPoolHandler, which holds the
 * current ringtone. play starts the default ringtone unless one is already playing and marks
 * PlayerState as playing. stopPlayback stops it and resets PlayerState.
 */
package com.mirelor.utils

import android.media.Ringtone
import android.media.RingtoneManager
import com.mirelor.init.PingMeApplication
import media.PlayerState

/**
 * Rings for an incoming call with the device's ringtone.
 */
class CallPlaybackHandler {
    private var ringtone: Ringtone? = null

    companion object {
        private fun handler(): CallPlaybackHandler = PingMeApplication.mApp.soundPoolHandler

        @JvmStatic
        fun play() {
            val handler = handler()
            // Keeps a second ringtone from starting on top of the first.
            if (handler.ringtone?.isPlaying == true) return
            handler.ringtone = RingtoneManager.getRingtone(PingMeApplication.mApp,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            handler.ringtone?.play()
            PlayerState.playing = true
        }

        @JvmStatic
        fun startPlayback() = play()

        @JvmStatic
        fun cancelPlayback() = stopPlayback()

        @JvmStatic
        fun stopPlayback() {
            // The stopped Ringtone stays in the field, and the next play replaces it.
            handler().ringtone?.stop()
            PlayerState.reset()
        }
    }
}
