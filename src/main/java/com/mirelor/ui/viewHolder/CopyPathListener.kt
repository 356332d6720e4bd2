/*
 * Copies the path given at construction to the system clipboard as a plain-text clip labelled
 * "text" when the menu item it is attached to is clicked.
 */
package com.mirelor.ui.viewHolder

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.mirelor.init.PingMeApplication
import com.mirelor.widget.ViewClickListener

class CopyPathListener(private val path: String) : ViewClickListener {
    override fun onClick(v: View?) {
        val clipboard = PingMeApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", path)
        clipboard.setPrimaryClip(clip)
    }
}
