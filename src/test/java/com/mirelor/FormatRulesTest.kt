/*
 * Plain Robolectric tests of helpers in FormatUtils, TextUtils2, PhoneUtils and DateChecks, run
 * with no server and no activity. They cover timer text from milliseconds, dollar and two-decimal
 * amounts, month stepping, blank, numeric and email checks, dialled-number checks and date
 * validity.
 */
package com.mirelor.utils

import app.date.DateChecks
import app.text.TextUtils2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The string rules and formatters the screens rest on: call timers, amounts on the balance and
 * bill screens, bill months, number checks on the dialer and the sign-in forms.
 */
@RunWith(RobolectricTestRunner::class)
class FormatRulesTest {

    @Test
    fun callTimerShowsMinutesAndSecondsThenHours() {
        assertEquals("00:00", FormatUtils.formatTimeHms(0))
        assertEquals("01:05", FormatUtils.formatTimeHms(65_000))
        // The input is milliseconds: 3,723,000 ms is 3,723 s, which is 1 h 2 min 3 s; under an
        // hour, the hours field is left out.
        assertEquals("01:02:03", FormatUtils.formatTimeHms(3_723_000))
        // Hours are neither wrapped at 24 nor capped at two digits, so 100 hours prints as 100.
        assertEquals("100:00:00", FormatUtils.formatTimeHms(360_000_000))
    }

    @Test
    fun amountsKeepTheirDecimalsAndSign() {
        // The dollar sign goes after any minus, and no decimals are added or dropped.
        assertEquals("$3", FormatUtils.formatDollarAmount("3"))
        assertEquals("-$12.5", FormatUtils.formatDollarAmount("-12.5"))
        // Text that is not a number formats as zero rather than failing.
        assertEquals("0.00", FormatUtils.formatTwoDecimalsFromString("abc"))
        assertEquals("1.50", FormatUtils.formatTwoDecimalsFromString("1.5"))
    }

    @Test
    fun billMonthsMoveBackAcrossTheYear() {
        assertEquals("2023-12", FormatUtils.getPreviousMonth("2024-01"))
        // shiftMonth moves back by the given count of months and crosses a year boundary when
        // needed.
        assertEquals("2023-10", FormatUtils.shiftMonth("2024-01", 3))
    }

    @Test
    fun textChecks() {
        assertTrue(FormatUtils.isBlank(null))
        assertTrue(FormatUtils.isBlank("  "))
        // Unlike isBlank, isEmpty counts whitespace as content.
        assertFalse(FormatUtils.isEmpty("  "))
        assertTrue(FormatUtils.isNumeric("0123"))
        assertFalse(FormatUtils.isNumeric(""))
        assertTrue(FormatUtils.checkEmail("a.b@example.com"))
        assertFalse(FormatUtils.checkEmail("a.b@"))
        assertEquals("a.jpg", FormatUtils.getFirstMedia("a.jpg,b.jpg"))
        assertEquals("", FormatUtils.getFirstMedia(""))
    }

    @Test
    fun dialledNumbersAreCheckedAndGiveTheirCallingCode() {
        assertTrue(TextUtils2.isValidNumber("+4420"))
        assertTrue(TextUtils2.isSpecialNumber("*#06#"))
        assertTrue(TextUtils2.isInteger("-12"))
        assertFalse(TextUtils2.isInteger("1.5"))
        assertEquals("1", FormatUtils.formatInternationalNumber("6502530000", "us"))
        // The calling code comes from the region alone, so even unparsable input gives the
        // region's code.
        assertEquals("1", FormatUtils.formatInternationalNumber("x", "us"))
        assertEquals("15551234", PhoneUtils.normalizePhoneNumber("+1 555 1234"))
        // With a leading plus, the plus and the spaces are removed; without one, the number comes
        // back unchanged, spaces kept.
        assertEquals("555 1234", PhoneUtils.normalizePhoneNumber("555 1234"))
    }

    @Test
    fun aVerificationNumberCanBeRestoredOnlyBeforeItsNextPaymentDate() {
        // Both the date-time form and the date-only form are accepted; a past date, an
        // out-of-range month or empty text are refused.
        assertTrue(DateChecks.isValidDate("2999-01-01 00:00:00"))
        assertTrue(DateChecks.isValidDate("2999-01-01"))
        assertFalse(DateChecks.isValidDate("2000-01-01 00:00:00"))
        assertFalse(DateChecks.isValidDate("2999-13-01"))
        assertFalse(DateChecks.isValidDate(""))
    }
}
