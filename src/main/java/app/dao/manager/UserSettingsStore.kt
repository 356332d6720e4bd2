/*
 * Keeps per-install user settings in one private SharedPreferences file named
 * "_user_settings_info", exposed as properties and getter/setter pairs on the companion object so
 * callers never create an instance. Each read goes straight to the file and falls back to a
 * hard-coded default when the key is absent. Each write opens an editor, puts the value and calls
 * apply(), which updates the in-memory map at once and writes to disk in the background. The
 * settings record and the buy-notice counters are spread over several keys and rebuilt on every
 * read, so a change to a returned object is kept only once it is assigned back, as onCheckIn does.
 */
package app.dao.manager

import android.content.Context
import android.content.SharedPreferences
import com.mirelor.been.NoticeBuyDataInfo
import com.mirelor.been.UserSettingsInfo
import com.mirelor.init.PingMeApplication
import com.mirelor.utils.AppUtils
import com.mirelor.utils.FormatUtils
import logging.Logger

class UserSettingsStore {
    companion object {
        /**
         * Looked up again on every access instead of being cached; the platform hands back the
         * same SharedPreferences object for a given name, so every member here reads and writes
         * one shared map.
         */
        private val preferences: SharedPreferences
            get() = PingMeApplication.mApp.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE);
        var lastCrash: String
            get() = preferences.getString("appLastCrash", "")!!
            set(crash) {
                val editor = preferences.edit()
                // Assigning appends instead of replacing: the getter reads the stored text first,
                // and if it is not blank the new text follows after a blank line, so "A" followed
                // by assigning "B" stores "A\n\nB". Assigning "" to a stored "A" stores "A\n\n",
                // so assignment cannot empty the value.
                val lastLastCrash = lastCrash
                if (!FormatUtils.isBlank(lastLastCrash)) {
                    editor.putString("appLastCrash", lastLastCrash + "\n\n" + crash)
                } else {
                    editor.putString("appLastCrash", crash)
                }
                editor.apply()
            }
        /**
         * The guide flags default to true, so each one reads true until a setter stores false. Key
         * strings, including the space in this one, must stay exactly as written or values already
         * on the device are no longer found.
         */
        var isMessageNewGuide: Boolean
            get() = preferences.getBoolean("message_new guide", true)
            set(maxNewWLGuide) {
                val editor = preferences.edit()
                editor.putBoolean("message_new guide", maxNewWLGuide)
                editor.apply()
            }
        var isKeypadGuide: Boolean
            get() = preferences.getBoolean("keypad_guide", true)
            set(maxKeypadGuide) {
                val editor = preferences.edit()
                editor.putBoolean("keypad_guide", maxKeypadGuide)
                editor.apply()
            }
        /**
         * Has no setter and reads its own key, separate from keypad_guide. Nothing in this class
         * writes that key, so the value is true unless something else has stored it in this file.
         */
        val isAlternateKeypadGuide: Boolean
            get() = preferences.getBoolean("keypad_guide_wephone", true)
        var isManagerGuide: Boolean
            get() = preferences.getBoolean("manager_guide", true)
            set(maxMangerGuide) {
                val editor = preferences.edit()
                editor.putBoolean("manager_guide", maxMangerGuide)
                editor.apply()
            }

        var isProfileGuide: Boolean
            get() = preferences.getBoolean("profile_guide", true)
            set(value) {
                val editor = preferences.edit()
                editor.putBoolean("profile_guide", value)
                editor.apply()
            }

        var isContactGuide: Boolean
            get() = preferences.getBoolean("contact_guide", true)
            set(value) {
                val editor = preferences.edit()
                editor.putBoolean("contact_guide", value)
                editor.apply()
            }

        /**
         * Returns "" when the key was never set; the elvis operator turns a null result into "" as
         * well.
         */
        var selectedLanguage: String
            get() = preferences.getString("mySelectLanguage", "") ?: ""
            set(myMobolieId) {
                val editor = preferences.edit()
                editor.putString("mySelectLanguage", myMobolieId)
                editor.apply()
            }

