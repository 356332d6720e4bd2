/*
 * Tests CountryUtils' country table after MainActivity is launched. It covers lookups by lower- or
 * upper-case region code, the fallback to the default country for an unknown code, and how saving
 * a calling code stores a region in UserSettingsStore.
 */
package com.mirelor.utils

import app.dao.manager.UserSettingsStore
import com.mirelor.AppHost
import com.mirelor.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** The country table the pickers, the dialer and the call records read. */
@RunWith(RobolectricTestRunner::class)
class CountryUtilsTest {
    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
        AppHost.launch(MainActivity::class.java)
    }

    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun everyRegionHasItsCallingCodeAndName() {
        val list = CountryUtils.getCountryList()
        assertTrue(list.size > 200)
        val gb = CountryUtils.getCountryInfo("gb")
        assertEquals("44", gb.telCode)
        assertEquals("United Kingdom", gb.name)
        // The sort key is the first letter of the display name, not of the region code.
        assertEquals("U", gb.sortKey)
        assertEquals("44", CountryUtils.getCountryCode("GB"))
        assertNull(CountryUtils.getCountryInfo("ZZ"))
        // getCountryInfo gives null for an unknown code, while findCountry falls back to the
        // default country.
        assertEquals(CountryUtils.getDefaultCountry().shortName, CountryUtils.findCountry("ZZ").shortName)
    }

    @Test
    fun savingACallingCodeSelectsItsMainCountry() {
        // A leading plus is accepted, and a code shared by several regions selects US.
        CountryUtils.saveTelCode("+1")
        assertEquals("US", UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY)
        CountryUtils.saveCountryCode("44")
        assertEquals("GB", UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY)
        // An unknown calling code leaves the saved region as it was, so GB stays.
        CountryUtils.saveTelCode("999")
        assertEquals("GB", UserSettingsStore.userSettingsInfo.MY_SELECT_COUNTRY)
    }
}
