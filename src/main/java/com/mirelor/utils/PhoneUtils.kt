/*
 * Reports the app version string and normalizes and validates phone numbers. getVersionInfo joins
 * a label, a "debug" marker for debuggable builds, and the version code. parsePhoneNumber returns
 * a valid PhoneNumber or null and never throws.
 */
package com.mirelor.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import com.mirelor.R
import com.mirelor.init.PingMeApplication
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber

object PhoneUtils{
    /**
     * @return 当前应用的版本号
     */
    fun getVersionInfo(): String {
        var ppManager = PingMeApplication.getInstance().packageManager
        var packageInfo = ppManager.getPackageInfo(PingMeApplication.getInstance().packageName, 0)
        val sb = StringBuffer(ResourceHelper.getString2(R.string.i000074))
        if (isDebuggable(PingMeApplication.getInstance())) {
            sb.append(" debug ").append(packageInfo.versionCode)
        } else {
            sb.append(" ").append(packageInfo.versionCode)
        }
        return sb.toString()
    }

    private fun isDebuggable(context: Context): Boolean {
        // Infix "and" binds tighter than "!=", so this tests the masked debuggable bit.
        return 0 != context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
    }

    fun isDebugEnabled(): Boolean {
        return DebugSettings.isDebugEnabled()
    }
    fun parsePhoneNumber(num: String) : PhoneNumber? {
        return try {
            val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
            var parsed: PhoneNumber? = null

            try {
                // Adds a leading "+" so digits are read as an international number: "12025550123"
                // becomes "+12025550123"; "US" then only matters if parsing falls back to a
                // region.
                parsed = phoneUtil.parse(if (num.startsWith("+")) num else "+${num}", "US")

                // A number that parses but fails validation is also turned into null.
                if (parsed != null && !phoneUtil.isValidNumber(parsed)) {
                    parsed = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            parsed
        } catch (x: Throwable) {
            null
        }
    }



    fun normalizePhoneNumber(phoneNumber: String) : String {
        return if(phoneNumber.contains("+")) {
            // Strips "+" and spaces only when a "+" is present; "1 202 555" without "+" is
            // returned unchanged, spaces included.
            phoneNumber.replace("+", "").replace(" ", "")
        } else {
            phoneNumber
        }
    }



}
