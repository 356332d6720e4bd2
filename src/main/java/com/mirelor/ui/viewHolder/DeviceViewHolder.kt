/*
 * Binds one row of the device list. bind chooses the section title, a display name and an info
 * line from the device record, then sets or clears the long-press action. create inflates the cell
 * and gives it full-width layout params.
 */
package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.DevicesBeenVO
import com.mirelor.widget.DeviceActionListener
import recyclerbase.BaseViewHolder

/**
 * One signed-in device. The first row of a section carries its title; a row with a listener
 * (another device) is signed out by a long press.
 */
class DeviceViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    companion object Factory {
        fun create(activity: BaseActivity): DeviceViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.cell_device, null)
            // The view is inflated without a parent, so it has no params of its own; this fills
            // the list's width and wraps its height.
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return DeviceViewHolder(activity, view)
        }
    }

    fun bind(otherDeviceCount: Int, device: DevicesBeenVO, firstOfSection: Boolean,
             listener: DeviceActionListener<DevicesBeenVO>?, index: Int) {
        val title = view.findViewById<TextView>(R.id.title)
        title.visibility = if (firstOfSection) View.VISIBLE else View.GONE
        // The text is set even when the title is hidden: the own-device title, or the others title
        // with otherDeviceCount formatted in.
        title.text = if (device.isMyDevice) activity.getString(R.string.device_this)
        else activity.getString(R.string.device_others, otherDeviceCount)
        // Falls back while a field is empty: clientName, then model, then deviceId; e.g.
        // clientName "" and model "M1" shows "M1".
        view.findViewById<TextView>(R.id.name).text = device.clientName.ifEmpty { device.model.ifEmpty { device.deviceId } }
        // Empty parts are dropped, so no separator is doubled; e.g. platform "p", systemVersion ""
        // and lastUseDate "d" gives "p · d".
        view.findViewById<TextView>(R.id.info).text = listOf(device.platform, device.systemVersion, device.lastUseDate)
            .filter { it.isNotEmpty() }.joinToString(" · ")
        // Cleared when there is no listener, because a recycled view may still hold the long-press
        // action of an earlier row.
        if (listener == null) {
            view.setOnLongClickListener(null)
        } else {
            view.setOnLongClickListener {
                listener.onItemLongClick(index, device)
                // Returning true consumes the long press.
                true
            }
        }
    }
}
