/*
 * Static text helpers grouped in a named companion. They cover dialable-number checks, Latin and
 * Chinese character classification, pinyin conversion, deriving a language tag from the default
 * locale, and reading whether accessibility is enabled.
 */
package app.text

import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.mirelor.init.PingMeApplication
import java.util.Locale
import pinyin.PinyinUtils

class TextUtils2 {

    companion object TextHelper {

        /** A dialable number: digits, with an optional leading "+". "Anonymous" or "" is not. */
        fun isValidNumber(s: String?): Boolean = s != null && Regex("^\\+?[0-9]+$").matches(s)
        /**
         * This is the plain negation of isValidNumber, so null, "" and "Anonymous" all count as
         * special.
         */
        fun isSpecialNumber(s: String?): Boolean = !isValidNumber(s)

        val isAccessibilityEnabled: Boolean
            get() = (PingMeApplication.mApp.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).isEnabled


        /**
         * Only a single character in the basic CJK Unified Ideographs range passes. Characters in
         * the extension blocks return false.
         */
        fun isChineseChar(ch: Char): Boolean =
            Regex("[\\u4E00-\\u9FA5]+").matches(ch.toString())

        fun isAsciiLetter(ch: Char): Boolean =
            (ch in 'a'..'z') || (ch in 'A'..'Z')

        /**
         * Returns the bare language code except for zh and pt with certain countries. For example,
         * zh with HK gives "zh-TW", zh with SG gives "zh", and pt with BR gives "pt-BR".
         */
        fun getLocaleLanguageTag(): String {
            val locale = Locale.getDefault()
            var language = locale.language
            val country = locale.country.lowercase(Locale.getDefault())
            if ("zh" == language) {
                when (country) {
                    "cn" -> language = "zh-CN"
                    "tw", "hk", "mo" -> language = "zh-TW"
                }
            } else if ("pt" == language) {
                if ("br" == country) language = "pt-BR"
                else if ("pt" == country) language = "pt-PT"
            }
            return language
        }

        fun toPinyin2(inputString: String): String =
            PinyinUtils.toPinyin(inputString, "")

        fun isChineseLocale(): Boolean {
            val languageTag = getLocaleLanguageTag().trim { it <= ' ' }
            return languageTag == "zh-CN" || languageTag == "zh-TW"
        }

        fun containsLetter(text: String): Boolean =
            text.any { (it in 'a'..'z') || (it in 'A'..'Z') }

        /**
         * matches must cover the whole string. So "-12" is true, while "1.5", "+3" and "" are
         * false.
         */
        fun isInteger(s: String): Boolean =
            Regex("^-?[0-9]+").matches(s)
    }
}
