/*
 * Forwards a click to the listener's onItemRemoved with the stored position and message, and does
 * nothing when no listener was given.
 */
package com.mirelor.ui.viewHolder

import android.view.View
import com.mirelor.greendao.entry.MessageVO
import com.mirelor.widget.DeviceActionListener
import com.mirelor.widget.ViewClickListener

internal class ItemActionListener(
    private val listener: DeviceActionListener<MessageVO>?,
    private val position: Int,
    private val data: MessageVO
) : ViewClickListener {
    override fun onClick(v: View?) {
        if (listener != null) listener.onItemRemoved(position, data)
    }
}
