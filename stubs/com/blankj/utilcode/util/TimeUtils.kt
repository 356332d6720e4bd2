// Stand-in for blankj utilcode's TimeUtils (library not served by the registry): a date as text.
package com.blankj.utilcode.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    @JvmStatic fun date2String(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)
}
