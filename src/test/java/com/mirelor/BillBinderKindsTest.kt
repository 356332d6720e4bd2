package com.mirelor.balance

import app.bill.item.CallBillBinder
import app.bill.item.DaysBillItem
import app.bill.item.PhoneNumberBillItem
import app.bill.item.PurchaseBillBinder
import app.bill.item.SpecialBillBinder
import app.bill.item.TimeBillBinder
import app.bill.item.TransferBillItem
import app.bill.item.TransferInBillBinder
import app.bill.item.TransferOutBillBinder
import com.mirelor.been.BillVO
import com.mirelor.been.OptionVO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each bill kind is drawn by exactly one of the binders BillingActivity registers; kind 6 by none. */
@RunWith(RobolectricTestRunner::class)
class BillBinderKindsTest {
    @Test fun eachKindHasItsOneBinder() {
        val binders = listOf(1 to PurchaseBillBinder(), 2 to TimeBillBinder(), 3 to TransferInBillBinder(),
            4 to TransferOutBillBinder(), 5 to CallBillBinder(), 7 to PhoneNumberBillItem(),
            8 to TransferBillItem(), 9 to DaysBillItem(), 10 to SpecialBillBinder())
        for (type in 0..11) {
            val bill = BillVO(type = type, options = OptionVO())
            val kinds = binders.filter { it.second.matches(bill, 0) }.map { it.first }
            assertEquals("type $type", if (binders.any { it.first == type }) listOf(type) else emptyList<Int>(), kinds)
        }
    }
}
