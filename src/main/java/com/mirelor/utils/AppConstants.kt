package com.mirelor.utils

import com.mirelor.R

class AppConstants {
    companion object {
        /**
         * Read once, on first access to the companion; a later locale change is not picked up.
         */
        @JvmField val defaultName = ResourceHelper.getString(R.string.server_push_default_name)
        @JvmField val appName = ResourceHelper.getString(R.string.app_name)

        fun getAppName(): String {
            return appName
        }

        fun getDefaultName(): String {
            return defaultName
        }
    }

    /** The index key of the rows kept above the lettered sections (chat contacts, invite and register rows). */
    object SortKeyProvider {
        const val DEFAULT_SORT_KEY = "*"
        @JvmStatic fun getDefaultSortKey(): String = DEFAULT_SORT_KEY
        @JvmStatic fun defaultSortKey(): String = DEFAULT_SORT_KEY
        @JvmStatic fun sortKey(): String = DEFAULT_SORT_KEY
    }
}
