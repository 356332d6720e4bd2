/*
 * Shows a header row followed by one row per device, where adapter position 0 is the header and
 * list index i sits at position i + 1. setDevices replaces the list and recounts the devices not
 * marked isMyDevice, and removeDevice drops one device by list index while keeping that count in
 * step. The count is handed to every device row when it is bound. Long clicks are forwarded to the
 * given listener only for rows whose device is not marked isMyDevice.
 */
package com.mirelor.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mirelor.base.BaseActivity
import com.mirelor.been.DevicesBeenVO
import com.mirelor.been.DevicesVO
import com.mirelor.ui.viewHolder.DescribeViewHolder
import com.mirelor.ui.viewHolder.DeviceViewHolder
import com.mirelor.widget.DeviceActionListener

class DeviceListAdapter(
    private val activity: BaseActivity,
    private val listener: DeviceActionListener<DevicesBeenVO>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var TYPE_HEADER: Int = 0
    private val TYPE_MY_DEVICE = 1
    private val TYPE_OTHER_DEVICE = 2

    /**
     * Number of devices whose isMyDevice is false. setDevices rebuilds it and removeDevice
     * decrements it.
     */
    private var otherDeviceCount: Int = 0
    private var devices = DevicesVO()

    override fun getItemCount(): Int {
        // One row per device plus the header, so an empty device list still gives 1.
        return devices?.deviceList?.size?.plus(1) ?: 1
    }

    // Position 0 is the header; devices start at position 1.
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_HEADER
        } else {
            return if (devices.deviceList[position - 1].isMyDevice) {
                TYPE_MY_DEVICE
            } else {
                TYPE_OTHER_DEVICE
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        if (type == TYPE_HEADER) {
            return
        } else if (type == TYPE_MY_DEVICE) {
            val deviceVH = holder as DeviceViewHolder
            // Rows for own devices always get true for the flag and no long-click listener.
            deviceVH.bind(otherDeviceCount, devices.deviceList[position - 1], true, null, position - 1)
        } else if (type == TYPE_OTHER_DEVICE) {
            val deviceVH = holder as DeviceViewHolder
            // Other devices get the flag only when the device just above is an own device. For
            // example, the list [mine, mine, other, other] gives true at index 2 and false at
            // index 3. Long clicks are relayed to the outer listener.
            deviceVH.bind(otherDeviceCount,
                devices.deviceList[position - 1],
                position >= 2 && devices.deviceList[position - 2].isMyDevice,
                object : DeviceActionListener<DevicesBeenVO> {
                    override fun onItemLongClick(index: Int, item: DevicesBeenVO) {
                        listener.onItemLongClick(index, item)
                    }
                }, position - 1)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            DescribeViewHolder.create(activity)
        } else {
            DeviceViewHolder.create(activity)
        }
    }

    fun removeDevice(position: Int) {
        // position is a list index, not an adapter position; out-of-range values are ignored.
        if (devices.deviceList.isNotEmpty() && devices.deviceList.size > position) {
            if (!devices.deviceList.removeAt(position).isMyDevice) {
                otherDeviceCount--
            }
            // Adapter rows are shifted by the header. For example, with 5 devices, removing index
            // 2 removes row 3, then rebinds rows 3 and 4 (new size 4 minus 2) so their stored
            // indices move down.
            notifyItemRemoved(position + 1)
            notifyItemRangeChanged(position + 1, devices.deviceList.size - position)
        }
    }

    fun setDevices(result: DevicesVO) {
        this.devices = result
        otherDeviceCount = 0
        result.deviceList.forEach {
            if (!it.isMyDevice){
                otherDeviceCount++
            }
        }
        notifyDataSetChanged()
    }

}
