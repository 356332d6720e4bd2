package com.mirelor.balance

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.account.ApiClient
import app.api.AccountRepository2
import com.contrarywind.view.WheelView
import com.mirelor.AppHost
import com.mirelor.R
import com.mirelor.SignedInUser
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.BillingActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.MemberCentreActivity
import com.mirelor.ui.activity.RechargeActivity
import com.mirelor.ui.activity.WebViewActivity
import com.mirelor.ui.fragment.BalanceFragment
import com.mirelor.utils.FormatUtils
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.math.BigDecimal
import java.net.URL

/** The balance jobs, through the screens as the program joins them, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class BalanceJobsTest {
    @Before fun setUp() { AppHost.startServer(); AppHost.grantStartPermissions() }
    @After fun tearDown() = StandInServer.stop()

    /**
     * Subscribes once and stores either the first value or the error in r. runUntil then pumps the
     * app until one of them has arrived, so a refused call comes back as Result.failure instead of
     * throwing. The second check-in below relies on that to assert isFailure.
     */
    private fun <T> await(o: Observable<T>): Result<T> {
        var r: Result<T>? = null
        o.subscribe({ r = Result.success(it) }, { r = Result.failure(it) })
        AppHost.runUntil { r != null }
        return r!!
    }

    /**
     * getOrThrow rethrows a failed balance call. Building a BigDecimal keeps the comparisons
     * exact, with no floating-point rounding.
     */
    private fun balance(): BigDecimal = BigDecimal(await(PingMeApplication.mApp.domain.checkBalance()).getOrThrow())

    /**
     * Depth-first search that tests the view itself before its children, and children in index
     * order. It returns the first match, or null when no view in the tree is of type cls.
     */
    private fun <T : View> find(v: View, cls: Class<T>): T? = if (cls.isInstance(v)) cls.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }

    /** Main tab 4 is the balance tab. */
    private fun balanceTab(main: MainActivity): BalanceFragment {
        // Sets the pager's page directly instead of tapping a tab. The fragment's view may not
        // exist yet, so the next line waits for it.
        find(main.window.decorView, ViewPager::class.java)!!.currentItem = 4
        AppHost.runUntil { main.supportFragmentManager.fragments.any { it is BalanceFragment && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<BalanceFragment>().first()
    }

    @Test fun balanceShowsAndCheckInPaysItsBonusOncePerDay() {
        val tab = balanceTab(AppHost.launch(MainActivity::class.java))
        val shown = tab.requireView().findViewById<TextView>(R.id.balance)
        AppHost.runUntil { shown.text.isNotBlank() }
        assertTrue(shown.text.any { it.isDigit() })
        // the silent-mode switch shows its state
        assertNotNull(tab.requireView().findViewById<ImageView>(R.id.silentSwitch).drawable)

        // The first check-in raises the balance. A second one the same day is refused and leaves
        // the balance exactly where the first left it.
        val before = balance()
        val first = await(AccountRepository2().checkInInfo)
        assertTrue(first.isSuccess)
        assertTrue(balance() > before)
        val afterFirst = balance()
        assertTrue(await(AccountRepository2().checkInInfo).isFailure)
        assertEquals(afterFirst, balance())
        // the bonus texts show what check-in and a video credit, in the app's points ($1 = 10000)
        val texts = await(AccountRepository2().bonusInfo).getOrThrow()
        // compareTo, not equals, because BigDecimal.equals also compares scale: 0.0100 against
        // 0.01 would be unequal. At $1 = 10000 points, this 0.01 is the 100 points named in the
        // check-in text, and the video's 200 points are 0.02.
        assertEquals(0, (afterFirst - before).compareTo(BigDecimal("0.01")))
        assertTrue(texts.checkInBonusGif, texts.checkInBonusGif.contains(" 100.0 "))
        assertTrue(texts.videoBonusGif, texts.videoBonusGif.contains(" 200.0 "))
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
        // the payment methods that the handshake names are listed
        val methods = recharge.findViewById<RecyclerView>(R.id.recyclerView)
        // The listed methods match the cached handshake's paymentMethods count, so a handshake
        // with none would fail the next assertion.
        assertEquals(PingMeApplication.mApp.cacheDaoManager.handShaking.paymentMethods.size, methods.adapter!!.itemCount)
        assertTrue(methods.adapter!!.itemCount > 0)
        // a method's page, the payment provider's stand-in, names it and the account, and pays nothing
        AppHost.runUntil { methods.childCount > 0 }
        methods.getChildAt(0).findViewById<View>(R.id.title).performClick()
        val page = AppHost.follow(recharge, WebViewActivity::class.java)
        val url = shadowOf(page.findViewById<WebView>(R.id.info)).lastLoadedUrl
        val callpin = PingMeApplication.mApp.userSessionManager.queryUser().callpin
        assertTrue(url, url.endsWith("account=$callpin"))
        val html = URL(url).readText()
        assertTrue(html, html.contains("Google Play") && html.contains("Account $callpin") && html.contains("takes no money"))
        assertEquals(before, balance())
    }

    @Test fun billsListTopUpsRentAndChargesWithBalancesAndAMonthCanBePicked() {
        val main = AppHost.launch(MainActivity::class.java)
        // setUp(1) runs 2 × 1 + 1 = 3 purchases of credit_1 and subscribes one number.
        SignedInUser.setUp(1) // three $1 top-ups, then a number's rent
        val own = ApiClient.api.getVirtualPhones().blockingFirst().result.virtualPhones[0]
        ApiClient.api.sendSms(own.telCode + own.phone, "12025550199", "hi", "sms", "").blockingFirst()
        // Formats the current balance the way the rows do. The SMS is the last charge, so its
        // row's balance after the charge equals this figure.
        val left = FormatUtils.formatDollarAmount(FormatUtils.formatFourDecimalsFromString(balance().toPlainString()))
        BillingActivity.start(main)
        val bills = AppHost.follow(main, BillingActivity::class.java)
        val list = bills.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { list.childCount > 1 }
        val adapter = list.adapter!!
        assertEquals(6, adapter.itemCount) // the header, three top-ups, the rent, the SMS
        // Binds each position into a new view holder, so rows outside the laid-out area are read
        // too. Position 0, the header, is skipped.
        val rows = (1 until adapter.itemCount).map { i ->
            adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }
        }.map { AppHost.texts(it.itemView) }
        assertTrue(rows.toString(), rows.single { "-$0.0100" in it }.contains("Real balance:$left"))
        assertTrue(rows.single { "-$1.9900" in it }.any { it.startsWith("Real balance:$") })
        assertTrue(rows.toString(), rows.single { "-$1.9900" in it }.contains("US number: +1${own.phone}"))
        assertEquals(3, rows.count { "$1.0000" in it && it.any { t -> t.startsWith("Real balance:$") } })

        // January of this year: from the date label, through the picker's wheel and its Done
        val date = bills.findViewById<TextView>(R.id.date)
        date.performClick()
        val picker = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(picker.isShowing)
        // its wheels sit on a ground of their own, over a shade that dims the bills
        val ground = { id: Int -> Color.alpha((picker.contentView.findViewById<View>(id).background as ColorDrawable).color) }
        assertEquals(255, ground(R.id.scrollView))
        assertTrue(ground(R.id.firstButton) in 1..254)
        picker.contentView.findViewById<WheelView>(R.id.monthPicker).currentItem = 0
        picker.contentView.findViewById<View>(R.id.done).performClick()
        // Keeps the first five characters of the current month's label and ends it with 01. When
        // the current month is already January, the label is unchanged and all six rows stay;
        // otherwise only the header is expected.
        val january = FormatUtils.currentMonth().take(5) + "01"
        assertEquals(january, date.text.toString())
        AppHost.runUntil { list.adapter!!.itemCount == (if (january == FormatUtils.currentMonth()) 6 else 1) }
        assertEquals(if (january == FormatUtils.currentMonth()) 6 else 1, list.adapter!!.itemCount)
        assertFalse(picker.isShowing)
    }

    /**
     * 18 SMS charges, three top-ups and one rent make 22 bills. The first page shows the header
     * plus 20 rows (21). The second page adds the last 2 (23). A refresh reloads only the first
     * page.
     */
    @Test fun aPullFromTheTopRefreshesTheBillsOnceAfterTheSecondPage() {
        val main = AppHost.launch(MainActivity::class.java)
        SignedInUser.setUp(1)
        val own = ApiClient.api.getVirtualPhones().blockingFirst().result.virtualPhones[0]
        repeat(18) { ApiClient.api.sendSms(own.telCode + own.phone, "12025550199", "hi $it", "sms", "").blockingFirst() }
        BillingActivity.start(main)
        val bills = AppHost.follow(main, BillingActivity::class.java)
        val list = bills.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { list.adapter!!.itemCount == 21 }
        list.scrollBy(0, 10000) // to the end: the second page
        AppHost.runUntil { list.adapter!!.itemCount == 23 }
        assertEquals(23, list.adapter!!.itemCount)
        list.scrollToPosition(0)
        // The condition never holds; the call only lets the scroll back to the top settle before
        // the pull.
        AppHost.runUntil(500) { false }
        val refresh = bills.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        AppHost.pull(refresh)
        AppHost.runUntil { !refresh.isRefreshing }
        AppHost.runUntil(1000) { false }
        assertFalse(refresh.isRefreshing)
        // 21 rather than 23 or 41: the refresh replaces the list instead of appending to it.
        assertEquals(21, list.adapter!!.itemCount) // the header and the first page, each bill once
    }

    @Test fun membershipIsRefusedWithTooLittleBalanceAndBoughtWithEnough() {
        val main = AppHost.launch(MainActivity::class.java)
        // setUp(0) makes one $1 top-up and subscribes no number, too little for the membership.
        SignedInUser.setUp(0)
        await(PingMeApplication.mApp.domain.getHandShaking())
        MemberCentreActivity.start(main, "")
        val centre = AppHost.follow(main, MemberCentreActivity::class.java)
        // The country code appears once in the name, though the number was signed up with country
        // code 1 and a number already starting with it elsewhere.
        assertEquals("(+1)2025550150", centre.findViewById<TextView>(R.id.memberName).text.toString())   // the code once
        val rent = centre.findViewById<View>(R.id.rent)
        // Waits until the rent view's tag is set before tapping buy.
        AppHost.runUntil { rent.tag != null }
        val before = balance()
        centre.findViewById<View>(R.id.buy).performClick()
        // A refusal changes no state that could be polled, so this runs the loop for a fixed time
        // before the balance is checked.
        AppHost.runUntil(3000) { false }
        assertEquals(before, balance())
        val bonus = await(PingMeApplication.mApp.domain.getBalanceAndBonus()).getOrThrow()
        assertEquals("", bonus.membershipExpireDate)
        assertFalse(PingMeApplication.mApp.cacheDaoManager.handShaking.isMembership)

        // topped up, the purchase goes through: its tips show, and the handshake tells a member
        StandInServer.setPurchasePaid("member-order")
        // The paid credit_5 order is verified through the domain, raising the balance before the
        // second tap.
        await(PingMeApplication.mApp.domain.verifyPurchase("credit_5", "member-order", "{}", "", ""))
        centre.findViewById<View>(R.id.buy).performClick()
        // Looks up the latest shown dialog with a line starting "Valid until ". It is a lambda
        // because the dialog appears only after the purchase completes.
        val tips = { ShadowDialog.getShownDialogs().lastOrNull { d -> AppHost.texts(d.window!!.decorView).any { it.startsWith("Valid until ") } } }
        AppHost.runUntil { tips()?.isShowing == true }
        val tip = tips()!!
        tip.findViewById<View>(R.id.ok).performClick()
        // Confirming the tips closes the centre. The fresh handshake and the cached copy then both
        // report a member.
        assertTrue(centre.isFinishing)
        assertTrue(await(PingMeApplication.mApp.domain.getHandShaking()).getOrThrow().isMembership)
        assertTrue(PingMeApplication.mApp.cacheDaoManager.handShaking.isMembership)
        assertNotEquals("", await(PingMeApplication.mApp.domain.getBalanceAndBonus()).getOrThrow().membershipExpireDate)
    }
}
