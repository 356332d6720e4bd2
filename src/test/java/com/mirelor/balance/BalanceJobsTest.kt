package com.mirelor.balance

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api.AccountRepository2
import com.mirelor.AppHost
import com.mirelor.R
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.BillingActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.MemberCentreActivity
import com.mirelor.ui.activity.RechargeActivity
import com.mirelor.ui.fragment.BalanceFragment
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.math.BigDecimal

/** The balance jobs, through the screens as the program joins them, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class BalanceJobsTest {
    @Before fun setUp() { AppHost.startServer(); AppHost.grantStartPermissions() }
    @After fun tearDown() = StandInServer.stop()

    private fun <T> await(o: Observable<T>): Result<T> {
        var r: Result<T>? = null
        o.subscribe({ r = Result.success(it) }, { r = Result.failure(it) })
        AppHost.runUntil { r != null }
        return r!!
    }

    private fun balance(): BigDecimal = BigDecimal(await(PingMeApplication.mApp.domain.checkBalance()).getOrThrow())

    private fun <T : View> find(v: View, cls: Class<T>): T? = if (cls.isInstance(v)) cls.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }

    /** Main tab 4 is the balance tab. */
    private fun balanceTab(main: MainActivity): BalanceFragment {
        find(main.window.decorView, ViewPager::class.java)!!.currentItem = 4
        AppHost.runUntil { main.supportFragmentManager.fragments.any { it is BalanceFragment && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<BalanceFragment>().first()
    }

    @Test fun balanceShowsAndCheckInPaysItsBonusOncePerDay() {
        val tab = balanceTab(AppHost.launch(MainActivity::class.java))
        val shown = tab.requireView().findViewById<TextView>(R.id.balance)
        AppHost.runUntil { shown.text.isNotBlank() }
        assertTrue(shown.text.any { it.isDigit() })

        val before = balance()
        val first = await(AccountRepository2().checkInInfo)
        assertTrue(first.isSuccess)
        assertTrue(balance() > before)
        val afterFirst = balance()
        assertTrue(await(AccountRepository2().checkInInfo).isFailure)
        assertEquals(afterFirst, balance())
    }

    @Test fun purchaseAttemptEndsUnpaidAndBalanceStays() {
        val main = AppHost.launch(MainActivity::class.java)
        val tab = balanceTab(main)
        val before = balance()
        tab.requireView().findViewById<View>(R.id.addBalance).performClick()
        val recharge = AppHost.follow(main, RechargeActivity::class.java)
        val first = recharge.findViewById<TextView>(R.id.recharge_1)
        AppHost.runUntil { first.text.isNotBlank() }
        first.performClick()
        AppHost.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(before, balance())
    }

    @Test fun billsListWhatWasPaid() {
        val main = AppHost.launch(MainActivity::class.java)
        val order = "bill-order"
        StandInServer.setPurchasePaid(order)
        assertTrue(await(PingMeApplication.mApp.domain.verifyPurchase("credit_1", order, "{}", "", "")).isSuccess)
        BillingActivity.start(main)
        val bills = AppHost.follow(main, BillingActivity::class.java)
        val list = bills.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { (list.adapter?.itemCount ?: 0) > 1 }
        assertEquals(2, list.adapter!!.itemCount) // the header and the one recharge
    }

    @Test fun membershipBoughtWithTooLittleBalanceIsRefused() {
        val main = AppHost.launch(MainActivity::class.java)
        MemberCentreActivity.start(main, "")
        val centre = AppHost.follow(main, MemberCentreActivity::class.java)
        val rent = centre.findViewById<View>(R.id.rent)
        AppHost.runUntil { rent.tag != null }
        val before = balance()
        centre.findViewById<View>(R.id.buy).performClick()
        AppHost.runUntil(3000) { false }
        assertEquals(before, balance())
        val bonus = await(PingMeApplication.mApp.domain.getBalanceAndBonus()).getOrThrow()
        assertEquals("", bonus.membershipExpireDate)
        assertFalse(PingMeApplication.mApp.cacheDaoManager.handShaking.isMembership)
    }
}
