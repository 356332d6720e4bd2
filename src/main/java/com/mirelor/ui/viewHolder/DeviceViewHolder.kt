package com.mirelor.ui.viewHolder

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.mirelor.R
import com.mirelor.base.BaseActivity
import com.mirelor.been.DevicesBeenVO
import com.mirelor.utils.ResourceHelper
import com.mirelor.widget.DeviceActionListener
import recyclerbase.BaseViewHolder

/**
 * One signed-in device: its name and model, last use and address. A row that starts a group shows
 * the group title ("This device", or the other devices with their count); a long press hands the
 * device to the listener.
 */
class DeviceViewHolder(activity: BaseActivity, view: View) : BaseViewHolder(activity, view) {

    fun bind(otherDeviceCount: Int, device: DevicesBeenVO, showTitle: Boolean, listener: DeviceActionListener<DevicesBeenVO>?, index: Int) {
        val title = view.findViewById<TextView>(R.id.title)
        title.visibility = if (showTitle) View.VISIBLE else View.GONE
        title.text = if (device.isMyDevice) ResourceHelper.getString(R.string.device_this_one)
        else String.format(ResourceHelper.getString(R.string.device_others), otherDeviceCount)
        view.findViewById<TextView>(R.id.name).text =
            listOf(device.clientName, device.phoneModel.ifEmpty { device.model }).filter { it.isNotEmpty() }.joinToString(" · ")
        view.findViewById<TextView>(R.id.content).text =
            listOf(device.lastUseDate, device.recentIP).filter { it.isNotEmpty() }.joinToString("  ")
        if (listener == null) {
            view.setOnLongClickListener(null)
        } else {
            view.setOnLongClickListener { listener.onItemLongClick(index, device); true }
        }
    }

    companion object {
        fun create(activity: BaseActivity): DeviceViewHolder =
            DeviceViewHolder(activity, LayoutInflater.from(activity).inflate(R.layout.cell_device, null))
    }
}
