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

    /** The sort key of the rows pinned above the letters (prompts, the own number, chat contacts). */
    object SortKeyProvider {
        @JvmStatic
        fun defaultSortKey(): String = getDefaultName()

        @JvmStatic
        fun getDefaultSortKey(): String = getDefaultName()
    }
}