        /**
         * Plain integer with a default of 0; any meaning of the tag values is left to the callers.
         */
        var firebasePushCurrentTag: Int
            get() = preferences.getInt("FireBasePushCurrentTag", 0)
            set(tag) {
                val editor = preferences.edit()
                editor.putInt("FireBasePushCurrentTag", tag)
                editor.apply()
            }
        var isSilentModeOn: Boolean
            get() = preferences.getBoolean("silent_mode_switch", false)
            set(value) {
                val editor = preferences.edit()
                editor.putBoolean("silent_mode_switch", value)
                editor.apply()
            }
        /**
         * The start and end times both default to "0000" and are stored exactly as given, with no
         * format check here.
         */
        var silentStartTime: String
            get() = preferences.getString("silent_start_time", "0000")!!
            set(value) {
                val editor = preferences.edit()
                editor.putString("silent_start_time", value)
                editor.apply()
            }

        var silentEndTime: String
            get() = preferences.getString("silent_end_time", "0000")!!
            set(value) {
                val editor = preferences.edit()
                editor.putString("silent_end_time", value)
                editor.apply()
            }

        var isUploadContactAgreed: Boolean
            get() = preferences.getBoolean("user_agree_upload_contact", false)
            set(value) {
                val editor = preferences.edit()
                editor.putBoolean("user_agree_upload_contact", value)
                editor.apply()
            }

        var isAddCloudContactAgreed: Boolean
            get() = preferences.getBoolean("user_agree_add_cloud_contact", false)
            set(value) {
                val editor = preferences.edit()
                editor.putBoolean("user_agree_add_cloud_contact", value)
                editor.apply()
            }
        var myLastUpDataSmsListDate: String
            get() {
                // Stored as given but returned through FormatUtils.toUtcTime, so the getter yields
                // a converted form of the stored text. A missing or blank value comes back as ""
                // without calling the converter. Assigning a value read from the getter stores
                // that converted text.
                val mylastUpDataSmsListDate = preferences.getString("myLastUpDataSmsListDate", "")!!
                return if (!FormatUtils.isBlank(mylastUpDataSmsListDate)) {
                    FormatUtils.toUtcTime(mylastUpDataSmsListDate)
                } else ""

            }
            set(uTCTime) {
                val editor = preferences.edit()
                editor.putString("myLastUpDataSmsListDate", uTCTime)
                editor.apply()
            }

        var isVoiceMailEnabled: Boolean
            get() = preferences.getBoolean("is_voice_mail", false)
            set(value) {
                val editor = preferences.edit()
                editor.putBoolean("is_voice_mail", value)
                editor.apply()
            }

        /**
         * The key comes from the constant declared near the end of the companion; this flag
         * defaults to true, unlike the other notification-related flags here.
         */
        var isBannerNotificationCalling: Boolean
            get() = preferences.getBoolean(KEY_BANNER_NOTIFICATION_CALLING, true)
            set(value) {
                val editor = preferences.edit()
                editor.putBoolean(KEY_BANNER_NOTIFICATION_CALLING, value)
                editor.apply()
            }
        var shouldGetChatList: Boolean
            get() = preferences.getBoolean("ifShouldGetChatList", true)
            set(ifShouldGetChatList) {
                val editor = preferences.edit()
                editor.putBoolean("ifShouldGetChatList", ifShouldGetChatList)
                editor.apply()
            }
        var isForwardMissedCallTag: Boolean
            get() = preferences.getBoolean("isForwardMissedCallTag", false)
            set(value) {
                val editor = preferences.edit()
                editor.putBoolean("isForwardMissedCallTag", value)
                editor.apply()
            }
        var isFirstUploadContact: Boolean
            get() = preferences.getBoolean("isFirstUploadContactTag", true)
            set(value) {
                val editor = preferences.edit()
                editor.putBoolean("isFirstUploadContactTag", value)
                editor.apply()
            }

