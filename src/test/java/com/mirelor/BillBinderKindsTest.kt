/*
 * Checks, under Robolectric, how bill type numbers pair with the binders that match and draw them.
 * One test sweeps types 0 to 11 over the fixed list of (type, binder) pairs. It expects each
 * listed type to be matched by its own binder alone, and any unlisted type by none. The other test
 * parses a minimal bill through Gson for each pair, inflates that binder's layout, binds the bill
 * and reads the texts the row shows.
 */
package com.mirelor.balance

import android.view.LayoutInflater
import app.bill.item.CallBillBinder
import app.bill.item.DaysBillItem
import app.bill.item.PhoneNumberBillItem
import app.bill.item.PurchaseBillBinder
import app.bill.item.SpecialBillBinder
import app.bill.item.TimeBillBinder
import app.bill.item.TransferBillItem
import app.bill.item.TransferInBillBinder
import app.bill.item.TransferOutBillBinder
import com.google.gson.Gson
import com.mirelor.AppHost
import com.mirelor.been.BillVO
import com.mirelor.been.OptionVO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import recycler.ViewHolder

/** Each bill kind is drawn by exactly one of the binders BillingActivity registers; kind 6 by none. */
@RunWith(RobolectricTestRunner::class)
class BillBinderKindsTest {
    /**
     * The first of each pair is the type that binder must claim; 0, 6 and 11 have no entry, so the
     * sweep expects them matched by nothing.
     */
    private val binders = listOf(1 to PurchaseBillBinder(), 2 to TimeBillBinder(), 3 to TransferInBillBinder(),
        4 to TransferOutBillBinder(), 5 to CallBillBinder(), 7 to PhoneNumberBillItem(),
        8 to TransferBillItem(), 9 to DaysBillItem(), 10 to SpecialBillBinder())

    @Test fun eachKindHasItsOneBinder() {
        // The range runs one past each end of the listed types, so 0 and 11 are checked as well as
        // the gap at 6.
        for (type in 0..11) {
            val bill = BillVO(type = type, options = OptionVO())
            val kinds = binders.filter { it.second.matches(bill, 0) }.map { it.first }
            // For type 5 the expected list is [5], so any second binder that also matched would
            // make it [5, x] and fail; for type 6 it is empty.
            assertEquals("type $type", if (binders.any { it.first == type }) listOf(type) else emptyList<Int>(), kinds)
        }
    }

    /** A bill as Gson reads it, balances left out (as a rent's bill), fills its row: charge and balance. */
    @Test fun eachBinderDrawsABillWithoutBalances() {
        for ((type, binder) in binders) {
            // The JSON carries no balance fields, yet the row must still read "Real
            // balance:$0.0000"; the charge of -1.5 must show with four decimals as "-$1.5000".
            val bill = Gson().fromJson("{\"type\":$type,\"charge\":-1.5,\"options\":{\"amount\":\"1\"}}", BillVO::class.java)
            val holder = ViewHolder(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(binder.layoutId, null))
            binder.bind(holder, bill, 0)
            val texts = AppHost.texts(holder.itemView)
            // containsAll lets the row show other texts besides these two.
            assertTrue("type $type: $texts", texts.containsAll(listOf("-$1.5000", "Real balance:$0.0000")))
        }
    }
}
