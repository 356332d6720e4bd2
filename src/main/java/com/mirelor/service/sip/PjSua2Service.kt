/*
 * Runs a bound Android service that creates a SipCallEngine in onCreate, starts it in onBind and
 * returns a stub whose methods pass their arguments to the engine. The engine field is only set in
 * onCreate, which runs before onBind. Every stub method uses a null-safe call, so with no engine
 * the void methods do nothing and the others return 0, null or false.
 */
package com.mirelor.service.sip

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.remote.PjSua2Service as IPjSua2Service
import logging.Logger
import voip.SipCallEngine

class PjSua2Service : Service() {
    private var engine: SipCallEngine? = null
    private val binder = object : IPjSua2Service.PjSua2ServiceStub() {
        // The callee string goes to makeCall, and that call's result is returned; 0 is returned if
        // there is no engine.
        override fun registerAccount(callee: String): Int {
            return engine?.makeCall(callee) ?: 0
        }

        override fun formatCallInfo(fromTel: String, fromNum: String, toTel: String, toNum: String, isCallOut: Boolean): String? {
            return engine?.buildCallInfo(fromTel, fromNum, toTel, toNum, isCallOut)
        }

        override fun sendMessage(signal: String) {
            engine?.sendSignal(signal)
        }

        override fun isReady(): Boolean {
            return engine?.isActive() ?: false
        }

        override fun setMicMuted(prams: Boolean) {
            engine?.setMute(prams)
        }

        override fun setSpeakerOn(prams: Boolean) {
            engine?.setSpeaker(prams)
        }

        override fun release() {
            engine?.releaseCall()
        }

        override fun reset() {
            engine?.resetCall()
        }

        override fun stopService() {
            engine?.stop()
        }
    }

    override fun onCreate() {
        super.onCreate()
        Logger.log("Sip PjSua2 created")
        engine = SipCallEngine()
    }

    override fun onBind(intent: Intent?): IBinder {
        val engine = engine
        engine?.start()
        return binder
    }

    companion object
}