        var hasSystemNoticeCheckedOut: Boolean
            get() = preferences.getBoolean("has_checkout_system_notice", false)
            set(value) {
                val editor = preferences.edit()
                editor.putBoolean("has_checkout_system_notice", value)
                editor.apply()
            }

        var missCallCount: Int
            get() = preferences.getInt("miss_call_count", 0)
            set(value) {
                val editor = preferences.edit()
                editor.putInt("miss_call_count", value)
                editor.apply()
            }

        fun hasPermission(permission: String): Boolean {
            // The key is "permission_" followed by the given name, so "android.permission.CAMERA"
            // is stored under "permission_android.permission.CAMERA". The result is false until
            // setIsPermissionGranted has been called with that same name.
            return preferences.getBoolean("permission_$permission", false)
        }

        fun setIsPermissionGranted(permission: String) {
            val editor = preferences.edit()
            // Only true is ever written; no member of this class clears a recorded permission or
            // sets it back to false.
            editor.putBoolean("permission_$permission", true)
            editor.apply()
        }

        /**
         * Plain stored count with a default of 0; callers that raise it read it, change it and
         * assign it back.
         */
        var showProfileCount: Int
            get() = preferences.getInt("show_profile_count", 0)
            set(value) {
                val editor = preferences.edit()
                editor.putInt("show_profile_count", value)
                editor.apply()
            }


        var userSettingsInfo: UserSettingsInfo
            get() {
                // A new UserSettingsInfo is built from eight keys on every read, so two reads
                // return separate objects that share no state.
                val info = UserSettingsInfo()
                val editor = preferences
                // UserSystemInfoHolder.getUserSystemInfo() runs on every read, even when the key
                // exists, because the default argument is evaluated before getString is called.
                val myselectCountryInfo = editor.getString("_MY_SELECT_COUNTRY", UserSystemInfoHolder.getUserSystemInfo().COUNTRYCODE)!!
                info.MY_SELECT_COUNTRY = myselectCountryInfo
                // The key is "_INVITE_GIT" while the field is INVITE_GIF; the setter uses the same
                // key, so the two must change together.
                val inviteGIF = editor.getString("_INVITE_GIT", "0")!!
                info.INVITE_GIF = inviteGIF
                val invitetip = editor.getString("_INVITER_TIP", "")!!
                info.INVITER_TIP = invitetip
                val lastCheckInTime = editor.getLong("_LAST_CHECK_IN_TIME", 0)
                info.LAST_CHECK_IN_TIME = lastCheckInTime
                val lastShowProfileDialog = editor.getLong("_LAST_SHOW_PROFILE_DIALOG", 0)
                info.LAST_SHOW_PROFILE_DIALOG = lastShowProfileDialog
                val shouldRemainCheckIn = editor.getBoolean("_SHOULD_REMAIN_TO_CHECKIN", true)
                info.SHOULD_REMAIN_TO_CHECKIN = shouldRemainCheckIn
                val mCaller = editor.getString("_MY_CALLER_ID", "")!!
                info.MY_CALLER_ID = mCaller
                val setAnonymous = editor.getBoolean("_SET_ANONYMOUS", false)
                info.SET_ANONYMOUS = setAnonymous
                // Logs the whole record through its string form on every read; the setter logs the
                // record it saves in the same way.
                Logger.log("getUserSettingsInfo -> $info")
                return info
            }
            set(userSettingsInfo) {
                // All eight keys go into one editor and one apply(), so readers in this process
                // see the whole record change at once.
                val editor = preferences.edit()
                editor.putString("_MY_SELECT_COUNTRY", userSettingsInfo.MY_SELECT_COUNTRY)
                editor.putString("_INVITE_GIT", userSettingsInfo.INVITE_GIF)
                editor.putString("_INVITER_TIP", userSettingsInfo.INVITER_TIP)
                editor.putLong("_LAST_CHECK_IN_TIME", userSettingsInfo.LAST_CHECK_IN_TIME)
                editor.putLong("_LAST_SHOW_PROFILE_DIALOG", userSettingsInfo.LAST_SHOW_PROFILE_DIALOG)
                editor.putBoolean("_SHOULD_REMAIN_TO_CHECKIN", userSettingsInfo.SHOULD_REMAIN_TO_CHECKIN)
                editor.putString("_MY_CALLER_ID", userSettingsInfo.MY_CALLER_ID)
                editor.putBoolean("_SET_ANONYMOUS", userSettingsInfo.SET_ANONYMOUS)
                Logger.log("saveUserSettingsInfo -> $userSettingsInfo")
                editor.apply()
            }

