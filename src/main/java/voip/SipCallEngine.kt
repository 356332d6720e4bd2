package voip

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import app.record.CallRecord2
import broadcast.BroadcastSupport
import com.mirelor.been.CallVO
import com.mirelor.init.PingMeApplication
import logging.Logger
import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.AudioMedia
import org.pjsip.pjsua2.AudioMediaRecorder
import org.pjsip.pjsua2.AuthCredInfo
import org.pjsip.pjsua2.CallOpParam
import java.io.File
import java.util.UUID

/**
 * The SIP side of PjSua2Service: places one call at a time through pjsua2 and tells the call
 * screens each state change as the app's broadcast com.mirelor.service.CALL_CHANGED.
 */
class SipCallEngine : CallVO.OnCallChanged {
    private var account: Account? = null
    private var accountId: String? = null
    private var call: CallVO? = null
    private var audioMedia: AudioMedia? = null
    private var muted = false
    private var recordId: String? = null
    private var recorder: AudioMediaRecorder? = null
    private var recording: CallRecord2? = null

    /** Registers the stored SIP account (the handshake's user and password) unless it already is. */
    fun start() {
        val sip = PingMeApplication.mApp.sipSessionManager.getSipAccount() ?: return
        if (account != null && accountId == sip.acc_id) return
        account?.delete()
        account = null
        try {
            val cfg = AccountConfig()
            cfg.setIdUri(sip.acc_id)
            cfg.regConfig.setRegistrarUri(sip.reg_uri)
            cfg.sipConfig.authCreds.add(AuthCredInfo(sip.scheme, sip.realm, sip.username, sip.datatype, sip.data))
            account = Account().apply { create(cfg) }
            accountId = sip.acc_id
        } catch (e: Exception) {
            Logger.e(e)
        }
    }

    /** 1: the call is placed, 0: it failed. */
    fun makeCall(callee: String): Int {
        start()
        val acc = account ?: return 0
        val host = PingMeApplication.mApp.sipSessionManager.getSipAccount()?.reg_uri?.removePrefix("sip:")
        val c = CallVO(this, acc, -1)
        call = c
        return try {
            c.makeCall(if (host.isNullOrBlank()) "sip:$callee" else "sip:$callee@$host", CallOpParam())
            1
        } catch (e: Exception) {
            Logger.e(e)
            call = null
            0
        }
    }

    /**
     * Starts recording the active call into a file, filed under the other side (to) once it ends;
     * returns its id, or null without a call. isCallOut: the call was put through to this user (an
     * app call they answered), not dialled by them.
     */
    fun buildCallInfo(fromTel: String, fromNum: String, toTel: String, toNum: String, isCallOut: Boolean): String? {
        if (!isActive()) return null
        recordId = UUID.randomUUID().toString()
        val app = PingMeApplication.mApp
        val file = File(app.filesDir, "records/$recordId.wav").apply { parentFile?.mkdirs() }
        recorder = AudioMediaRecorder().apply { createRecorder(file.path) }
        audioMedia?.startTransmit(recorder)
        recording = CallRecord2(null, toTel + toNum, app.userSessionManager.queryUser().hostId, toTel, toNum,
            app.contactManager.getContactName(toTel, toNum), file.path, 0, System.currentTimeMillis(), !isCallOut)
        Logger.log("record $recordId: +$fromTel $fromNum -> +$toTel $toNum, out=$isCallOut")
        return recordId
    }

    fun sendSignal(signal: String) {
        try {
            call?.dialDtmf(signal)
        } catch (e: Exception) {
            Logger.e(e)
        }
    }

    fun isActive(): Boolean = call?.isActive() ?: false

    fun setMute(mute: Boolean) {
        muted = mute
        audioMedia?.adjustTxLevel(if (mute) 0f else 1f)
    }

    fun setSpeaker(on: Boolean) {
        val am = PingMeApplication.mApp.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am.isSpeakerphoneOn = on
    }

    fun releaseCall() {
        saveRecording()
        recordId = null
    }

    /** Ends the recording that runs, if any, and adds it to the recordings with its length. */
    private fun saveRecording() {
        val record = recording ?: return
        recorder?.let { audioMedia?.stopTransmit(it); it.delete() }
        record.recordLong = System.currentTimeMillis() - record.time
        PingMeApplication.mApp.recordDaoManager.save(record)
        recording = null
        recorder = null
    }

    fun resetCall() {
        call?.hangup(CallOpParam())
        call = null
    }

    fun stop() {
        resetCall()
        account?.delete()
        account = null
    }

    override fun onCallStateChanged(state: Int) {
        if (state == 6) {
            saveRecording()
            call = null
            audioMedia = null
            recordId = null
            muted = false
        }
        val intent = Intent("com.mirelor.service.CALL_CHANGED")
        intent.putExtra("com.mirelor.service.CALL_CHANGED_STATE", state)
        BroadcastSupport.getInstance(PingMeApplication.mApp).sendBroadcast(intent)
    }

    override fun onCallMediaStateChanged(audioMedia: AudioMedia) {
        this.audioMedia = audioMedia
        setMute(muted)
    }
}
