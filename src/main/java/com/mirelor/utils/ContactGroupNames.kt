package com.mirelor.utils

import com.mirelor.R

/**
 * Helpers for contact group names: raw group keys vs localized labels in the UI.
 */
object ContactGroupNames {

    /** Maps a raw group key to a display string. */
    fun toDisplayName(name: String): String {
        // Raw keys other than the two listed pass through unchanged.
        return when (name) {
            "all_contact_list" -> ResourceHelper.getString(R.string.text_all_contacts)
            "Phone" -> ResourceHelper.getStringById(R.string.text_phone_contacts)
            else -> name
        }
    }

    /** Maps a display label back to its raw group key. */
    fun toInternalName(name: String): String {
        // Inverse of toDisplayName. It compares against the current-locale labels, so a group
        // named exactly like one of them also maps to the key.
        return when (name) {
            ResourceHelper.getString(R.string.text_all_contacts) -> "all_contact_list"
            ResourceHelper.getStringById(R.string.text_phone_contacts) -> "Phone"
            else -> name
        }
    }
}
