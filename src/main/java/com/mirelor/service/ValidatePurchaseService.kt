/*
 * Verifies in-app purchases with the backend in a background service, keeping each one in a
 * persisted cache until the server accepts it. Callers use the companion helpers, which pack the
 * purchase fields into intent extras; onStartCommand rebuilds a PurchaseVO, records it in the
 * cache and the in-memory pendingPurchases list, and calls validatePurchase. On success the result
 * is broadcast and the purchase is cleared from both stores. Each failure raises tryCount and
 * either schedules another attempt through Choreographer or broadcasts a final failure, so results
 * reach the app only as local broadcasts.
 */
package com.mirelor.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.Choreographer
import com.blankj.utilcode.util.LogUtils
import com.mirelor.base.BaseActivity
import com.mirelor.been.GoogleRechargeVO
import com.mirelor.been.PurchaseVO
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.FormatUtils as StringUtils
import app.rx.SchedulerProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcaster
import app.exception.ApiException
import kotlin.math.pow

class ValidatePurchaseService : Service() {

    /**
     * Holds purchases seen during this service instance's lifetime. Unlike the cache it is not
     * persisted, and membership checks rely on PurchaseVO's equality.
     */
    private val pendingPurchases = mutableListOf<PurchaseVO>()

    // =========================
    // Lifecycle
    // =========================

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Missing extras make the start a no-op apart from the base return value; absent keys read as
     * empty strings.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.extras?.let { bundle ->

            val purchase = PurchaseVO().apply {
                sku = bundle.getString("sku", "")
                orderId = bundle.getString("orderId", "")
                originalJson = bundle.getString("originalJson", "")
                signature = bundle.getString("signature", "")
                purchaseToken = bundle.getString("purchaseToken", "")
                rechargeCallpin = bundle.getString("rechargeCallpin", "")
            }

            // A purchase without a SKU is dropped here: it is neither cached nor validated.
            if (StringUtils.isEmpty(purchase.sku)) return@let

            val cache = PingMeApplication.app().cacheDaoManager.purchases
            LogUtils.w(cache)

            // The starting tryCount decides how many failures are tolerated. A repeat of an
            // in-flight purchase, or one found in the cache (such as a resumed one), starts at
            // MaxTryCount, so one failure pushes it to 17 and ends retries. Only a purchase new to
            // the cache starts at 0 and gets the full back-off ladder.
            when {
                pendingPurchases.contains(purchase) ->
                    purchase.tryCount = MaxTryCount

                cache.contains(purchase) -> {
                    purchase.tryCount = MaxTryCount
                    pendingPurchases.add(purchase)
                }

                else -> {
                    purchase.tryCount = 0
                    // The new purchase is written to storage before the network call, so it is
                    // still there for resumePendingPurchases if validation never completes.
                    cache.add(purchase)
                    pendingPurchases.add(purchase)
                    PingMeApplication.app().cacheDaoManager.savePurchases(cache)
                    LogUtils.w(cache)
                }
            }

            validatePurchase(purchase)
        }

