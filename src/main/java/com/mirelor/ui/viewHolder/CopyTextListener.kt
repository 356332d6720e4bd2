/*
 * Puts the message's content on the system clipboard as a plain-text clip labelled "text" when
 * clicked, replacing the current clip; the message menu's copy-text item uses it.
 */
package com.mirelor.ui.viewHolder

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.init.PingMeApplication
import com.mirelor.widget.ViewClickListener

class CopyTextListener(private val data: MessageVO) : ViewClickListener {
    override fun onClick(v: View?) {
        val clipboard = PingMeApplication.instance.getSystemService(
            Context.CLIPBOARD_SERVICE
        ) as ClipboardManager
        val clip = ClipData.newPlainText("text", data.content)
        clipboard.setPrimaryClip(clip)
    }
}