        fun getNumberCount(number: String, defaultTime: Int): Int {
            // The key is the given number followed by "_", so "12345" is stored under "12345_".
            // The caller chooses the default that is returned when nothing is stored for that
            // number.
            return preferences.getInt(number + "_", defaultTime)
        }

        fun setNumberCount(number: String, time: Int) {
            val editor = preferences.edit()
            editor.putInt(number + "_", time)
            editor.apply()
        }

        fun getDefaultNumberCount(number: String): Int {
            // The same lookup, with 114 passed as the default when nothing is stored for the
            // number.
            return getNumberCount(number, 114)
        }


        fun getNoticeToGradeHint(): String {
            val app = PingMeApplication.mApp
            // Opens the file through the application directly instead of through the preferences
            // property. It names the same file, so the result is the same. "1990-01-01" is
            // returned when setNoticeToGradeShownDate has never been called.
            val date = app.getSharedPreferences("_user_settings_info", Context.MODE_PRIVATE)
                    .getString("last_show_notice_to_grade_", "1990-01-01")!!
            // Dates are compared as strings, which orders them correctly only while
            // FormatUtils.getCurrentDate() and previousMonthDate() keep the fixed-width year-first
            // form of the "1990-01-01" default. That default sorts before any recent date, so a
            // hint that was never shown qualifies at once.
            return if (date.compareTo(FormatUtils.previousMonthDate(FormatUtils.getCurrentDate())) < 0) {
                // Even once a month has passed, "" is returned when the handshake hint is blank or
                // the "com.android.vending" package is not installed. This method does not record
                // the hint as shown, so it keeps qualifying until setNoticeToGradeShownDate is
                // called.
                val hint = app.cacheDaoManager.handShaking.ratingHint
                if (FormatUtils.isBlank(hint) || !AppUtils.isAppInstalled("com.android.vending")) ""
                else hint
            } else ""
        }

        fun setNoticeToGradeShownDate() {
            val editor = preferences.edit()
            // Stores today's date in the FormatUtils.getCurrentDate form, which the string
            // comparison in getNoticeToGradeHint depends on.
            editor.putString("last_show_notice_to_grade_", FormatUtils.getCurrentDate())
            editor.apply()
        }

        /**
         * A const in the companion object, so the property above can use it even though it is
         * declared later in the text.
         */
        private const val KEY_BANNER_NOTIFICATION_CALLING = "key_banner_notification_calling"

        var noticeBuyData: NoticeBuyDataInfo
            get() {
                val editor = preferences
                // A new NoticeBuyDataInfo is built from nine keys on every read, each defaulting
                // to 0, "" or false. As with userSettingsInfo, callers change the returned object
                // and must assign it back to save.
                val info = NoticeBuyDataInfo()
                info.callCount = editor.getInt("callCount", 0)
                info.textCount = editor.getInt("textCount", 0)
                info.checkinCount = editor.getInt("checkinCount", 0)
                info.clickLater = editor.getInt("clickLater", 0)
                info.clickGetIt = editor.getInt("clickGetIt", 0)
                info.hasShownTextCount = editor.getInt("hasShownTextCount", 0)
                info.hasShowDate = editor.getString("hasShowDate", "") ?: ""
                info.hasShowIntroducing = editor.getBoolean("hasShowIntroducing", false)
                info.hasShowToBuyData = editor.getBoolean("hasShowToBuyData", false)
                return info
            }
            set(noticeBuyDataInfo) {
                // All nine keys are written through one editor and committed by one apply(), so
                // the order of the puts has no effect.
                val editor = preferences.edit()
                editor.putInt("callCount", noticeBuyDataInfo.callCount)
                editor.putInt("textCount", noticeBuyDataInfo.textCount)
                editor.putInt("checkinCount", noticeBuyDataInfo.checkinCount)
                editor.putInt("clickLater", noticeBuyDataInfo.clickLater)
                editor.putInt("clickGetIt", noticeBuyDataInfo.clickGetIt)
                editor.putString("hasShowDate", noticeBuyDataInfo.hasShowDate)
                editor.putInt("hasShownTextCount", noticeBuyDataInfo.hasShownTextCount)
                editor.putBoolean("hasShowIntroducing", noticeBuyDataInfo.hasShowIntroducing)
                editor.putBoolean("hasShowToBuyData", noticeBuyDataInfo.hasShowToBuyData)
                editor.apply()
            }

