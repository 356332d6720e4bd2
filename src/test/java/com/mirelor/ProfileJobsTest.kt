package com.mirelor

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import app.account.ApiClient
import app.dao.manager.UserSystemInfoHolder
import com.google.android.material.tabs.TabLayout
import com.mirelor.init.PingMeApplication
import com.mirelor.ui.activity.InviteCodeActivity
import com.mirelor.ui.activity.InviteFriendActivity
import com.mirelor.ui.activity.MainActivity
import com.mirelor.ui.activity.ManageDevicesActivity
import com.mirelor.ui.activity.RegisterActivity
import com.mirelor.ui.activity.SelectCountryActivity
import com.mirelor.ui.activity.UpdateYourProfileActivity
import com.mirelor.ui.activity.ValidateActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.io.File
import java.time.Duration

/** The profile form, the signed-in devices, the invite code, deleting the account. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    @Before
    fun setUp() {
        AppHost.startServer()
        AppHost.grantStartPermissions()
    }

    @After
    fun tearDown() = StandInServer.stop()

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): Pair<T, Intent> {
        var next: Intent? = null
        AppHost.runUntil { next = shadowOf(from).nextStartedActivity; next != null }
        assertEquals(cls.name, next!!.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().get() to next!!
    }

    /** The list laid out, once it holds [count] rows. */
    private fun rows(list: RecyclerView, count: Int): RecyclerView {
        AppHost.runUntil { list.adapter?.itemCount == count }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    @Test
    fun aSavedProfileIsShownAgain() {
        val main = AppHost.launch(MainActivity::class.java)
        UpdateYourProfileActivity.start(main, false)
        val (profile, _) = follow(main, UpdateYourProfileActivity::class.java)
        // the user types once the (empty) profile has loaded, which hides the status tip
        AppHost.runUntil { profile.findViewById<View>(R.id.rlTip).visibility == View.GONE }
        val fields = listOf(R.id.etFirstName to "Ada", R.id.etLastName to "Lovelace", R.id.etAddressLine to "12 Hill St",
            R.id.etCity to "London", R.id.etStateProvince to "Greater London", R.id.etPostalCode to "N1 9GU")
        fields.forEach { (id, text) -> profile.findViewById<EditText>(id).setText(text) }
        profile.findViewById<View>(R.id.rlCountryRegion).performClick()
        val (select, request) = follow(profile, SelectCountryActivity::class.java)
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // the row's text takes the tap
        rows(list, list.adapter!!.itemCount).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.text).performClick()
        shadowOf(profile).receiveResult(request, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        profile.findViewById<View>(R.id.save).performClick()
        AppHost.runUntil { shown(main.getString(R.string.profile_complete)) }

        UpdateYourProfileActivity.start(main, false)
        val (again, _) = follow(main, UpdateYourProfileActivity::class.java)
        AppHost.runUntil { again.findViewById<EditText>(R.id.etFirstName).text.isNotEmpty() }
        fields.forEach { (id, text) -> assertEquals(text, again.findViewById<EditText>(id).text.toString()) }
    }

    @Test
    fun aRemovedDeviceLeavesTheList() {
        val main = AppHost.launch(MainActivity::class.java)
        ManageDevicesActivity.openWith(main)
        val screen = Robolectric.buildActivity(ManageDevicesActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.recyclerView)
        // header, this device; left while the user signs in on a tablet, the list shows it on return
        rows(list, 2)
        screen.pause().stop()
        StandInServer.signInElsewhere(UserSystemInfoHolder.getUserSystemInfo().UNIQUE_DEVICE_ID, "tablet-of-the-user")
        screen.restart().start().resume()
        // header, this device, the other device
        rows(list, 3).findViewHolderForAdapterPosition(2)!!.itemView.performLongClick()
        AppHost.runUntil { list.adapter!!.itemCount == 2 }
        // and the server no longer lists it either
        ManageDevicesActivity.openWith(main)
        val (again, _) = follow(main, ManageDevicesActivity::class.java)
        val list2 = again.findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.runUntil(5000) { list2.adapter!!.itemCount > 1 }
        assertEquals(2, list2.adapter!!.itemCount)
    }

    @Test
    fun anInviteCodeIsAcceptedOnceAndAWrongOneRefused() {
        val main = AppHost.launch(MainActivity::class.java)
        val friendsCode = StandInServer.otherUsersInviteCode()
        InviteCodeActivity.openWith(main, false)
        val (screen, _) = follow(main, InviteCodeActivity::class.java)
        val input = screen.findViewById<EditText>(R.id.editText)

        // a refusal shows the server's message (BaseActivity's error dialog); the bonus shows "$" and the amount
        input.setText("ZZZZZZZ")
        AppHost.runUntil { shown("No such invite code") }
        assertFalse(shown("$"))

        input.setText(friendsCode)
        AppHost.runUntil { shown("$") }
        ShadowDialog.getLatestDialog().dismiss()

        input.setText("")
        input.setText(friendsCode)
        AppHost.runUntil(3000) { false }
        assertFalse(shown("$"))
    }

    @Test
    fun theAccountTabDeletesTheAccount() {
        val main = AppHost.launch(MainActivity::class.java)
        // signed up by phone: its number and the code the SMS brings
        RegisterActivity.start(main, "Sign in")
        val register = AppHost.follow(main, RegisterActivity::class.java)
        AppHost.runUntil { register.findViewById<View>(R.id.selectCountry).findViewById<TextView>(R.id.content).text.contains("+") }
        register.findViewById<EditText>(R.id.editText).setText("2025550150")
        register.findViewById<View>(R.id.next).performClick()
        val validate = AppHost.follow(register, ValidateActivity::class.java)
        validate.findViewById<EditText>(R.id.editText).setText(Regex("(\\d+)$").find(StandInServer.messagesTo("12025550150").last())!!.value)
        AppHost.runUntil { PingMeApplication.mApp.userSessionManager.queryUser().phone == "12025550150" }
        // the code screen closes and hands its outcome back; the side menu shows the number
        AppHost.runUntil { validate.isFinishing }
        shadowOf(register).receiveResult(validate.intent, shadowOf(validate).resultCode, shadowOf(validate).resultIntent)
        val menuPhone = main.findViewById<TextView>(R.id.nav_phone_number)
        AppHost.runUntil { menuPhone.text.contains("2025550150") }
        assertTrue(menuPhone.text.contains("2025550150"))

        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(4)!!.select()
        val more = main.findViewById<View>(R.id.viewPager).findViewById<View>(R.id.more)
        AppHost.runUntil { more.visibility == View.VISIBLE }
        more.performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.right).performClick()
        // the dialog takes the window's width, not its icon's, so its title shows whole
        val title = ShadowDialog.getLatestDialog().findViewById<View>(R.id.titleTv)
        AppHost.runUntil { title.width > 0 }
        assertTrue(title.width > main.window.decorView.width / 2)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_btn).performClick()
        // the session is dropped and the user is asked to sign in again
        AppHost.runUntil { !PingMeApplication.mApp.userSessionManager.isLoggedIn }
        assertFalse(PingMeApplication.mApp.userSessionManager.isLoggedIn)
        assertEquals(RegisterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // the side menu no longer shows the number
        assertEquals(main.getString(R.string.phoneNumberPrompt), menuPhone.text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture drawn as on a device
    fun theInvitePictureIsSharedWithTheBonus() {
        val main = AppHost.launch(MainActivity::class.java)
        InviteFriendActivity.openWith(main)
        val (screen, _) = follow(main, InviteFriendActivity::class.java)
        val code = screen.findViewById<TextView>(R.id.inviteCode)
        AppHost.runUntil { code.text.isNotBlank() }
        // the code, come after the keyboard icon, is laid out again in the room past the icon
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(code.width - code.compoundPaddingLeft - code.compoundPaddingRight, code.layout.width)
        // an app on the device takes shared pictures
        shadowOf(main.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("image/png"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.chat"; name = "Share" } })
        screen.findViewById<View>(R.id.share).performClick()
        AppHost.runUntil { shown(main.getString(R.string.app_invite_sms_reward)) }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm_btn).performClick()
        var chooser: Intent? = null
        AppHost.runUntil { chooser = shadowOf(screen).nextStartedActivity; chooser != null }
        // the picture goes out as the app's content, not as a file:// path (refused from Android 7)
        val shared = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.mirelor.files/share/", shared.toString().substringBeforeLast('/') + "/")
        val picture = File(main.getExternalFilesDir(null), "share/" + shared.lastPathSegment)
        assertTrue(picture.length() > 0)
        // the code stands out from its ground on the picture (its band spans x 60..2656 around y 2740; the keyboard icon at its start)
        assertTrue(ColorUtils.calculateContrast(code.currentTextColor, picture.inputStream().use { BitmapFactory.decodeStream(it) }.getPixel(400, 2740)) > 4.5)
        // the picture's "Get ${bonus} when you sign up" takes the bonus of the invite code that the screen loads
        assertEquals("0.05", ApiClient.api.getInviteCode().blockingFirst().result.inviteBonus)
    }

    /** A dialog on screen shows [text]. */
    private fun shown(text: String) = ShadowDialog.getShownDialogs().any { it.isShowing && AppHost.texts(it.window!!.decorView).any { t -> t.contains(text) } }
}
