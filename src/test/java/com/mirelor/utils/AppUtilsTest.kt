package com.mirelor.utils

import com.mirelor.AppHost
import com.mirelor.ui.activity.WebViewActivity
import com.mirelor.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/**
 * Which activity is on top decides whether a pushed message or call raises a notification
 * (UMessageService, NoticeMissCallService); this needs PingMeApplication to call AppUtils.init.
 */
@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
    }

    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun theMainScreenIsKnownAsTheTopActivity() {
        AppHost.launch(MainActivity::class.java)
        assertTrue(AppUtils.isTopActivity(MainActivity::class.java.simpleName))
        assertFalse(AppUtils.isTopActivity("ChatRoomActivity"))
        assertTrue(AppUtils.isActivityRunning(MainActivity::class.java))
        assertFalse(AppUtils.isActivityInStack(WebViewActivity::class.java))
        assertTrue(AppUtils.isAppForeground())
    }
}
