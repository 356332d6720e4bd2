/*
 * Sends one image message in the background and reports the outcome. start() wraps a caller's
 * Bundle in an intent extra. onStartCommand queues each Bundle on a single-thread executor, so
 * sends are submitted one at a time, in arrival order, off the main thread. sendImage reads the
 * fields, calls domain.sendMms and updates the stored message row. On success it saves the media
 * URL and status; on error it marks the failure status. It then announces the result through
 * LocalBroadcastManager, adding a typed error broadcast for known exception types.
 */
package com.mirelor.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.blankj.utilcode.util.LogUtils
import com.mirelor.been.ImageMediaVO
import com.mirelor.been.SmsIdVO
import com.mirelor.init.PingMeApplication
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import app.exception.ApiException
import app.exception.NoNetworkException
import app.exception.SmsSendException as TollFreeFailureException

class SendImageService : Service() {
    /**
     * A single worker thread runs the queued sendImage calls strictly one after another.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    companion object {
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, SendImageService::class.java)
            intent.putExtra("bundle", bundle)
            context.startService(intent)
        }

        private fun sendImage(bundle: Bundle) {
            // A missing string extra becomes an empty string. The file extra is required: if it is
            // absent, !! throws on the executor thread and no send happens.
            val fromNumber = bundle.getString("fromNumber") ?: ""
            val toNumber = bundle.getString("toNumber") ?: ""
            val type = bundle.getString("type") ?: ""
            val smsId = bundle.getString("smsId") ?: ""
            val file = bundle.getParcelable<ImageMediaVO>("file")!!

            // doOnNext and doOnError run before the subscribe callbacks for the same event. So the
            // database row is updated before any broadcast goes out.
            PingMeApplication.INSTANCE.domain.sendMms(toNumber, fromNumber, type, smsId, mutableListOf(file))
                .doOnNext { saveSentMedia(smsId, it) }
                .doOnError { markSendFailed(smsId, it) }
                .subscribe({
                    notifySendSuccess(it)
                }, {
                    notifySendError(it)
                })
        }

        // Writes the returned media URL for this smsId. It then sets status code 18 together with
        // the time carried in the result.
        private fun saveSentMedia(smsId: String, result: SmsIdVO) {
            PingMeApplication.INSTANCE.messageDaoManager.run {
                setMediaUrl(smsId, result.media)
                setMessageStatusAndTime(smsId, 18, result.time)
            }
        }

        // Sets status code 16 on the message row for this smsId.
        private fun markSendFailed(smsId: String, throwable: Throwable) {
            PingMeApplication.INSTANCE.messageDaoManager.setMessageStatus(smsId, 16)
        }

        private fun notifySendSuccess(result: SmsIdVO) {
            LogUtils.w(result)
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(PingMeApplication.INSTANCE)
                .sendBroadcast(Intent("com.mirelor.service.send_message_success"))
        }

        // Logs the error, then sends the same local broadcast action used on success. The when
        // takes only the first branch that matches. A throwable matching several types therefore
        // gets just the earliest typed broadcast, and any other throwable gets no typed broadcast
        // at all.
        private fun notifySendError(throwable: Throwable) {
            LogUtils.k(throwable)
            val app = PingMeApplication.INSTANCE
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app)
                .sendBroadcast(Intent("com.mirelor.service.send_message_success"))
            when {
                throwable is TollFreeFailureException -> {
                    val intent = Intent("com.mirelor.service.first_toll_free_failure_error")
                    // The throwable travels as a Serializable extra, since Throwable implements
                    // Serializable.
                    intent.putExtra("com.mirelor.service.exception", throwable)
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
                }

                throwable is ApiException -> {
                    val intent = Intent("com.mirelor.service.api_failure_exception")
                    intent.putExtra("com.mirelor.service.exception", throwable)
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
                }


                throwable is NoNetworkException -> {
                    val intent =
                        Intent("com.mirelor.service.no_connected_network_exception")
                    intent.putExtra("com.mirelor.service.exception", throwable)
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
                }

                else -> {
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @SuppressLint("CheckResult")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing "bundle" extra queues nothing.
        intent?.getBundleExtra("bundle")?.let {
            executor.execute { sendImage(it) }
        }
        // Returns the base Service result rather than an explicit restart mode.
        return super.onStartCommand(intent, flags, startId)
    }
}
