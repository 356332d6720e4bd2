package com.mirelor

import app.account.ApiClient
import app.dao.manager.UserSystemInfoHolder
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** The start makes the device's id and its rover account on the server, and keeps the session. */
@RunWith(RobolectricTestRunner::class)
class StartAccountTest {
    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
    }

    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun theStartSavesTheDevicesAccountAsTheSession() {
        AppHost.launch(MainActivity::class.java)
        val app = PingMeApplication.mApp
        AppHost.runUntil { app.userSessionManager.queryUser().callpin?.isNotEmpty() == true }
        assertTrue(UserSystemInfoHolder.getUserSystemInfo().UNIQUE_DEVICE_ID.endsWith("_android"))
        val callpin = app.userSessionManager.queryUser().callpin
        assertTrue(callpin.isNotEmpty())
        // the server knows this device by that account: the handshake answers with its callpin
        assertEquals(callpin, ApiClient.api.handShake("Google").blockingFirst().result.callpin)
    }
}
