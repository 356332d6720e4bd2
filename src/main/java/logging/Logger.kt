/*
 * One shared Settings object holds the tag and the level, and init and getSettings both return it
 * for chaining. Every logging method goes through print. print silences output only at
 * LogLevel.NONE; every other level logs everything.
 */
package logging

import android.util.Log
import com.log.LogLevel

/** The app's log facade: one tag, a level that can silence it (set once in PingMeApplication). */
object Logger {
    class Settings {
        var tag = "Logger"
        private var level = LogLevel.FULL
        /**
         * Both of these methods ignore their argument and only return the settings for chaining.
         */
        fun methodCount(count: Int) = this
        fun hideThreadInfo() = this
        fun logLevel(level: LogLevel) = apply { this.level = level }
        fun getLevel() = level
    }

    private val settings = Settings()

    @JvmStatic fun init(tag: String) = settings.apply { this.tag = tag }
    @JvmStatic fun getSettings() = settings

    private fun print(priority: Int, msg: Any?, args: Array<out Any?> = emptyArray()) {
        if (settings.getLevel() == LogLevel.NONE) return
        // A Throwable is logged as its stack trace and any args are dropped. Anything else is
        // joined with its args by spaces: d("count", 3, null) logs "count 3 null".
        val text = when (msg) {
            is Throwable -> Log.getStackTraceString(msg)
            else -> (listOf(msg) + args).joinToString(" ")
        }
        Log.println(priority, settings.tag, text)
    }

    /**
     * Only d, i, info and e take extra args; the other methods log msg alone.
     */
    @JvmStatic fun d(msg: Any?, vararg args: Any?) = print(Log.DEBUG, msg, args)
    @JvmStatic fun debug(msg: Any?) = print(Log.DEBUG, msg)
    @JvmStatic fun log(msg: Any?) = print(Log.DEBUG, msg)
    @JvmStatic fun i(msg: Any?, vararg args: Any?) = print(Log.INFO, msg, args)
    @JvmStatic fun info(msg: Any?, vararg args: Any?) = print(Log.INFO, msg, args)
    @JvmStatic fun w(msg: Any?) = print(Log.WARN, msg)
    @JvmStatic fun warn(msg: Any?) = print(Log.WARN, msg)
    @JvmStatic fun e(msg: Any?, vararg args: Any?) = print(Log.ERROR, msg, args)
    @JvmStatic fun error(msg: Any?) = print(Log.ERROR, msg)
    @JvmStatic fun errorMessage(msg: String?) = print(Log.ERROR, msg)
    @JvmStatic fun a(msg: Any?) = print(Log.ASSERT, msg)
    /**
     * The JSON is logged as given, without any formatting.
     */
    @JvmStatic fun json(json: String?) = print(Log.DEBUG, json)
}
