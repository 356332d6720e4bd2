/*
 * Checks and requests runtime permissions: hasPermission tests every name against the context, and
 * Request.start either calls onGranted at once or adds a fragment with no view that asks only for
 * the missing permissions. The fragment turns the system's answer into a name-to-granted map,
 * passes it back to the Request it was given and removes itself; deliver then calls onGranted with
 * all requested names or onDenied with the refused ones.
 */
package app.permission.request

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Runtime permission checks and requests: newRequest(activity).runtime().permission(p)
 * .onGranted { }.onDenied { }.start(). The request runs through a headless fragment that receives
 * the system's answer; permissions already held go straight to onGranted.
 */
object PermissionChecker {
    /**
     * With no permissions passed, all() is vacuously true, so the check passes.
     */
    @JvmStatic fun hasPermission(context: Context, vararg permissions: String): Boolean =
        permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    /**
     * hasPermissions, isGranted and isPermissionGranted are aliases of hasPermission.
     */
    @JvmStatic fun hasPermissions(context: Context, vararg permissions: String) = hasPermission(context, *permissions)
    @JvmStatic fun isGranted(context: Context, vararg permissions: String) = hasPermission(context, *permissions)
    @JvmStatic fun isPermissionGranted(context: Context, vararg permissions: String) = hasPermission(context, *permissions)

    /** Whether the system will show the rationale (denied once, not for good). */
    @JvmStatic fun shouldShowRationale(activity: Activity, permission: String): Boolean =
        activity.shouldShowRequestPermissionRationale(permission)

    /** Denied, and the system no longer asks ("don't ask again"). */
    @JvmStatic fun isAlwaysDenied(activity: Activity, permission: String): Boolean =
        !hasPermission(activity, permission) && !shouldShowRationale(activity, permission)

    /**
     * newRequest, request and from are interchangeable; each returns a fresh Request.
     */
    @JvmStatic fun newRequest(activity: Activity) = Request(activity)
    @JvmStatic fun request(activity: Activity) = Request(activity)
    @JvmStatic fun from(activity: Activity) = Request(activity)

    class Request(private val activity: Activity) {
        private var permissions: Array<out String> = emptyArray()
        private var granted: (List<String>) -> Unit = {}
        private var denied: (List<String>) -> Unit = {}

        // runtime, withDefault and build return this unchanged; they only keep a call chain going.
        fun runtime() = this
        fun withDefault() = this
        fun build() = this
        // A second call replaces the earlier list rather than adding to it.
        fun permission(vararg permissions: String) = apply { this.permissions = permissions }
        fun requestPermission(vararg permissions: String) = permission(*permissions)
        fun onGranted(action: (List<String>) -> Unit) = apply { granted = action }
        fun onDenied(action: (List<String>) -> Unit) = apply { denied = action }

        fun start() {
            // When nothing is missing, an empty list included, onGranted runs at once on the
            // caller's thread and no fragment is added.
            if (missing().isEmpty()) {
                granted(permissions.toList())
                return
            }
            val fragment = RequestFragment()
            fragment.request = this
            activity.fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
        }

        internal fun missing(): Array<String> = permissions.filter { !hasPermission(activity, it) }.toTypedArray()

        internal fun deliver(results: Map<String, Boolean>) {
            // Refused means not granted in the answer and still not held. Example: with CAMERA
            // already held and RECORD_AUDIO asked and denied, onDenied gets [RECORD_AUDIO].
            val refused = permissions.filter { results[it] != true && !hasPermission(activity, it) }
            if (refused.isEmpty()) granted(permissions.toList()) else denied(refused)
        }
    }

    private const val TAG = "app.permission.request"
    private const val REQUEST_CODE = 0x5e1

    /** Asks the system for the missing permissions and hands the answer back to its [Request]. */
    class RequestFragment : Fragment() {
        internal var request: Request? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // request is set only by start, so a fragment recreated by the system finds it null
            // and removes itself without asking.
            val req = request ?: return removeSelf()
            requestPermissions(req.missing(), REQUEST_CODE)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            // A permission whose entry is missing from grantResults counts as not granted.
            val results = permissions.indices.associate { permissions[it] to (grantResults.getOrNull(it) == PackageManager.PERMISSION_GRANTED) }
            request?.deliver(results)
            removeSelf()
        }

        private fun removeSelf() {
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }
}
