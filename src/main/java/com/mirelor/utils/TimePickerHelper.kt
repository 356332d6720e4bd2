/*
 * Wraps the platform TimePickerDialog. showTimePicker builds and shows the dialog, passing a
 * chosen time to the callback's onTimeSet and a cancel to onCancel through the private dispatch
 * helpers, which do nothing when the callback is null. formatNowHHmm separately formats the
 * current time as text.
 */
package com.mirelor.utils

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.widget.TimePicker
import java.text.SimpleDateFormat
import java.util.Date

object TimePickerHelper {

    // 时间选择回调接口
    interface TimePickerCallback {
        fun onTimeSet(hourOfDay: Int, minute: Int)
        fun onCancel()
    }

    // 处理时间设置的内部方法
    private fun dispatchTimeSet(callback: TimePickerCallback?, timeView: TimePicker, hourOfDay: Int, minute: Int) {
        callback?.onTimeSet(hourOfDay, minute)
    }

    // 处理取消的内部方法
    private fun dispatchCancel(callback: TimePickerCallback?, dialog: DialogInterface) {
        callback?.onCancel()
    }

    // 格式化当前时间刻度
    fun formatNowHHmm(): String {
        val timeStr: String
        try {
            // HHmm is 24-hour with no separator, so 9:05 pm gives "2105". On any exception the
            // current epoch milliseconds are returned as text instead.
            val timeFmt = SimpleDateFormat("HHmm")
            timeStr = timeFmt.format(Date())
        } catch (e: Exception) {
            e.printStackTrace()
            return "" + Date().time
        }
        return timeStr
    }

    // 显示时间选择对话框
    fun showTimePicker(
        context: Context,
        theme: Int,
        title: String,
        hourOfDay: Int,
        minute: Int,
        is24HourView: Boolean,
        callback: TimePickerCallback?
    ) {
        val listener = TimePickerDialog.OnTimeSetListener { timeViews, hourOfDays, minutes ->
            dispatchTimeSet(callback, timeViews, hourOfDays, minutes)
        }
        val timePickerDialog = TimePickerDialog(context, theme, listener, hourOfDay, minute, is24HourView)
        // onCancel fires only from the dialog's cancel listener, not when the dialog closes after
        // a time is set.
        timePickerDialog.setOnCancelListener { dialog -> dispatchCancel(callback, dialog) }
        // The title is set only when non-empty, so an empty string leaves the dialog's default
        // title.
        if (!TextUtils.isEmpty(title)) {
            timePickerDialog.setTitle(title)
        }
        timePickerDialog.show()
    }
}
