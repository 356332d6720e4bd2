// Stand-in for the background-start permission library's overlay check (library not served).
package permission

import android.content.Context
import android.os.Build
import android.provider.Settings

object OverlayChecker {
    @JvmStatic fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    @JvmStatic fun canDraw(context: Context): Boolean = Settings.canDrawOverlays(context)
}
