/*
 * Drives PermissionChecker's runtime request for READ_CONTACTS in a bare Activity, and records the
 * lists passed to onGranted and onDenied. A permission the app already holds is granted with no
 * fragment added. Otherwise the request adds a RequestFragment, and the test plays the system's
 * answer by calling that fragment's onRequestPermissionsResult.
 */
package app.permission.request

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The plain Application: this test needs none of the app's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionCheckerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val granted = mutableListOf<List<String>>()
    private val denied = mutableListOf<List<String>>()

    /**
     * Each call builds a new request, and its callbacks append to the lists the test shares, so
     * two answers leave two entries.
     */
    private fun request() = PermissionChecker.newRequest(activity).runtime()
        .permission(Manifest.permission.READ_CONTACTS)
        .onGranted { granted += it }.onDenied { denied += it }

    /** The system's answer, as the headless fragment receives it. */
    private fun answer(result: Int) {
        // The main looper is idled first so the pending fragment transaction commits and the
        // fragment can be found.
        shadowOf(Looper.getMainLooper()).idle()
        // single also asserts that exactly one request fragment is attached at this point.
        val fragment = activity.fragmentManager.fragments.filterIsInstance<PermissionChecker.RequestFragment>().single()
        fragment.onRequestPermissionsResult(0x5e1, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(result))
    }

    @Test
    fun heldPermissionIsGrantedWithoutAsking() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        request().start()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf(Manifest.permission.READ_CONTACTS)), granted)
        assertTrue(activity.fragmentManager.fragments.isEmpty())
    }

    @Test
    fun systemAnswerDecidesGrantedOrDenied() {
        request().start()
        answer(PackageManager.PERMISSION_DENIED)
        assertEquals(listOf(listOf(Manifest.permission.READ_CONTACTS)), denied)
        // After this one denial, isAlwaysDenied already reports the permission as always denied.
        assertTrue(PermissionChecker.isAlwaysDenied(activity, Manifest.permission.READ_CONTACTS))

        request().start()
        answer(PackageManager.PERMISSION_GRANTED)
        // The second request's grant is the first and only one recorded.
        assertEquals(1, granted.size)
    }
}
