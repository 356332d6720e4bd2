// Stand-in for the background-start permission library's requester (library not served): opens the
// system's "display over other apps" screen for this app; the answer comes to the activity's
// onActivityResult under the given request code.
package permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class PermissionRequester(private val activity: Activity) {
    fun request(requestCode: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, requestCode)
    }
}
