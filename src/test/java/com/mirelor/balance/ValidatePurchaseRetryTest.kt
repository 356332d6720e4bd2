package com.mirelor.balance

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mirelor.AppHost
import com.mirelor.been.GoogleRechargeVO
import com.mirelor.init.PingMeApplication
import com.mirelor.service.ValidatePurchaseService
import com.mirelor.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.time.Duration

/** The purchase validation: unpaid is final, a failed call is retried after its back-off, paid credits. */
@RunWith(RobolectricTestRunner::class)
class ValidatePurchaseRetryTest {
    /**
     * Filled on the main looper by the receiver, in arrival order; tests read it through actions
     * or index it directly.
     */
    private val heard = mutableListOf<Intent>()

    @Before fun setUp() {
        AppHost.startServer(); AppHost.grantStartPermissions()
        AppHost.launch(MainActivity::class.java)
        val filter = IntentFilter().apply {
            // Only these three actions are recorded; each is the shared prefix plus the suffix,
            // e.g. "com.mirelor.service.RECHARGE_FAIL".
            listOf("SUCCESS", "FAIL", "NO_SUCCESS").forEach { addAction("com.mirelor.service.RECHARGE_$it") }
        }
        LocalBroadcastManager.getInstance(PingMeApplication.mApp).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { heard += i }
        }, filter)
    }
    @After fun tearDown() = StandInServer.stop()

    private fun validate(orderId: String) {
        val intent = Intent(PingMeApplication.mApp, ValidatePurchaseService::class.java)
            .putExtra("sku", "credit_1").putExtra("orderId", orderId).putExtra("originalJson", "{}")
            .putExtra("signature", "").putExtra("purchaseToken", "t-$orderId").putExtra("rechargeCallpin", "")
        Robolectric.buildService(ValidatePurchaseService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Every recorded intent matched the filter, so action is non-null; the prefix is cut so
     * "com.mirelor.service.RECHARGE_SUCCESS" compares as "SUCCESS".
     */
    private fun actions() = heard.map { it.action!!.removePrefix("com.mirelor.service.RECHARGE_") }

    @Test fun unpaidPurchaseEndsWithoutCreditAndLeavesTheCache() {
        validate("unpaid")
        AppHost.runUntil { heard.isNotEmpty() }
        assertEquals(listOf("NO_SUCCESS"), actions())
        assertTrue(PingMeApplication.mApp.cacheDaoManager.purchases.isEmpty())
    }

    @Test fun paidPurchaseCreditsAndLeavesTheCache() {
        // The unpaid test makes no such call before validating "unpaid", and it ends with
        // NO_SUCCESS.
        StandInServer.setPurchasePaid("paid")
        validate("paid")
        AppHost.runUntil { heard.isNotEmpty() }
        assertEquals(listOf("SUCCESS"), actions())
        // The token extra echoes the purchaseToken that validate builds as "t-" plus the orderId.
        assertEquals("t-paid", heard[0].getStringExtra("token"))
        assertTrue(heard[0].getParcelableExtra<GoogleRechargeVO>("result")!!.aftercredit.isNotEmpty())
        assertTrue(PingMeApplication.mApp.cacheDaoManager.purchases.isEmpty())
    }

    @Test fun failedCallIsKeptAndRetriedAfterItsBackOff() {
        // The server is down before the service starts, so the validation call cannot succeed.
        StandInServer.stop()
        validate("offline")
        AppHost.runUntil { heard.isNotEmpty() }
        assertEquals(listOf("FAIL"), actions())
        assertEquals(1, PingMeApplication.mApp.cacheDaoManager.purchases.size)
        // Moves the main looper clock 3 s ahead so a retry posted with a delay on it can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        AppHost.runUntil { heard.size > 1 }
        assertEquals(listOf("FAIL", "FAIL"), actions())
    }
}
