/*
 * Formatting, parsing and lookup helpers for dates, times, numbers, call identifiers, links and
 * storage folders, all reached statically through FormatUtils. Five shared DecimalFormat instances
 * with US symbols back the fixed-decimal formatters, while every date method builds its own
 * SimpleDateFormat in the pattern it needs. Time display is layered: formatTime passes UTC text
 * through utcToLocalTime, parseDateToMillis and formatRelativeDate, which uses isToday and
 * isThisYear to pick a pattern, and formatDuration reworks the output of formatTimeHms into worded
 * parts. The call-key builders and link getters read live state from the application's user
 * session, handshake cache and settings store on every call.
 */
package com.mirelor.utils

import android.os.Environment
import android.text.TextUtils
import com.mirelor.R
import com.blankj.utilcode.util.RegexUtils
import com.mirelor.been.UserSettingsInfo
import com.mirelor.init.PingMeApplication
import app.dao.manager.UserSettingsStore
import app.dao.manager.UserSystemInfoHolder
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.io.File
import java.math.RoundingMode
import java.net.URLDecoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * Every member sits in the companion object, so callers write FormatUtils.name with no instance.
 */
class FormatUtils {
    companion object {
        /**
         * US symbols keep the decimal separator a dot on any device locale; "##0.0" forces one
         * integer digit and exactly one fraction digit, so 3f gives "3.0" and 12.345f gives
         * "12.3". These formats keep DecimalFormat's default half-even rounding, so 0.125f gives
         * "0.12" in the two-decimal format.
         */
        private val oneDecimalFormat = DecimalFormat("##0.0", DecimalFormatSymbols(Locale.US))
        private val twoDecimalFormat = DecimalFormat("##0.00", DecimalFormatSymbols(Locale.US))
        private val fiveDecimalFormat = DecimalFormat("##0.00000", DecimalFormatSymbols(Locale.US))
        private val fourDecimalFormat = DecimalFormat("##0.0000", DecimalFormatSymbols(Locale.US))
        private val threeDecimalFormat = DecimalFormat("##0.000", DecimalFormatSymbols(Locale.US))
        /**
         * Previous month of a yyyy-MM date
         */
        fun getPreviousMonth(time: String): String {
            // A shift of 1 moves exactly one month back.
            return shiftMonth(time, 1)
        }
        /**
         *
         * @param time
         * yyyy-MM
         * @param shift
         * Number of months to move back
         */
        fun shiftMonth(time: String, shift: Int): String {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.US)
            val date = simpleDateFormat.parse(time)
            val c = Calendar.getInstance()
            // Parsing only yyyy-MM leaves the day at 1, so no month-end clamping occurs. The
            // default lenient Calendar normalizes an out-of-range month, so January minus 1
            // becomes December of the year before, and a negative shift moves forward instead.
            // Text not matching the pattern throws ParseException from parse.
            c.time = date
            //move
            c.set(Calendar.MONTH, c[Calendar.MONTH] - shift)
            return simpleDateFormat.format(c.time)
        }
        /**
         * Get a link
         */
        val conditionsLink2: String
            get() {
                // Read from the handshake cache on every access; null or empty text throws
                // IllegalStateException, and getTermsUrl passes that throw on to its callers.
                val company = PingMeApplication.mApp.cacheDaoManager.handShaking.conditionsLink
                if (TextUtils.isEmpty(company)) {
                    throw IllegalStateException("no found clientTag")
                }
                return company
            }
        /**
         * Get the media link
         */
        fun getFirstMedia(media: String): String {
            var medias: List<String> = ArrayList()
            // A non-empty string always splits into at least one part, so "a,b" yields "a", ",b"
            // yields "" and null-free empty input also yields "".
            if (!TextUtils.isEmpty(media)) {
                medias = media.split(",")
            }
            return if (!medias.isEmpty()) {
                medias[0]
            } else {
                ""
            }
        }

        /**
         * Unlike shiftMonth, Calendar.add keeps the day where possible and clamps it when the
         * previous month is shorter, so day 31 becomes the last day of the previous month.
         */
        fun previousMonthDate(time: String): String {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val date = simpleDateFormat.parse(time)
            val c = Calendar.getInstance()
            c.time = date
            //move
            c.add(Calendar.MONTH, -1)
            return simpleDateFormat.format(c.time)
        }

