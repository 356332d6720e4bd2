package app.date

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

/** Checks on the server's date strings ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"). */
object DateChecks {
    private val patterns = arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")

    /** True for a date in one of the server's forms that has not passed yet. */
    @JvmStatic fun isValidDate(date: String?): Boolean {
        if (date.isNullOrBlank()) return false
        for (pattern in patterns) {
            val format = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }
            val position = ParsePosition(0)
            val parsed = format.parse(date.trim(), position)
            if (parsed != null && position.index == date.trim().length) return parsed.time > System.currentTimeMillis()
        }
        return false
    }
}
