/*
 * Runs the sign-in and account screens end to end under Robolectric against StandInServer, reading
 * the codes the server records as sent. Each test goes from the launcher to the main screen, opens
 * the sign-in screen and brings up each started activity with AppHost.follow. It waits on
 * conditions with AppHost.runUntil or frames. The main activity is kept in a field, because signIn
 * and openUpdate use it after openRegister has run. The server starts and the start permissions
 * are granted before each test, and the server stops after it.
 */
package com.mirelor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import app.dao.manager.UserSystemInfoHolder
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.InviteCodeActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.ui.activity.SelectCountryActivity
import com.mirelor.ui.activity.UpdateNumAndSetAccActivity
import com.mirelor.ui.activity.ValidateActivity
import com.mirelor.ui.activity.ValidateCaptchaActivity
import com.mirelor.ui.fragment.VerifyCodeFragment
import com.mirelor.ui.fragment.VerifyEmailFragment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.time.Duration

/**
 * Sign in by phone (the number, its country, the code sent by SMS, the code screen) or by e-mail,
 * the captcha after too many codes, the number and e-mail update.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * The local part of the number. The server's records are keyed by the tel code joined to it,
     * as in codeSentTo(telCode + number).
     */
    private val number = "5551234"

    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
    }

    @After
    fun tearDown() = StandInServer.stop()

    /** Runs until [done] holds, letting the clock move on so that frames (layout) and delays run. */
    private fun frames(done: () -> Boolean) = AppHost.runUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /** The sign-in screen opened from the main screen, its country shown; the country's tel code. */
    private lateinit var main: MainActivity

    /**
     * The tel code is read as the digits after '+' once the country line shows one, so a line
     * ending in "+44" gives "44".
     */
    private fun openRegister(): Pair<RegisterActivity, String> {
        main = AppHost.launch(MainActivity::class.java)
        RegisterActivity.start(main, "Sign in")
        val register = AppHost.follow(main, RegisterActivity::class.java)
        val country = register.findViewById<View>(R.id.selectCountry).findViewById<TextView>(R.id.content)
        AppHost.runUntil { country.text.contains("+") }
        return register to Regex("\\+(\\d+)").find(country.text)!!.groupValues[1]
    }

    /** Picks [name] in the country list that [screen]'s [country] line opens, [back] on it; the tel code it shows then. */
    private fun pickCountry(screen: Activity, name: String,
                            country: TextView = screen.findViewById<View>(R.id.selectCountry).findViewById(R.id.content),
                            back: () -> Unit = { InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(screen); callActivityOnResume(screen) } }): String {
        // By default, going back is a pause and a resume of the screen, and its country line must
        // then start with name. The update test passes the number page's country line and a full
        // restart instead.
        country.performClick()
        val select = AppHost.follow(screen, SelectCountryActivity::class.java)
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        frames { list.childCount > 0 }
        // The list must have been laid out with a height, not just filled with rows.
        assertTrue(list.height > 0)
        // Typing the name filters the list. The row is looked for again on each frame, because
        // filtering rebinds the visible rows.
        select.findViewById<EditText>(R.id.select).setText(name)
        val row = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text) }.firstOrNull { it.text.startsWith(name) } }
        frames { row() != null }
        row()!!.performClick()
        // back on the screen that opened it
        back()
        AppHost.runUntil { country.text.startsWith(name) }
        return Regex("\\+(\\d+)").find(country.text)!!.groupValues[1]
    }

    /**
     * Typing the number and pressing next must start ValidateActivity, and follow fails if another
     * screen starts instead.
     */
    private fun sendCode(register: RegisterActivity): ValidateActivity {
        register.findViewById<EditText>(R.id.editText).setText(number)
        register.findViewById<View>(R.id.next).performClick()
        return AppHost.follow(register, ValidateActivity::class.java)
    }

    /**
     * The code is the run of digits at the end of the last message the server recorded for that
     * address.
     */
    private fun codeSentTo(phone: String) = Regex("(\\d+)$").find(StandInServer.messagesTo(phone).last())!!.value

    @Test
    fun aNumberAndItsCodeReachTheSignedInState() {
        val (register, _) = openRegister()
        assertTrue(register.findViewById<EditText>(R.id.editText).hint.contains("phone"))
        val telCode = pickCountry(register, "United Kingdom")
        assertEquals("44", telCode)
        val validate = sendCode(register)
        validate.findViewById<EditText>(R.id.editText).setText(codeSentTo(telCode + number))
        // a new account goes on to the invite-code screen, a known one straight back
        AppHost.runUntil { validate.isFinishing || shadowOf(validate).peekNextStartedActivity() != null }
        val next = shadowOf(validate).peekNextStartedActivity()
        assertTrue(validate.isFinishing || next.component!!.className == InviteCodeActivity::class.java.name)
        // The session's phone is the tel code joined to the local number, with no plus, such as
        // "44" plus "5551234".
        assertEquals(telCode + number, PingMeApplication.mApp.userSessionManager.queryUser().phone)
    }

    @Test
    fun aWrongCodeIsRefusedAndTheScreenSaysSo() {
        val (register, telCode) = openRegister()
        val validate = sendCode(register)
        val code = codeSentTo(telCode + number)
        // Changing only the first digit, 1 to 2 and anything else to 1, gives a code that differs
        // from the one sent.
        val wrong = (if (code[0] == '1') "2" else "1") + code.substring(1)
        validate.findViewById<EditText>(R.id.editText).setText(wrong)
        // the loading dialog shows first; the error's dialog follows it
        val saysWrong = { ShadowDialog.getLatestDialog()?.isShowing == true &&
            AppHost.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("wrong") } }
        AppHost.runUntil(5000) { saysWrong() }
        assertTrue(saysWrong())
        assertFalse(validate.isFinishing)
        // A refused code leaves the session's phone unset to this number.
        assertNotEquals(telCode + number, PingMeApplication.mApp.userSessionManager.queryUser().phone)
    }

    @Test
    fun anEmptyNumberIsNotSent() {
        val (register, telCode) = openRegister()
        register.findViewById<View>(R.id.next).performClick()
        // A condition that never holds makes runUntil run the full two seconds, giving the screen
        // time to start anything it would.
        AppHost.runUntil(2000) { false }
        assertNull(shadowOf(register).nextStartedActivity)
        // An empty local part would leave the bare tel code as the address, and no message was
        // recorded for it.
        assertTrue(StandInServer.messagesTo(telCode).isEmpty())
    }

    @Test
    fun anEmailAndItsCodeReachTheSignedInState() {
        val (register, _) = openRegister()
        register.findViewById<View>(R.id.selectMethod).findViewById<View>(R.id.content).performClick()
        register.findViewById<View>(R.id.emailMethod).performClick()
        val field = register.findViewById<EditText>(R.id.editText)
        assertTrue(field.hint.contains("e-mail"))
        // An address with nothing after the @ is refused with a toast, and no screen starts.
        field.setText("ann.lee@")
        register.findViewById<View>(R.id.nextEmail).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("valid e-mail"))
        assertNull(shadowOf(register).nextStartedActivity)

        val email = "ann.lee@example.com"
        field.setText(email)
        register.findViewById<View>(R.id.nextEmail).performClick()
        val validate = AppHost.follow(register, ValidateActivity::class.java)
        // The code screen shows the address the code went to.
        assertEquals(email, validate.findViewById<TextView>(R.id.user).text.toString())
        validate.findViewById<EditText>(R.id.editText).setText(codeSentTo(email))
        AppHost.runUntil { PingMeApplication.mApp.userSessionManager.queryUser().email == email }
        assertEquals(email, PingMeApplication.mApp.userSessionManager.queryUser().email)
    }

    @Test
    fun theFourthCodeAsksForTheCaptchaAndItsTextLetsCodesGoAgain() {
        val (register, _) = openRegister()
        // Each request types a number, presses next, and waits for the intent of the screen that
        // starts.
        val request = { n: String ->
            register.findViewById<EditText>(R.id.editText).setText(n)
            register.findViewById<View>(R.id.next).performClick()
            var next: Intent? = null
            AppHost.runUntil { next = shadowOf(register).nextStartedActivity; next != null }
            next!!
        }
        // The first three numbers go through; the fourth is the one that asks for the captcha.
        repeat(3) { request("555000$it") }
        val asked = request("5550003")
        assertEquals(ValidateCaptchaActivity::class.java.name, asked.component!!.className)
        // The captcha screen is built from the returned intent, since nextStartedActivity has
        // already taken it off the queue.
        val captcha = Robolectric.buildActivity(ValidateCaptchaActivity::class.java, asked).setup().get()
        val image = captcha.findViewById<ImageView>(R.id.image)
        // The server keeps the captcha text under the device id the app sends.
        val device = UserSystemInfoHolder.getUserSystemInfo().UNIQUE_DEVICE_ID
        // the picture, once its request is accepted, shows the text the server keeps for the device
        frames { image.drawable != null && StandInServer.captchaText(device) != null }
        captcha.findViewById<EditText>(R.id.editText).setText(StandInServer.captchaText(device))
        captcha.findViewById<View>(R.id.commit).performClick()
        // Once the captcha screen finishes, a further number goes to ValidateActivity again.
        AppHost.runUntil { captcha.isFinishing }
        assertEquals(ValidateActivity::class.java.name, request("5550004").component!!.className)
    }

    /** Signs in with a phone number; the tel code of its country. */
    private fun signIn(): String {
        val (register, telCode) = openRegister()
        val signIn = sendCode(register)
        signIn.findViewById<EditText>(R.id.editText).setText(codeSentTo(telCode + number))
        // Either outcome counts as signed in: the screen finishes or it starts another one.
        AppHost.runUntil { signIn.isFinishing || shadowOf(signIn).peekNextStartedActivity() != null }
        // Empties the main screen's queue of started activities, so that a later
        // nextStartedActivity on main returns only what openUpdate starts.
        while (shadowOf(main).nextStartedActivity != null) continue
        return telCode
    }

    /** Sets [email] on the e-mail page of [update]. */
    private fun setEmail(update: UpdateNumAndSetAccActivity, email: String) {
        update.findViewById<View>(R.id.setAccount).performClick()
        // Tapping setAccount moves the pager to its second page, the e-mail one.
        assertEquals(1, update.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val emailPage = update.supportFragmentManager.fragments.first { it is VerifyEmailFragment }.requireView()
        emailPage.findViewById<EditText>(R.id.editText).setText(email)
        emailPage.findViewById<View>(R.id.nextEmail).performClick()
        // The code screen must be the next one that update starts. It gets the code the server
        // recorded for the address.
        AppHost.follow(update, ValidateActivity::class.java).findViewById<EditText>(R.id.editText).setText(codeSentTo(email))
        AppHost.runUntil { PingMeApplication.mApp.userSessionManager.queryUser().email == email }
        assertEquals(email, PingMeApplication.mApp.userSessionManager.queryUser().email)
    }

    /** What the side menu's phone line sends: the number and e-mail screen, brought up. */
    private fun openUpdate(): ActivityController<UpdateNumAndSetAccActivity> {
        // openWith starts the screen from main, and the intent taken from main's queue then builds
        // it.
        UpdateNumAndSetAccActivity.openWith(main, 0)
        return Robolectric.buildActivity(UpdateNumAndSetAccActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    private fun numberPage(update: UpdateNumAndSetAccActivity) =
        update.supportFragmentManager.fragments.first { it is VerifyCodeFragment }.requireView()

    /** Types [local] on the number page of [update] and its code: the account's phone becomes [full]. */
    private fun updateNumber(update: UpdateNumAndSetAccActivity, local: String, full: String) {
        // The number page is looked up afresh for each view it needs.
        numberPage(update).findViewById<EditText>(R.id.editText).setText(local)
        numberPage(update).findViewById<View>(R.id.next).performClick()
        AppHost.follow(update, ValidateActivity::class.java).findViewById<EditText>(R.id.editText).setText(codeSentTo(full))
        // The wait ends when the session's phone becomes full, the tel code followed by the typed
        // digits.
        AppHost.runUntil { PingMeApplication.mApp.userSessionManager.queryUser().phone == full }
        assertEquals(full, PingMeApplication.mApp.userSessionManager.queryUser().phone)
    }

    @Test
    fun aPhoneAccountUpdatesItsNumberAndSetsAnEmail() {
        val telCode = signIn()
        val updateScreen = openUpdate()
        val update = updateScreen.get()
        // the account's own number gets the tip and no code (once the page shows its country's tel code)
        AppHost.runUntil { numberPage(update).findViewById<TextView>(R.id.content).text.contains("+") }
        numberPage(update).findViewById<EditText>(R.id.editText).setText(number)
        numberPage(update).findViewById<View>(R.id.next).performClick()
        // Typing the account's own number gives the tip toast, and no code screen starts.
        assertEquals(update.getString(R.string.phone_validate_tip), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(update).nextStartedActivity)
        // a number of another country than the account's
        assertEquals("1", telCode)
        // On this screen, going back is a stop and a restart through the activity controller, not
        // a pause and a resume.
        assertEquals("44", pickCountry(update, "United Kingdom", numberPage(update).findViewById(R.id.content)) { updateScreen.pause().stop().restart().start().resume() })
        // With tel code 44, the typed 5559876 becomes the account's phone 445559876.
        updateNumber(update, "5559876", "445559876")
        setEmail(update, "ann.lee@example.com")
    }

    @Test
    fun withAnEmailSetANewNumberIsBoundAndTheMenuShowsItWhole() {
        signIn()
        setEmail(openUpdate().get(), "ann.lee@example.com")
        // The account has an e-mail by now, so the new number is bound to it. With tel code 1, the
        // full phone is 1 followed by the typed digits.
        updateNumber(openUpdate().get(), "3035550162", "13035550162")
        // the menu's number: only the leading code comes off, the 1s after it stay
        assertEquals("3035550162", PingMeApplication.mApp.userSessionManager.queryUser().localNumber)
    }
}
