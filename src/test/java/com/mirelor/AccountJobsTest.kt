package com.mirelor

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.InviteCodeActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.ui.activity.ValidateActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer

/** Sign in by phone: the number, the code sent by SMS, the code screen. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val number = "5551234"

    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
    }

    @After
    fun tearDown() = StandInServer.stop()

    /** The activity that [from] starts next, brought up. */

    /** The sign-in screen opened from the main screen, its country shown; the country's tel code. */
    private fun openRegister(): Pair<RegisterActivity, String> {
        val main = AppHost.launch(MainActivity::class.java)
        RegisterActivity.start(main, "Sign in")
        val register = AppHost.follow(main, RegisterActivity::class.java)
        val country = register.findViewById<View>(R.id.selectCountry).findViewById<TextView>(R.id.content)
        AppHost.runUntil { country.text.contains("+") }
        return register to Regex("\\+(\\d+)").find(country.text)!!.groupValues[1]
    }

    private fun sendCode(register: RegisterActivity): ValidateActivity {
        register.findViewById<EditText>(R.id.editText).setText(number)
        register.findViewById<View>(R.id.next).performClick()
        return AppHost.follow(register, ValidateActivity::class.java)
    }

    private fun codeSentTo(phone: String) = Regex("(\\d+)$").find(StandInServer.messagesTo(phone).last())!!.value

    @Test
    fun aNumberAndItsCodeReachTheSignedInState() {
        val (register, telCode) = openRegister()
        val validate = sendCode(register)
        validate.findViewById<EditText>(R.id.editText).setText(codeSentTo(telCode + number))
        // a new account goes on to the invite-code screen, a known one straight back
        AppHost.runUntil { validate.isFinishing || shadowOf(validate).peekNextStartedActivity() != null }
        val next = shadowOf(validate).peekNextStartedActivity()
        assertTrue(validate.isFinishing || next.component!!.className == InviteCodeActivity::class.java.name)
        assertEquals(telCode + number, PingMeApplication.mApp.userSessionManager.queryUser().phone)
    }

    @Test
    fun aWrongCodeIsRefusedAndTheScreenSaysSo() {
        val (register, telCode) = openRegister()
        val validate = sendCode(register)
        val code = codeSentTo(telCode + number)
        val wrong = (if (code[0] == '1') "2" else "1") + code.substring(1)
        validate.findViewById<EditText>(R.id.editText).setText(wrong)
        // the loading dialog shows first; the error's dialog follows it
        val saysWrong = { ShadowDialog.getLatestDialog()?.isShowing == true &&
            AppHost.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("wrong") } }
        AppHost.runUntil(5000) { saysWrong() }
        assertTrue(saysWrong())
        assertFalse(validate.isFinishing)
        assertNotEquals(telCode + number, PingMeApplication.mApp.userSessionManager.queryUser().phone)
    }

    @Test
    fun anEmptyNumberIsNotSent() {
        val (register, telCode) = openRegister()
        register.findViewById<View>(R.id.next).performClick()
        AppHost.runUntil(2000) { false }
        assertNull(shadowOf(register).nextStartedActivity)
        assertTrue(StandInServer.messagesTo(telCode).isEmpty())
    }
}
