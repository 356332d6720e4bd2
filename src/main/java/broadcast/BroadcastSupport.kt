package broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * The call screens' broadcasts, kept inside the app: a receiver is registered on the context it is
 * given (its owner unregisters it there, with Context.unregisterReceiver), and a broadcast goes to
 * this app's receivers only.
 */
class BroadcastSupport private constructor(private val context: Context) {
    fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    fun sendBroadcast(intent: Intent) {
        context.sendBroadcast(intent.setPackage(context.packageName))
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): BroadcastSupport = BroadcastSupport(context)
    }
}
