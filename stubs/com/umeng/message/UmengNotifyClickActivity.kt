// Plain stand-in for the Umeng push SDK's notification-click activity base (service not available
// here): a plain Activity whose onMessage nothing calls.
package com.umeng.message

import android.app.Activity
import android.content.Intent

open class UmengNotifyClickActivity : Activity() {
    open fun onMessage(intent: Intent) {}
}
