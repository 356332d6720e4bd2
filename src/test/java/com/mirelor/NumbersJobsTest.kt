/*
 * End-to-end Robolectric tests of renting and managing numbers against the server: signing in by
 * phone, topping up the balance, renting through the new-number and plan screens, changing plans,
 * unsubscribing and renewing from the subscription history, paging an empty payment history, and
 * locking and renting a code number. The helpers drive the screens through AppHost: follow reaches
 * a started activity, runUntil polls, clickInDialog presses a dialog button, and texts and find
 * read views. Results are checked with ApiClient.api calls and blockingFirst, so both the screens
 * and the server's records are verified. A fresh MainActivity is launched before each test, and
 * tests that need a registered user call signIn first.
 */
package com.mirelor

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import app.account.ApiClient
import com.mirelor.been.MelteRex
import com.mirelor.ui.activity.CheckHistoryListActivity
import com.mirelor.ui.activity.ChoosePlanActivity2
import com.mirelor.ui.activity.ChoosePlanActivity3
import com.mirelor.ui.activity.ChoosePlanActivity4
import com.mirelor.ui.activity.CreateNewNumberActivity
import com.mirelor.ui.activity.CreateNewNumberActivity2
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.ManagerNumberActivity
import com.mirelor.ui.activity.PlanDetailActivity
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.ui.activity.ValidateActivity
import com.mirelor.ui.activity.VerifyAppActivity
import com.mirelor.ui.activity.VerifyAppHelperActivity
import android.widget.EditText
import com.mirelor.ui.fragment.MelteRexListFragment
import com.mirelor.ui.fragment.SmsFragment
import com.mirelor.utils.FormatUtils
import com.mirelor.widget.BottomDialog
import com.mirelor.widget.LoadingProgressDialog
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.time.Duration

/** My numbers: rent a number with a plan, change its plan, unsubscribe and renew it; the balance rule. */
@RunWith(RobolectricTestRunner::class)
class NumbersJobsTest {
    /**
     * The activity launched in setUp, from which helpers and tests start the other screens.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
        main = AppHost.launch(MainActivity::class.java)
    }

    @After
    fun tearDown() = StandInServer.stop()

    /** Signs in by phone (the list of my numbers is shown to registered users only). */
    private fun signIn() {
        RegisterActivity.start(main, "Sign in")
        val register = AppHost.follow(main, RegisterActivity::class.java)
        val country = register.findViewById<View>(R.id.selectCountry).findViewById<TextView>(R.id.content)
        // The country row fills in after start; the digits after its plus are read out as the
        // calling code used to build the full number.
        AppHost.runUntil { country.text.contains("+") }
        val telCode = Regex("\\+(\\d+)").find(country.text)!!.groupValues[1]
        register.findViewById<EditText>(R.id.editText).setText("5551234")
        register.findViewById<View>(R.id.next).performClick()
        val validate = AppHost.follow(register, ValidateActivity::class.java)
        // The verification code is the trailing digits of the latest message the server sent to
        // the calling code followed by the local number.
        val code = Regex("(\\d+)$").find(StandInServer.messagesTo(telCode + "5551234").last())!!.value
        validate.findViewById<EditText>(R.id.editText).setText(code)
        // Sign-in is over once the validate screen finishes or starts another activity.
        AppHost.runUntil { validate.isFinishing || shadowOf(validate).peekNextStartedActivity() != null }
    }

    /** Each paid store purchase credits one dollar. */
    private fun topUp(dollars: Int) = repeat(dollars) {
        // For each dollar, an order id is requested, marked paid on the server and then validated;
        // the empty strings fill the remaining validation arguments.
        val order = ApiClient.api.isPurchaseAllowed("credit_1").blockingFirst().result.orderId
        StandInServer.setPurchasePaid(order)
        ApiClient.api.validatePurchase("credit_1", order, "", "", "").blockingFirst()
    }

    private fun balance() = ApiClient.api.getBalance().blockingFirst().result.balance.toDouble()
    private fun myNumbers() = ApiClient.api.getVirtualPhones().blockingFirst().result.virtualPhones

