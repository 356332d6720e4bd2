package bluetooth

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.exception.PermissionException

/**
 * The Bluetooth access that a call's audio needs for a headset: from Android 12 it is the
 * BLUETOOTH_CONNECT permission.
 */
class BluetoothHelper private constructor(private val context: Context) {

    /** Throws PermissionException naming the permission when it is missing. */
    fun checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
        ) {
            throw PermissionException(Manifest.permission.BLUETOOTH_CONNECT)
        }
    }

    companion object {
        fun getInstance(context: Context) = BluetoothHelper(context.applicationContext)
    }
}