        /**
         * Shares the IllegalStateException that conditionsLink2 throws when no link is cached.
         */
        fun getTermsUrl(): String = conditionsLink2
        fun getPrivacyUrl(): String = getPrivacyLink()
        fun getPrivacyPolicyUrl(): String = getPrivacyLink()
        fun getSignDate(): String = getUtcTimestamp()
        /**
         * Queries the session on every call and turns the user id into its string form.
         */
        fun getAccountId(): String = PingMeApplication.mApp.userSessionManager.queryUser().userId.toString()

        fun getPrivacyLink(): String {
            // An empty or null cached link falls back to the built-in default address.
            val privacyLink = PingMeApplication.mApp.cacheDaoManager.handShaking.privacylink
            return if (TextUtils.isEmpty(privacyLink)) {
                "https://app.example/privacy-policy/"
            } else privacyLink

        }

        /**
         * Get the timestamp
         */
        fun getUtcTimestamp(): String {
                // A zero-offset zone makes this the UTC wall-clock time, in the same pattern that
                // utcToLocalTime and parseDateToMillis read.
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("Etc/GMT+0")
                return sdf.format(Date())
            }

        /**
         * Whether it is a decimal
         */
        fun isDecimalNumber(str: String): Boolean {
            // Accepts an optional sign followed by at least one digit and at most one dot, so "",
            // "+" and "1.2.3" do not match.
            return Pattern.compile("^[-\\+]?(\\d+\\.?\\d*|\\.\\d+)$").matcher(str).matches()
        }

        /**
         * True when the character lies outside the XML character ranges (NUL excluded)
         */
        fun isValidXmlChar(c: Char): Boolean {
            // A Char is one UTF-16 unit up to 0xFFFF, so the 0x10000..0x10FFFF range never matches
            // here, and surrogate halves between 0xD800 and 0xDFFF fall outside every range and
            // return true.
            return !(c.code == 0x0 || c.code == 0x9 || c.code == 0xA || c.code == 0xD ||
                c.code in 0x20..0xD7FF || c.code in 0xE000..0xFFFD ||
                c.code in 0x10000..0x10FFFF)
        }

        /**
         * Check if it is empty
         */
        fun isBlank(str: CharSequence?): Boolean {
            // Whitespace-only text such as "  \t" counts as blank, as does null.
            return str == null || str!!.trim() == ""
        }

        fun isEmpty(str: CharSequence?): Boolean = str.isNullOrEmpty()
        fun isNotEmpty(str: CharSequence?): Boolean = !isEmpty(str)
        fun isNullOrEmpty(str: CharSequence?): Boolean = isEmpty(str)
        fun isEmptyOrNull(str: CharSequence?): Boolean = isEmpty(str)
        fun isNotBlank(str: CharSequence?): Boolean = !isBlank(str)
        fun hasText(str: CharSequence?): Boolean = !isBlank(str)
        fun checkEmail(str: CharSequence?): Boolean = RegexUtils.isEmail(str)
        /**
         * The non-empty check is needed because isDigitsOnly accepts "" through its [0-9]*
         * pattern.
         */
        fun isNumeric(str: String): Boolean = str.isNotEmpty() && isDigitsOnly(str)

        /**
         * Only ASCII digits match and the whole string must match, so "12a" and "-1" return false.
         */
        fun isDigitsOnly(str: String): Boolean {
            val pattern = Pattern.compile("[0-9]*")
            return pattern.matcher(str).matches()
        }