    /** Clicks the nearest clickable view holding [v]. */
    private fun clickUp(v: View) {
        var c: View = v
        // Climbs through parents until it reaches a clickable view or the root; a root that is not
        // clickable still gets performClick.
        while (!c.isClickable && c.parent is View) c = c.parent as View
        c.performClick()
    }

    /** New number screen (opened by [start]), first number of the default area, plan screen with its plans shown. */
    private fun openPlans(start: () -> Unit): ChoosePlanActivity3 {
        start()
        val create = AppHost.follow(main, CreateNewNumberActivity::class.java)
        val list = create.findViewById<RecyclerView>(R.id.recyclerView)
        // Numbers load after the screen opens; a text of seven or more digits shows that the list
        // has arrived.
        AppHost.runUntil { AppHost.texts(list).any { it.contains(Regex("\\d{7,}")) } }
        create.findViewById<View>(R.id.subscribe).performClick()
        val plans = AppHost.follow(create, ChoosePlanActivity3::class.java)
        // The plan list is ready once a plan named Basic shows.
        AppHost.runUntil { AppHost.texts(plans.findViewById(R.id.recyclerView)).any { it.contains("Basic") } }
        return plans
    }

    private fun rent(start: () -> Unit = { CreateNewNumberActivity.startCreateNewNumber(main, "test") }): MelteRex {
        // Counting the numbers first lets the wait end once the server lists one more; that new
        // number is taken as the last one listed.
        val had = myNumbers().size
        val plans = openPlans(start)
        plans.findViewById<View>(R.id.subscribe).performClick()
        AppHost.clickInDialog(plans.getString(R.string.ok))
        AppHost.runUntil { myNumbers().size > had }
        return myNumbers().last()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the tab's rows measured as on a device, all of them laid out
    fun aUserWithNoNumberGetsOneInMyNumbersAndMoreDownListsAll() {
        signIn()
        // Six dollars cover the three rents below at 1.99 each, 5.97 in all.
        topUp(6)
        val before = balance()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(3)!!.select()
        val tab = main.supportFragmentManager.fragments.first { it is MelteRexListFragment }.requireView()
        // No number yet: the tab offers its add row (and its first-row tip, 300 ms on, finds its rows).
        val add = main.getString(R.string.ping_me_main_virtual_phone_list_port_a_virtual_phone_number) + " \uD83D\uDD25"
        AppHost.runUntil { AppHost.find(tab, add) != null }
        // Moving the clock 500 ms outlasts the 300 ms tip delay before the add row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val number = rent { clickUp(AppHost.find(tab, add)!!) }
        // Renting on the Basic plan takes 1.99 from the balance, compared within 0.001 to allow
        // for floating-point error.
        assertEquals(before - 1.99, balance(), 0.001)
        // Two more; back on the tab, two show beside the user's own number, and "Show more" lists all three.
        rent()
        rent()
        // Switching away and back makes the tab rebuild its rows with the new numbers.
        tabs.getTabAt(0)!!.select()
        tabs.getTabAt(3)!!.select()
        val more = main.getString(R.string.ping_me_main_virtual_phone_text_more_down)
        AppHost.runUntil { AppHost.find(tab, more) != null }
        // Counts the user's numbers whose phone appears in any text of the tab.
        val shown = { myNumbers().count { n -> AppHost.texts(tab).any { it.contains(n.phone) } } }
        assertTrue(AppHost.texts(tab).any { it.contains(number.phone) })
        // Collapsed, exactly two of the three numbers show, the first rented one among them.
        assertEquals(2, shown())
        clickUp(AppHost.find(tab, more)!!)
        AppHost.runUntil { shown() == 3 }
        assertEquals(3, shown())
    }

    @Test
    fun aNewSmsWithoutANumberOffersToCreateOne() {
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // filterIsInstance picks the messages tab's fragment by its type.
        val sms = main.supportFragmentManager.fragments.filterIsInstance<SmsFragment>().first().requireView()
        sms.findViewById<View>(R.id.sms).performClick()
        sms.findViewById<View>(R.id.newSms).performClick()
        AppHost.clickInDialog(main.getString(R.string.create_number))
        // follow asserts that the dialog's create option opened the new number screen.
        AppHost.follow(main, CreateNewNumberActivity::class.java)
    }

    @Test
    fun thePlanScreensShowThePlansOptionAndCountry() {
        CreateNewNumberActivity2.start(main, "test")
        val create = AppHost.follow(main, CreateNewNumberActivity2::class.java)
        AppHost.runUntil { AppHost.texts(create.findViewById(R.id.recyclerView)).any { it.contains(Regex("\\d{7,}")) } }
        create.findViewById<View>(R.id.subscribe).performClick()
        val plans = AppHost.follow(create, ChoosePlanActivity2::class.java)
        val option = plans.findViewById<TextView>(R.id.planNameOption)
        // The option text fills in once the plans load from the server.
        AppHost.runUntil { option.text.toString() == "Basic - 100 texts a month" }
        assertEquals("Basic - 100 texts a month", option.text.toString())
        plans.findViewById<View>(R.id.tv_plan_details).performClick()
        val detail = AppHost.follow(plans, PlanDetailActivity::class.java)
        // The details title joins the plan name and the country name.
        assertEquals("Basic - United States", detail.findViewById<TextView>(R.id.title_text).text.toString())
    }

    @Test
    fun tooLittleBalanceIsRefusedAndNoNumberIsRented() {
        val before = balance()
        // No top-up is made here, so the new account must hold less than the 1.99 a Basic rent
        // costs.
        assertTrue(before < 1.99)
        val plans = openPlans { CreateNewNumberActivity.startCreateNewNumber(main, "test") }
        plans.findViewById<View>(R.id.subscribe).performClick()
        AppHost.clickInDialog(plans.getString(R.string.ok))
        // The refusal may come as a toast or as a dialog; either counts if its text mentions
        // balance.
        val told = {
            ShadowToast.getTextOfLatestToast()?.contains("balance") == true ||
                ShadowDialog.getLatestDialog()?.let { d -> AppHost.texts(d.window!!.decorView).any { it.contains("balance") } } == true
        }
        AppHost.runUntil(done = told)
        assertTrue(told())
        assertTrue(myNumbers().isEmpty())
        // An unchanged balance and an empty number list mean the refused rent charged nothing.
        assertEquals(before, balance(), 0.001)
    }

    @Test
    fun aPlanChangeIsSavedAndChargesTheDifference() {
        // Four dollars cover the 1.99 rent and the 2.00 difference to the 3.99 plan.
        topUp(4)
        val number = rent()
        val before = balance()
        ChoosePlanActivity4.start(main, number)
        val change = AppHost.follow(main, ChoosePlanActivity4::class.java)
        val plans = change.findViewById<RecyclerView>(R.id.recyclerView)
        // The second plan's card lies below the first: scroll to it.
        AppHost.runUntil { plans.scrollToPosition(plans.adapter!!.itemCount - 1); AppHost.find(plans, "Unlimited text") != null }
        clickUp(AppHost.find(plans, "Unlimited text")!!)
        change.findViewById<View>(R.id.subscribe).performClick()
        // The dialog is answered with the button whose text is this string resource; a second
        // dialog with a confirm view follows.
        AppHost.clickInDialog(change.getString(2131690518))
        var dialog: Dialog? = null
        AppHost.runUntil { dialog = ShadowDialog.getLatestDialog(); dialog?.findViewById<View>(R.id.confirm) != null }
        dialog!!.findViewById<View>(R.id.confirm).performClick()
        // The server records the new plan as plan id 2.
        AppHost.runUntil { myNumbers().first().planId == "2" }
        assertEquals("2", myNumbers().first().planId)
        // Moving from the 1.99 plan to the 3.99 plan charges only the 2.00 difference.
        assertEquals(before - (3.99 - 1.99), balance(), 0.001)
    }

    @Test
    fun anUnsubscribedNumberIsRemovedAndRenewedFromTheHistory() {
        signIn()
        topUp(4)
        val number = rent()
        // Reads the country name from the server's plan list for the full number, calling code
        // plus phone, so it can be compared before and after renewal.
        val country = { ApiClient.api.getManagePlanList(number.telCode + number.phone).blockingFirst().result.planList[0].countryName }
        val rentedIn = country()
        // searched from the Numbers tab; the key, cleared on the search screen, stays cleared after the unsubscribe
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        val tab = main.supportFragmentManager.fragments.first { it is MelteRexListFragment }.requireView()
        tab.findViewById<EditText>(R.id.search).setText(number.phone)
        // menu_right opens the manage screen carrying the typed search key.
        tab.findViewById<View>(R.id.menu_right).performClick()
        val manage = AppHost.follow(main, ManagerNumberActivity::class.java)
        val list = manage.findViewById<RecyclerView>(R.id.recyclerView)
        val search = manage.findViewById<EditText>(R.id.search)
        // List rows are matched on the number's last seven digits rather than on the whole phone.
        AppHost.runUntil { search.text.toString() == number.phone && AppHost.texts(list).any { it.contains(number.phone.takeLast(7)) } }
        // close clears the search key, which must still be empty after the unsubscribe.
        manage.findViewById<View>(R.id.close).performClick()
        // Finds the row text that holds the number, then clicks its nearest clickable parent.
        clickUp(AppHost.texts(list).first { it.contains(number.phone.takeLast(7)) }.let { AppHost.find(list, it)!! })
        manage.findViewById<View>(R.id.unsubscribe).performClick()
        // Confirms the unsubscribe in its dialog with the button whose text is this string
        // resource.
        AppHost.clickInDialog(manage.getString(2131690066))
        AppHost.runUntil { myNumbers().isEmpty() }
        assertTrue(myNumbers().isEmpty())
        // Gives the key up to 2000 to come back; the checks below require that it stayed empty and
        // that the detail panel is hidden.
        AppHost.runUntil(2000) { search.text.isNotEmpty() }
        assertEquals("", search.text.toString())
        assertEquals(View.GONE, manage.findViewById<View>(R.id.detail).visibility)
        // Its row in the subscription history offers to renew it.
        CheckHistoryListActivity.launch(main, CheckHistoryListActivity.Type.Subscription)
        val history = AppHost.follow(main, CheckHistoryListActivity::class.java)
        var restore: View? = null
        // The restore button is searched for inside the list and must be shown on screen, not just
        // present.
        AppHost.runUntil { restore = history.findViewById<View>(R.id.recyclerView).findViewById(R.id.restore); restore?.isShown == true }
        restore!!.performClick()
        AppHost.runUntil { myNumbers().isNotEmpty() }
        // The renewal brings back the same phone as the only number.
        assertEquals(number.phone, myNumbers().single().phone)
        // the renewed number keeps its country for its plans; the history lists its rent and its renewal
        assertTrue(rentedIn.isNotEmpty())
        assertEquals(rentedIn, country())
        CheckHistoryListActivity.launch(main, CheckHistoryListActivity.Type.Subscription)
        val rows = AppHost.follow(main, CheckHistoryListActivity::class.java).findViewById<View>(R.id.recyclerView)
        val kinds = listOf(R.string.subscription_type_5, R.string.subscription_type_7).map { main.getString(it) }
        AppHost.runUntil { AppHost.texts(rows).containsAll(kinds) }
        // On failure, the message lists every text in the rows.
        assertTrue(AppHost.texts(rows).toString(), AppHost.texts(rows).containsAll(kinds))
    }

    @Test
    fun theSubscriptionHistoryListsTheRentedNumber() {
        topUp(2)
        val number = rent()
        CheckHistoryListActivity.launch(main, CheckHistoryListActivity.Type.Subscription)
        val history = AppHost.follow(main, CheckHistoryListActivity::class.java)
        AppHost.runUntil { AppHost.texts(history.findViewById(R.id.recyclerView)).any { it.contains(number.phone.takeLast(7)) } }
        assertTrue(AppHost.texts(history.findViewById(R.id.recyclerView)).any { it.contains(number.phone.takeLast(7)) })
        // A rent appears in the history under the subscription_type_5 label.
        assertTrue(AppHost.texts(history.findViewById(R.id.recyclerView)).contains(main.getString(R.string.subscription_type_5)))
    }

    @Test
    fun anEmptyHistoryPagesBackMonthByMonthToItsOldestMonthOnly() {
        // A step of 2 makes the oldest reachable month two months before the current one; for
        // example, from month 5 of a year, an empty history pages back to month 3 and stops there.
        CheckHistoryListActivity.launchWithStep(main, CheckHistoryListActivity.Type.Payment, 2)
        val history = AppHost.follow(main, CheckHistoryListActivity::class.java)
        val oldest = FormatUtils.shiftMonth(FormatUtils.currentMonth(), 2)
        AppHost.runUntil { history.date == oldest }
        // The extra 1000 wait gives any further paging time to run, so the check shows that paging
        // stopped at the oldest month.
        AppHost.runUntil(1000) { false }
        assertEquals(oldest, history.date)
    }

    @Test
    fun aCodeNumberIsLockedShowsTheCodesItReceivesAndIsRented() {
        signIn()
        topUp(1)
        // what the My numbers tab's "Numbers for verification codes" row starts
        VerifyAppActivity.start(main)
        val offer = AppHost.follow(main, VerifyAppActivity::class.java)
        // the offered numbers of the first app and country, the first one picked; the clock moves
        // on for the pick's delay
        val frames = { done: () -> Boolean -> AppHost.runUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() } }
        // The list is ready once a number shown as (+1)800 appears.
        frames { AppHost.texts(offer.findViewById(R.id.recyclerView)).any { it.startsWith("(+1)800") } }
        offer.findViewById<View>(R.id.next).performClick()
        val lock = AppHost.follow(offer, VerifyAppHelperActivity::class.java)
        val phone = lock.findViewById<TextView>(R.id.phone)
        AppHost.runUntil { phone.text.startsWith("(+1)800") }
        // The locked number must have ended the loading dialog.
        assertFalse(LoadingProgressDialog.isShowing(lock)) // the locked number ends the load
        // Keeps only the digits of the shown number, which is the phone the server lists once it
        // is rented.
        val number = phone.text.toString().replace(Regex("\\D"), "")
        // The server delivers a text to the locked number; the list picks it up while the clock is
        // moved on.
        StandInServer.deliverSms("12025550100", number, "Your Chat app code is 4821")
        frames { AppHost.texts(lock.findViewById(R.id.smsList)).any { it.contains("4821") } }
        assertTrue(AppHost.texts(lock.findViewById(R.id.smsList)).any { it.contains("4821") })

        // The dialogs shown so far are counted, so the later checks look only at dialogs opened
        // after subscribe.
        val dialogs = ShadowDialog.getShownDialogs().size
        lock.findViewById<View>(R.id.subscribe).performClick()
        // Subscribe opens a popup window, not a dialog, and its ok view confirms the rent.
        shadowOf(main.application).latestPopupWindow.contentView.findViewById<View>(R.id.ok).performClick()
        val rented = { ApiClient.api.getCodeNumberList("").blockingFirst().result.numbers }
        AppHost.runUntil { rented().isNotEmpty() }
        // The rented code number is listed with its digits as the phone and 1 as its calling code.
        assertEquals(listOf(number to "1"), rented().map { it.phone to it.telCode })
        // OK on the confirmation of the rent hides the subscribe key, which the rented number no longer needs
        AppHost.runUntil { ShadowDialog.getShownDialogs().drop(dialogs).any { it is BottomDialog } }
        AppHost.find(ShadowDialog.getShownDialogs().drop(dialogs).first { it is BottomDialog }.window!!.decorView, "OK")!!.performClick()
        // The subscribe view or one of its parents must be hidden, which the walk up through the
        // parents checks.
        assertTrue(generateSequence(lock.findViewById<View>(R.id.subscribe)) { it.parent as? View }.any { it.visibility != View.VISIBLE })
        // No loading dialog may be left showing after the rent.
        assertFalse(LoadingProgressDialog.isShowing(lock))
    }
}
