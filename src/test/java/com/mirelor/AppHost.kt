package com.mirelor

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import com.mirelor.ui.activity.LaunchActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.StandInServer
import java.io.File
import java.net.URL

/**
 * Does the host's part for the tests and the start example: the server stand-in on the port that
 * the app's setting names, the launcher started as Android starts it, and each activity that a
 * screen starts brought up in turn.
 */
object AppHost {
    fun startServer() {
        val app = RuntimeEnvironment.getApplication()
        StandInServer.start(URL(app.getString(R.string.server_base_url)).port)
        // The device is on Wi-Fi.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The user grants what the app asks for at start. */
    fun grantStartPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Runs the main looper and the app's background work until [done] holds or time runs out. */
    fun runUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts the launcher and follows each activity started until one of [target] shows. */
    fun <T : Activity> launch(target: Class<T>, onScreen: (Activity) -> Unit = {}): T {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.mirelor", LaunchActivity::class.java.name)
        var current: Activity = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup().get()
        onScreen(current)
        runUntil {
            val next = shadowOf(current).nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(next.component!!.className) as Class<Activity>
                current = Robolectric.buildActivity(cls, next).setup().get()
                onScreen(current)
            }
            target.isInstance(current)
        }
        return target.cast(current)!!
    }

    /** Waits for [from] to start an activity, checks that it is [cls], and brings that one up. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        var next: Intent? = null
        runUntil { next = shadowOf(from).nextStartedActivity; next != null }
        assertEquals(cls.name, next!!.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** The texts that [v] and the views inside it show. */
    fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The view inside [v] that shows exactly [text]. */
    fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Waits for the latest dialog to show [text] and taps it. */
    fun clickInDialog(text: String) {
        var dialog: Dialog? = null
        runUntil { dialog = ShadowDialog.getLatestDialog(); dialog?.isShowing == true && find(dialog!!.window!!.decorView, text) != null }
        find(dialog!!.window!!.decorView, text)!!.performClick()
    }

    /** A long press on [v]: the finger's point is recorded as it goes down, then the press is held. */
    fun longPress(v: View) {
        val at = IntArray(2).also(v::getLocationOnScreen)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL))
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0))
        v.performLongClick()
    }

    /** A pull from the top of [refresh]'s list past the refresh distance, which starts a refresh. */
    fun pull(refresh: SwipeRefreshLayout) {
        val x = refresh.width / 2f
        var t = SystemClock.uptimeMillis()
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0))
        for (y in 20..1000 step 20) refresh.dispatchTouchEvent(MotionEvent.obtain(t, ++t, MotionEvent.ACTION_MOVE, x, y.toFloat(), 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, ++t, MotionEvent.ACTION_UP, x, 1000f, 0))
        assertTrue(refresh.isRefreshing)
        // the spinner's move into place ends, as its last drawn frame would end it
        val spinner = (0 until refresh.childCount).map { refresh.getChildAt(it) }.first { it !is RecyclerView }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