        /** Records a check-in now in the user settings. */
        fun onCheckIn() {
            // Reads all eight settings keys, changes only the check-in time, and writes all eight
            // back with the values just read, all in one apply().
            val info = userSettingsInfo
            info.LAST_CHECK_IN_TIME = System.currentTimeMillis()
            userSettingsInfo = info
        }

        /**
         * These helpers wrap getBoolean and a one-key editor with apply(), the same pattern the
         * longer setters above spell out.
         */
        private fun flag(key: String, default: Boolean) = preferences.getBoolean(key, default)
        private fun setFlag(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

        var isUploadPending: Boolean
            get() = flag("upload_contact_pending", false)
            set(value) = setFlag("upload_contact_pending", value)
        fun isTeamMessagesHidden(): Boolean = flag("team_messages_hidden", false)
        fun setTeamMessagesHidden(hidden: Boolean) = setFlag("team_messages_hidden", hidden)
        fun isSmsTipConfirmed(): Boolean = flag("sms_tip_confirmed", false)
        fun setSmsTipConfirmed(confirmed: Boolean) = setFlag("sms_tip_confirmed", confirmed)
        fun isCloudTipConfirmed(): Boolean = flag("cloud_tip_confirmed", false)
        fun setCloudTipConfirmed(confirmed: Boolean) = setFlag("cloud_tip_confirmed", confirmed)
        fun isCommonUseAgreed(): Boolean = flag("common_use_agreed", false)
        fun setCommonUseAgreed(agreed: Boolean) = setFlag("common_use_agreed", agreed)
        /**
         * The hint flag starts false and markHintShown can only set it to true; no member here
         * resets it.
         */
        fun isHintShown(): Boolean = flag("hint_shown", false)
        fun markHintShown() = setFlag("hint_shown", true)
        /**
         * Unlike hint_shown, this flag defaults to true, so it reads as shown until
         * setTipShown(false) is stored.
         */
        fun isTipShown(): Boolean = flag("tip_shown", true)
        fun setTipShown(shown: Boolean) = setFlag("tip_shown", shown)
        fun isSmsGuideEnabled(): Boolean = flag("sms_guide", true)
        fun setSmsGuideEnabled(enabled: Boolean) = setFlag("sms_guide", enabled)
        /**
         * Nothing in this class stores contacts_synced or current_page; both read their defaults,
         * false and 0, unless the keys were written elsewhere under this file name.
         */
        fun isContactsSynced(): Boolean = flag("contacts_synced", false)
        fun getCurrentPage(): Int = preferences.getInt("current_page", 0)
        fun shouldShowDialerGuide(): Boolean = flag("dialer_guide", true)
        fun setShowDialerGuide(show: Boolean) = setFlag("dialer_guide", show)
        fun shouldShowCallInTip(): Boolean = flag("call_in_tip", true)
        fun setShowCallInTip(show: Boolean) = setFlag("call_in_tip", show)
        /**
         * Returns "" when no zip code is stored; the setter stores the text as given with no
         * format check.
         */
        fun getZipCode(): String = preferences.getString("zip_code", "") ?: ""
        fun setZipCode(zip: String) = preferences.edit().putString("zip_code", zip).apply()

    }
}
