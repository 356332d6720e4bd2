package com.mirelor.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import com.mirelor.AppHost
import com.mirelor.R
import com.mirelor.SignedInUser
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** The conversation list (main tab 1) shows the conversation of an SMS that reached the user's number. */
@RunWith(RobolectricTestRunner::class)
class SmsListTest {
    @Test
    fun receivedSmsShowsInTheList() {
        AppHost.startServer(); AppHost.grantStartPermissions()
        val main = AppHost.launch(MainActivity::class.java)
        SignedInUser.setUp(1)
        val own = PingMeApplication.mApp.cacheDaoManager.handShaking.melteRexList[0]
        StandInServer.deliverSms("12025550199", own, "hello list")
        val sms = main.supportFragmentManager.fragments.filterIsInstance<SmsFragment>().first()
        sms.userVisibleHint = true
        AppHost.runUntil { sms.smsAdapter.itemCount > 0 }
        assertTrue(sms.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0)
    }
}