        return super.onStartCommand(intent, flags, startId)
    }

    // =========================
    // Retry scheduling
    // =========================

    private fun scheduleRetry(error: Throwable, purchase: PurchaseVO) {

        // onValidateError has already raised tryCount, so a fresh purchase's first failure gives
        // tryCount 1 and a 2000 ms delay. At tryCount 16 the wait is 65,536 s, and 17 or more
        // stops retrying.
        if (purchase.tryCount <= MaxTryCount) {
            // Exponential back-off: 2^tryCount seconds
            val delay = (2.0.pow(purchase.tryCount * 1.0) * 1000).toLong()

            // Choreographer.getInstance needs the current thread to have a Looper. The frame
            // callback simply re-enters validatePurchase.
            Choreographer.getInstance().postFrameCallbackDelayed(
                { retryValidation(purchase, it) },
                delay
            )

            // RECHARGE_FAIL is sent on every scheduled retry, so receivers see each intermediate
            // failure.
            val intent = Intent()
            intent.action = "com.mirelor.service.RECHARGE_FAIL"
            LocalBroadcaster.getInstance(PingMeApplication.app()).sendBroadcast(intent)
        } else {
            // Once retries are exhausted, RECHARGE_NO_SUCCESS is broadcast, and it carries an
            // error extra only for ApiException. The purchase stays in the cache unless the 200026
            // branch removed it.
            val intent = Intent()
            intent.action = "com.mirelor.service.RECHARGE_NO_SUCCESS"
            if (error is ApiException) {
                intent.putExtra("error", error.message)
            }
            LocalBroadcaster.getInstance(PingMeApplication.app()).sendBroadcast(intent)
        }
    }

    /**
     * frameTimeNanos is unused; it is there only to match the frame callback's parameter.
     */
    private fun retryValidation(purchase: PurchaseVO, frameTimeNanos: Long) {
        validatePurchase(purchase)
    }

    // =========================
    // Validation
    // =========================

    private fun validatePurchase(purchase: PurchaseVO) {
        LogUtils.w(purchase)

        // Sends the stored purchase fields to the backend. The request runs on
        // SchedulerProvider.io(), and both outcomes are observed on SchedulerProvider.ui().
        PingMeApplication.app().domain.verifyPurchase(
            purchase.sku,
            purchase.orderId,
            purchase.originalJson,
            purchase.signature,
            purchase.rechargeCallpin
        )
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe(
                { onValidateSuccess(purchase, this, it) },
                { onValidateError(purchase, this, it) }
            )
    }

    private fun onValidateSuccess(
        purchase: PurchaseVO,
        service: ValidatePurchaseService,
        vo: GoogleRechargeVO
    ) {
        // The broadcast goes out before cleanup. It carries the purchase token and the server
        // result, and the cast requires that result to be Parcelable.
        val intent = Intent()
        intent.action = "com.mirelor.service.RECHARGE_SUCCESS"
        intent.putExtra("token", purchase.purchaseToken)
        intent.putExtra("result", vo as android.os.Parcelable)
        LocalBroadcaster.getInstance(PingMeApplication.app()).sendBroadcast(intent)

        // The cache is re-read from cacheDaoManager, then rewritten without this purchase, so
        // storage forgets it once the server confirms it.
        val cache = PingMeApplication.app().cacheDaoManager.purchases
        cache.remove(purchase)
        service.pendingPurchases.remove(purchase)
        PingMeApplication.app().cacheDaoManager.savePurchases(cache)
    }

    private fun onValidateError(
        purchase: PurchaseVO,
        service: ValidatePurchaseService,
        error: Throwable
    ) {
        // tryCount is incremented before any check, so scheduleRetry sees a count that includes
        // this failure.
        purchase.tryCount++

        if (error is ApiException) {
            when (error.returnCode) {
                // Return code 200026 removes the purchase from the persisted cache and forces
                // tryCount to 20, which is above MaxTryCount. scheduleRetry therefore gives up at
                // once and broadcasts RECHARGE_NO_SUCCESS with the error message.
                200026 -> {
                    val cache = PingMeApplication.app().cacheDaoManager.purchases
                    cache.remove(purchase)
                    PingMeApplication.app().cacheDaoManager.savePurchases(cache)
                    purchase.tryCount = 20
                }
            }
        }

        service.scheduleRetry(error, purchase)
    }

    companion object {
        /**
         * This is the highest tryCount that still allows a retry. Delays double per count, so the
         * last wait is 2^16 s.
         */
        private const val MaxTryCount = 16

        fun startValidateService(
            c: Context,
            sku: String,
            orderId: String,
            originalJson: String,
            signature: String,
            purchaseToken: String,
            rechargeCallpin: String
        ) {
            c.startService(
                Intent(c, ValidatePurchaseService::class.java).apply {
                    putExtras(Bundle().apply {
                        putString("sku", sku)
                        putString("orderId", orderId)
                        putString("originalJson", originalJson)
                        putString("signature", signature)
                        putString("purchaseToken", purchaseToken)
                        putString("rechargeCallpin", rechargeCallpin)
                    })
                }
            )
        }

        /**
         * Starts one service command per SKU; every command shares the same order, JSON,
         * signature, token and callpin values.
         */
        fun startValidateServices(
            activity: BaseActivity,
            sku: ArrayList<String>,
            orderId: String,
            originalJson: String,
            signature: String,
            purchaseToken: String,
            rechargeCallpin: String
        ) {
            sku.forEach {
                startValidateService(
                    activity,
                    it,
                    orderId,
                    originalJson,
                    signature,
                    purchaseToken,
                    rechargeCallpin
                )
            }
        }

        /**
         * Re-queues cached purchases that carry the signed-in user's callpin or no callpin,
         * posting each restart 400 ms later through Choreographer, so the caller must be on a
         * Looper thread. These purchases are already cached, so onStartCommand gives them tryCount
         * MaxTryCount, which allows a single attempt before giving up.
         */
        fun resumePendingPurchases(c: Context) {
            val cache = PingMeApplication.app().cacheDaoManager.purchases

            for (purchase in cache) {
                if (
                    purchase.rechargeCallpin == PingMeApplication.app().userSessionManager.queryUser().callpin ||
                    StringUtils.isEmpty(purchase.rechargeCallpin)
                ) {
                    Choreographer.getInstance().postFrameCallbackDelayed(
                        {
                            startValidateService(
                                c,
                                purchase.sku,
                                purchase.orderId,
                                purchase.originalJson,
                                purchase.signature,
                                purchase.purchaseToken,
                                purchase.rechargeCallpin
                            )
                        },
                        400
                    )
                }
            }
        }
    }
}
