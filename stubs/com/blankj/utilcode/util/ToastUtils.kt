// Stand-in for blankj utilcode's ToastUtils (library not served by the registry): a short toast.
package com.blankj.utilcode.util

import android.app.ActivityThread
import android.widget.Toast

object ToastUtils {
    @JvmStatic fun showShort(text: CharSequence?) {
        val app = ActivityThread.currentApplication() ?: return
        Toast.makeText(app, text ?: "null", Toast.LENGTH_SHORT).show()
    }
}
