/*
 * Extends a pjsua2 Call and forwards its callbacks to an OnCallChanged listener. onCallState maps
 * the invite state to a code from 0 to 6 (or -1), stores it and reports it. onCallMediaState hands
 * each audio media slot to the listener. getCallState and getCallMediaState let other code read
 * the latest values.
 */
package com.mirelor.been

import logging.Logger
import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AudioMedia
import org.pjsip.pjsua2.Call
import org.pjsip.pjsua2.CallInfo
import org.pjsip.pjsua2.CallMediaInfo
import org.pjsip.pjsua2.CallMediaInfoVector
import org.pjsip.pjsua2.OnCallMediaStateParam
import org.pjsip.pjsua2.OnCallStateParam
import org.pjsip.pjsua2.pjmedia_type
import org.pjsip.pjsua2.pjsip_inv_state
import org.pjsip.pjsua2.pjsua_call_media_status

class CallVO(l: OnCallChanged, acc: Account, callId: Int) :
    Call(acc, callId) {

    private val mListener: OnCallChanged = l

    /**
     * Stays -1 until onCallState first maps a state.
     */
    private var mCallState: Int = -1

    fun getCallState(): Int = mCallState

    fun getCallMediaState(): pjsua_call_media_status {
        var status = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE
        // If getInfo throws, this returns NONE, the same result as a call with no audio stream.
        val callInfo: CallInfo = try {
            getInfo()
        } catch (e: Exception) {
            return status
        }

        val mediaInfoVector: CallMediaInfoVector = callInfo.media

        // Only the first audio entry counts; for media [video, audio], index 1's status is
        // returned.
        for (i in 0 until mediaInfoVector.size) {
            val info: CallMediaInfo = mediaInfoVector.get(i)
            if (info.type == pjmedia_type.PJMEDIA_TYPE_AUDIO) {
                status = info.status
                break
            }
        }
        return status
    }


    override fun onCallMediaState(prm: OnCallMediaStateParam) {
        val callInfo: CallInfo = try {
            getInfo()
        } catch (e: Exception) {
            return
        }

        val mediaInfoVector: CallMediaInfoVector = callInfo.media
        // The listener gets one callback per audio stream, with index i passed to getAudioMedia. A
        // failure on one stream is printed and the loop continues.
        for (i in 0 until mediaInfoVector.size) {
            when (mediaInfoVector[i].type) {
                pjmedia_type.PJMEDIA_TYPE_AUDIO -> {
                    try {
                        mListener.onCallMediaStateChanged(audioMedia = getAudioMedia(i))
                    } catch(e: Exception) {
                        println("Sip PjSua2 Failed connecting media ports" + e.message)
                    }
                }
                else -> Unit
            }
        }
    }

    override fun onCallState(prm: OnCallStateParam) {
        try {
            val callInfo = getInfo()

            // Codes rise with call progress, from CALLING 1 to DISCONNECTED 6, so INCOMING gives
            // 2.
            mCallState = when (callInfo.state) {
                pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED -> {
                    6
                }
                pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED -> {
                    5
                }
                pjsip_inv_state.PJSIP_INV_STATE_CONNECTING -> {
                    4
                }
                pjsip_inv_state.PJSIP_INV_STATE_EARLY -> {
                    3
                }
                pjsip_inv_state.PJSIP_INV_STATE_INCOMING -> {
                    2
                }
                pjsip_inv_state.PJSIP_INV_STATE_CALLING -> {
                    1
                }
                pjsip_inv_state.PJSIP_INV_STATE_NULL -> {
                    0
                }
                else -> -1
            }
            // Any exception, from getInfo or from the listener, is logged and swallowed. If
            // getInfo fails, mCallState keeps its old value.
            mListener.onCallStateChanged(mCallState)
        } catch (e: Exception) {
            Logger.e(e)
        }
    }


    /**
     * Both methods are called from the pjsua2 callbacks above.
     */
    interface OnCallChanged {
        fun onCallStateChanged(state: Int)
        fun onCallMediaStateChanged(audioMedia: AudioMedia)
    }
}
