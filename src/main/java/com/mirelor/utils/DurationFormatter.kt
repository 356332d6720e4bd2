package com.mirelor.utils

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.mirelor.R
import com.mirelor.been.ZipVO
import com.mirelor.widget.OnItemClickListener2
import app.dao.manager.UserSettingsStore

/**
 * Formats the stored start/end time pair into a "Xh" duration label.
 *
 * [pickTime] presents a time picker, stores the picked time as the start
 * or end time and then computes the resulting duration, returning it (and
 * the chosen time) via the listener.
 */
class DurationFormatter {

    // Parses the hour and minute parts of an HHMM string ("0830" → 8 and 30).
    private fun parseHour(time: String): Int {
        // Needs at least two leading digits; a shorter or non-numeric value throws.
        val h = time.substring(0, 2)
        return if (h.startsWith("0")) h.substring(1, 2).toInt() else h.substring(0, 2).toInt()
    }

    /**
     * Reads characters 2 and 3, so the value must be at least four characters long.
     */
    private fun parseMinute(time: String): Int {
        val m = time.substring(2, 4)
        return if (m.startsWith("0")) m.substring(1, 2).toInt() else m.substring(0, 2).toInt()
    }

    /**
     * Computes the duration between begin (stored end) and end (stored
     * start) as hours, rounding up at 0.5 boundary.
     */
    private fun formatDuration(): String {
        // Begin comes from the stored end time and end from the stored start time. Example: end
        // "2245" and start "0630" give 45 leftover minutes and 24 + 6 - 22 - 1 = 7 hours, which
        // rounds to "8h".
        val hourBegin = parseHour(UserSettingsStore.silentEndTime)
        val hourEnd = parseHour(UserSettingsStore.silentStartTime)
        val minuteBegin = parseMinute(UserSettingsStore.silentEndTime)
        val minuteEnd = parseMinute(UserSettingsStore.silentStartTime)

        val minuteLeft: Int
        val minutesCarry: Boolean

        // Borrowing an hour when begin minutes exceed end minutes keeps minuteLeft within 0..59.
        if (minuteBegin > minuteEnd) {
            minuteLeft = 60 + minuteEnd - minuteBegin
            minutesCarry = true
        } else {
            minuteLeft = minuteEnd - minuteBegin
            minutesCarry = false
        }

        val total = if (minutesCarry) {
            // Equal hours with fewer end minutes also wrap past midnight, so 10:30 to 10:15 counts
            // 23h45 and rounds to "24h".
            val diff = if (hourBegin > hourEnd || hourBegin == hourEnd && minuteEnd < minuteBegin) {
                24 + hourEnd - hourBegin
            } else {
                hourEnd - hourBegin
            }
            diff - 1
        } else {
            if (hourBegin > hourEnd || hourBegin == hourEnd && minuteEnd < minuteBegin) {
                24 + hourEnd - hourBegin
            } else {
                hourEnd - hourBegin
            }
        }

        // Identical begin and end times report a full 24h window.
        if (hourBegin == hourEnd && minuteBegin == minuteEnd) {
            return "24h"
        }

        // Round up when the leftover minutes reach half an hour.
        val rounded = if (minuteLeft / 60f >= 0.5) total + 1 else total
        // Exactly 30 leftover minutes rounds up; 29 does not.
        return "${rounded}h"
    }

    /**
     * Presents the time picker, stores the picked time and recomputes the
     * duration. The result object carries the formatted `HH:MM` value plus
     * the duration string (both written via setters).
     */
    fun pickTime(context: Context, type: String, onItemClickListener: OnItemClickListener2<ZipVO>) {
        // The picker opens at the stored end time. Only a set time reaches the listener; cancel
        // only logs.
        TimePickerHelper.showTimePicker(
            context, 3, type,
            parseHour(UserSettingsStore.silentEndTime),
            parseMinute(UserSettingsStore.silentEndTime), true,
            object : TimePickerHelper.TimePickerCallback {
                override fun onCancel() {
                    LogUtils.t("=== onCancel")
                }

                override fun onTimeSet(hour: Int, minute: Int) {
                    val h = if (hour < 10) "0$hour" else hour.toString()
                    val m = if (minute < 10) "0$minute" else minute.toString()

                    val zipVO = ZipVO()
                    zipVO.tag1 = "$h:$m"

                    // Any type other than this string writes the end time.
                    if (type == ResourceHelper.getString(R.string.start_and_finish)) {
                        // Stored as "HHMM" without the colon, the form parseHour and parseMinute
                        // read. The store must happen before formatDuration so the new time is
                        // used.
                        UserSettingsStore.silentStartTime = h + m
                    } else {
                        UserSettingsStore.silentEndTime = h + m
                    }

                    zipVO.tag2 = formatDuration()

                    LogUtils.w(zipVO)
                    onItemClickListener.onItemClick(zipVO)
                }
            }
        )
    }
}