        /**
         * Convert a local time to utc time
         */
        fun toUtcTime(localTime: String): String {
            // The text is parsed in the device zone, then the zone and DST offsets in effect at
            // that instant are subtracted and the result is formatted in the device zone again. In
            // a UTC+8 zone without DST, "… 10:00:00" becomes "… 02:00:00". Unparseable text prints
            // the ParseException and then throws NullPointerException at d!!.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            var d: Date? = null
            try {
                d = sdf.parse(localTime)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val milliseconds = d!!.time
            val c = Calendar.getInstance()
            c.timeInMillis = milliseconds
            c.add(Calendar.MILLISECOND, -(c[Calendar.ZONE_OFFSET] + c[Calendar.DST_OFFSET]))
            val date = Date(c.timeInMillis)
            return sdf.format(date)
        }

        /**
         * Same shift as toUtcTime, keeping milliseconds through the .SSS pattern.
         */
        fun toUtcTimeWithMillis(localTime: String): String {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            var d: Date? = null
            try {
                d = sdf.parse(localTime)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val milliseconds = d!!.time
            val c = Calendar.getInstance()
            c.timeInMillis = milliseconds
            c.add(Calendar.MILLISECOND, -(c[Calendar.ZONE_OFFSET] + c[Calendar.DST_OFFSET]))
            val date = Date(c.timeInMillis)
            return sdf.format(date)
        }

        /**
         * Add n days before and after
         *
         * @param days
         * Positive days, negative previous days
         */
        fun addDays(srcDate: String, days: Long): String {
            // No locale is given, so the device's default locale drives parsing and formatting;
            // the catch rethrows, so parse errors reach the caller. days is narrowed to Int before
            // Calendar.add.
            try {
                val df = SimpleDateFormat("yyyy-MM-dd")
                val date = df.parse(srcDate)
                // Days are added on the calendar, so a 23- or 25-hour DST day still moves one
                // date.
                val afterDate = Calendar.getInstance().apply { time = date; add(Calendar.DAY_OF_MONTH, days.toInt()) }.time
                return df.format(afterDate)
            } catch (e: Exception) {
                throw e
            }
        }

        /**
         * Generate callTag
         */
        fun buildSessionTag(
            sessionPrefix: String?,
            telCode: String,
            srcTel: String?,
            destTel: String,
            countryName: String,
            destCountry: String,
            isCallback: Boolean
        ): String {
            // A null or empty prefix returns "" without reading the session. Otherwise the parts
            // are joined with "_": destTel, srcTel (a null prints as "null"), the code
            // CountryUtils gives for destCountry, the user id, "W" for callback or "I", the device
            // id, telCode directly followed by the prefix, and "_T" plus the code for countryName.
            // Both country names are uppercased in the default locale before lookup.
            var tel = ""
            if (sessionPrefix != null && sessionPrefix.isNotEmpty()) {
                val userInfo = PingMeApplication.mApp.userSessionManager.queryUser()
                val type = if (isCallback) "W" else "I"
                val targetPrefix: String = CountryUtils.getCountryCode(destCountry.uppercase(Locale.getDefault()))
                tel = destTel + "_" + srcTel + "_" + targetPrefix + "_" + userInfo.userId + "_" + type + "_" + DeviceUtils.deviceId +
                    "_" + telCode + sessionPrefix + "_T" + CountryUtils.getCountryCode(countryName.uppercase(Locale.getDefault()))
            }
            return tel
        }

        /**
         * Generate call record unique identification
         */
        fun buildCallRecordKey(telCode: String, number: String): String {
            // An empty number returns "" after the settings and system info are read. The type
            // letter comes from getDefaultNumberCount: 116 gives "P", 114 gives "S", anything else
            // "V".
            val userSettingsInfo: UserSettingsInfo = UserSettingsStore.userSettingsInfo
            val info = UserSystemInfoHolder.getUserSystemInfo()
            val countryName = CountryUtils.getCountryCode(userSettingsInfo.MY_SELECT_COUNTRY)
            if (number.isNotEmpty()) {
                var callType: String
                val numberType = UserSettingsStore.getDefaultNumberCount(number)
                callType = when (numberType) {
                    116 -> "P"
                    114 -> "S"
                    else -> "V"
                }
                val userInfo = PingMeApplication.mApp.userSessionManager.queryUser()
                // A blank caller id is filled from the user's phone and written back to the store,
                // so this call changes saved settings.
                if (isBlank(userSettingsInfo.MY_CALLER_ID)) {
                    userSettingsInfo.MY_CALLER_ID = userInfo.phone
                    UserSettingsStore.userSettingsInfo = userSettingsInfo
                }
                val callId = userSettingsInfo.MY_CALLER_ID

                // Anonymous mode or a still-blank caller id puts "_NO" where "_" plus the caller
                // id would go. Both branches otherwise join telCode, number, the uppercased code
                // of the selected country, user id, type letter and device id with "_", ending in
                // "_T" plus the uppercased system country code.
                return if (!(userSettingsInfo.SET_ANONYMOUS || callId == null || callId.trim().isEmpty())) {
                    telCode + "_" + number + "_" + countryName.uppercase(Locale.getDefault()) + "_" + userInfo.userId + "_" + callType +
                        "_" + DeviceUtils.deviceId + "_" + callId + "_T" + info.COUNTRYCODE.uppercase(Locale.getDefault())

                } else {
                    telCode + "_" + number + "_" + countryName.uppercase(Locale.getDefault()) + "_" + userInfo.userId + "_" + callType +
                        "_" + DeviceUtils.deviceId + "_NO_T" + info.COUNTRYCODE.uppercase(Locale.getDefault())
                }
            }
            return ""
        }

        /**
         * Returns only the country calling code digits. The INTERNATIONAL format starts with
         * "+<code> ", so the text before the first space, minus "+", is the result. Parse failure
         * prints the exception and returns "1".
         */
        fun formatInternationalNumber(phone: String, countryName: String): String {
            val phoneUtil = PhoneNumberUtil.getInstance()
            var phoneNumber: PhoneNumber? = null
            try {
                phoneNumber = phoneUtil.parse(phone, countryName.uppercase(Locale.getDefault()))
            } catch (e: NumberParseException) {
                e.printStackTrace()
            }

            if (phoneNumber == null) {
                return "1"
            }
            val numberFormat = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            val code = numberFormat.substringBefore(" ")

            return code.replace("+", "")
        }

        /**
         * Parsed in the device zone; any failure returns 0, the epoch, rather than throwing.
         */
        fun parseDateToMillis(d: String): Long {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            return try {
                simpleDateFormat.parse(d).time
            } catch (e: Exception) {
                0
            }
        }

        fun toMillis(d: String): Long = parseDateToMillis(d)
        fun localTimeToMillis(d: String): Long = parseDateToMillis(d)
        fun parseDateToTimeStamp(d: String): Long = parseDateToMillis(d)
        /**
         * Long.hashCode folds the high and low 32 bits together, so distinct times can share a
         * hash.
         */
        fun getDateHash(d: String): Int = parseDateToMillis(d).hashCode()

        /**
         * The catch rethrows, so bad text reaches the caller as an exception.
         */
        fun parseDateWithMillisToMillis(d: String): Long {
            return try {
                val ft = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                ft.parse(d).time
            } catch (e: Exception) {
                throw e
            }
        }

        /**
         * Empty or null input gives "". The text is read as UTC and written in the device zone, so
         * at UTC+2 "… 10:00:00" becomes "… 12:00:00"; on a parse failure the input comes back
         * unchanged.
         */
        fun utcToLocalTime(utcTime: String): String {
            if (TextUtils.isEmpty(utcTime)) {
                return ""
            }
            //UTC Time
            var localTime = utcTime
            val utcformater = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            utcformater.timeZone = TimeZone.getTimeZone("UTC")
            var gpsUTCDate: Date? = null
            try {
                gpsUTCDate = utcformater.parse(utcTime)
                val localFormater = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                localFormater.timeZone = TimeZone.getDefault()
                val localStartDate = localFormater.format(gpsUTCDate.time)
                localTime = localStartDate
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //local time
            return localTime
        }

        /**
         * Empty input gives ""; unparseable text leaves the date null, and the
         * NullPointerException at the !! is caught by the outer try, so this also returns "".
         */
        fun utcToLocalTimeWithMillis(utcTime: String): String {
            try {
                if (TextUtils.isEmpty(utcTime)) {
                    return ""
                }
                //UTC Time
                val utcformater = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                utcformater.timeZone = TimeZone.getTimeZone("UTC")
                var gpsUTCDate: Date? = null
                try {
                    gpsUTCDate = utcformater.parse(utcTime)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val b = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (3600 * 1000)
                val localFormater = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                localFormater.timeZone = TimeZone.getDefault()
                return localFormater.format(gpsUTCDate!!.time)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }

        /**
         * Capitalize the first letter
         */
        fun capitalize(str: String?): String {
            // Null or empty input gives ""; "abc" becomes "Abc", while a first character with no
            // upper case, such as "1a", is kept as is.
            if (str == null || str.isEmpty()) {
                return ""
            }
            val first = str.get(0)
            if (Character.isUpperCase(first)) {
                return str
            } else {
                return Character.toUpperCase(first).toString() + str.substring(1)

            }

        }

        /**
         * Decode using utf-8 encoding
         */
        fun decodeUrl(source: String): String {
            return decodeUrlWithEncoding(source, "utf-8")
        }

        /**
         * Custom coding to decode
         */
        fun decodeUrlWithEncoding(source: String, enc: String): String {
            // URLDecoder turns "+" into a space and %XX escapes into bytes, so "a%20b+c" gives "a
            // b c"; a bad escape or unknown encoding keeps the source unchanged.
            var result = source
            try {
                result = URLDecoder.decode(source, enc)
            } catch (e: Exception) {

            }

            return result
        }

        fun formatOneDecimal(num: Float): String {
            return oneDecimalFormat.format(num)
        }

        /**
         * Keep two decimal places
         */
        fun formatTwoDecimals(num: Float): String {
            return twoDecimalFormat.format(num)
        }

        /**
         * Keep two decimal places
         */
        fun formatTwoDecimalsFromString(str: String): String {
            return if (isDecimalNumber(str)) {
                // Text that fails isDecimalNumber, such as "", "+" and "1.2.3", formats as zero
                // instead.
                formatTwoDecimals(str.toFloat())
            } else {
                formatTwoDecimals(0f)
            }
        }

        /**
         * Keep two decimal places for rounding
         */
        fun formatRoundHalfUp(num: Float): String {
            // Unlike the shared formats this rounds half-up and drops trailing zeros: 0.125f gives
            // "0.13", 2f gives "2", and with no required integer digit 0.5f gives ".5".
            var pattern = "###.##"
            val df = DecimalFormat(pattern, DecimalFormatSymbols(Locale.US))
            df.roundingMode = RoundingMode.HALF_UP
            return df.format(num)
        }

        /**
         * Keep five decimal places
         */
        fun formatFiveDecimals(num: Float): String {
            return fiveDecimalFormat.format(num)
        }

        /**
         * Keep five decimal places
         */
        fun formatFiveDecimalsFromString(str: String): String {
            return if (isDecimalNumber(str)) {
                // As in formatTwoDecimalsFromString, "", "+" and "1.2.3" fail the pattern and
                // format as zero.
                formatFiveDecimals(str.toFloat())
            } else {
                formatFiveDecimals(0f)
            }
        }

        /**
         * Keep four decimal places
         */
        fun formatFourDecimals(num: Float): String {
            return fourDecimalFormat.format(num)
        }

        /**
         * Keep four decimal places
         */
        fun formatFourDecimalsFromString(str: String): String {
            return if (isDecimalNumber(str)) {
                // As in formatTwoDecimalsFromString, "", "+" and "1.2.3" fail the pattern and
                // format as zero.
                formatFourDecimals(str.toFloat())
            } else {
                formatFourDecimals(0f)
            }
        }

        /**
         * Keep three decimal places
         */
        fun formatThreeDecimals(num: Float): String {
            return threeDecimalFormat.format(num)
        }

        /**
         * Non-decimal text formats as "0.000", matching the other FromString variants.
         */
        fun formatFloat3(str: String): String =
            if (isDecimalNumber(str)) formatThreeDecimals(str.toFloat()) else formatThreeDecimals(0f)
        fun formatAmount(num: Float): String = formatTwoDecimals(num)
        fun formatMoney(num: Float): String = formatTwoDecimals(num)
        fun formatPrice(str: String): String = formatFourDecimalsFromString(str)
        fun formatNumber(str: String): String = formatFourDecimalsFromString(str)
        /** A UTC "yyyy-MM-dd HH:mm:ss" time as a local, relative list time. */
        fun formatTime(utcTime: String): String = formatRelativeDate(parseDateToMillis(utcToLocalTime(utcTime)))

        /**
         * Format the duration display
         *
         * @param milliseconds
         */
        fun formatDuration(milliseconds: Long): String {
            // Builds worded parts from formatTimeHms: 65000 ms gives "01:05", then "1" minute and
            // "5" second; 5000 ms gives "00:05", whose leading "00" is dropped, leaving "5"
            // second; 0 ms gives "00:00", which drops to a single "0" second. Hours, when present,
            // are at least 1, so only minutes are ever dropped.
            val str = formatTimeHms(milliseconds)
            val list = str.split(":").toMutableList()
            var size = list.size
            var i = 0
            while (i < size) {
                // a leading "00" part is dropped as long as more parts follow
                if ("00" == list[i] && i == 0 && size > 1) {
                    // i is not advanced after removal, so the new first part is checked again
                    // while more than one part remains.
                    list.removeAt(i)
                    size--
                    continue
                }
                // Values below 10 are always two-digit padded here, so keeping the second
                // character turns "05" into "5" and "00" into "0".
                if (list[i].toInt() < 10) {
                    list[i] = list[i][1].toString()
                }
                i++
            }
            return if (list.size == 3) {
                "" + list[0] + " " + ResourceHelper.getString(R.string.text_hour) + ", " + list[1] + " " +
                    ResourceHelper.getString(R.string.text_minute) + ", " + list[2] + " " +
                    ResourceHelper.getString(R.string.text_second)
            } else if (list.size == 2) {
                "" + list[0] + " " + ResourceHelper.getString(R.string.text_minute) + ", " + list[1] + " " +
                    ResourceHelper.getString(R.string.text_second)
            } else if (list.size == 1) {
                "" + list[0] + " " + ResourceHelper.getString(R.string.text_second)
            } else {
                ""
            }

        }

        /**
         * Formatting then parsing just the year yields midnight on January 1 of the current year
         * in the device zone; any later time, future ones included, counts as this year.
         */
        private fun isThisYear(time: Long): Boolean {
            val sdf = SimpleDateFormat("yyyy", Locale.US)
            val currentYear = sdf.parse(sdf.format(Date()))
            return time >= currentYear.time
        }

        /**
         * Same trick with the date pattern gives today's local midnight; later times, future ones
         * included, count as today.
         */
        private fun isToday(time: Long): Boolean {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val currentDay = dateFormat.parse(dateFormat.format(Date()))
            return time >= currentDay.time
        }

        /**
         * Format hours, minutes and seconds, turn milliseconds into hours, minutes, seconds
         */
        fun formatTimeHms(milliseconds: Long): String {
            // Sub-second remainders are truncated. Hours appear only when above zero, padded below
            // 10; minutes and seconds are always two digits, so 3725000 ms gives "01:02:05" and
            // 59000 ms gives "00:59".
            val seconds = milliseconds / 1000
            val hours = seconds / (60 * 60)
            val minutes = seconds % (60 * 60) / 60
            val second = seconds % 60
            var hourStr = hours.toString()
            hourStr = if (hours > 0) {
                if (hours < 10) {
                    "0$hourStr"
                } else hourStr
            } else {
                ""
            }
            var minuteStr = minutes.toString()
            minuteStr = if (minutes < 10) "0$minuteStr" else minuteStr
            var secondStr = second.toString()
            secondStr = if (second < 10) "0$secondStr" else secondStr
            return if (isBlank(hourStr)) {
                "$minuteStr:$secondStr"
            } else {
                "$hourStr:$minuteStr:$secondStr"
            }
        }

        /**
         * Today takes precedence over this year, so a time from today shows only "HH:mm", and
         * earlier years show the full date; all output is in the device zone.
         */
        fun formatRelativeDate(milliseconds: Long): String {
            val format = if (isToday(milliseconds)) {
                SimpleDateFormat("HH:mm", Locale.US)
            } else {
                if (isThisYear(milliseconds)) {
                    SimpleDateFormat("MM-dd HH:mm", Locale.US)
                } else {
                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                }
            }
            return format.format(Date(milliseconds))
        }

        fun formatDateTime(milliseconds: Long): String {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            return format.format(Date(milliseconds))
        }

        fun formatDateTimeMillis(milliseconds: Long): String {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            return format.format(Date(milliseconds))
        }

        /**
         * A minus sign moves in front of the dollar sign, so "-12.50" gives "-$12.50" and "12.50"
         * gives "$12.50".
         */
        fun formatDollarAmount(amount: String): String {
            var dollarAmount = ""

            if (amount.contains("-")) {
                val newAmount = amount.substring(1, amount.length)
                dollarAmount = "-${'$'}$newAmount"
            } else {
                dollarAmount = "${'$'}$amount"
            }

            return dollarAmount
        }

        /**
         * Computed from the device clock and zone on each access; currentMonth() returns the same
         * value.
         */
        val currentMonth: String
            get() = SimpleDateFormat("yyyy-MM", Locale.US).format(Date())
        fun currentMonth(): String = currentMonth

        fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        /**
         * Builds the path text only, ending in a separator; nothing is created on disk.
         */
        fun getAppDirectoryPath(): String = (Environment.getExternalStorageDirectory().path + File.separator
                + ResourceHelper.getString(R.string.app_name) + File.separator)

        /**
         * getExternalFilesDir can return null when shared storage is unavailable, which makes the
         * !! throw; mkdir creates only the last folder level.
         */
        fun getExternalFilesDir2(): File {
                val externalFilesDir = PingMeApplication.mApp.getExternalFilesDir(null)
                if (!externalFilesDir!!.exists()) {
                    externalFilesDir.mkdir()
                }
                return externalFilesDir
            }

        /**
         * mkdirs also creates missing parents; the directory is returned whether or not creation
         * succeeded.
         */
        fun getPicturesDirectory(): File {
            val picDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
            if (!picDir.exists()) {
                picDir.mkdirs()
            }
            return picDir
        }

        /**
         * The app's internal files directory, checked and created if absent on every access.
         */
        val filesDirectory: File
            get() {
                val dir = PingMeApplication.mApp.filesDir
                if (!dir.exists()) {
                    dir.mkdir()
                }
                return dir
            }
    }
}
