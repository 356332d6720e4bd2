/*
 * Maps a contact type code from 1 to 20 to a label read through ResourceHelper.getString, each
 * code using its own fixed resource id. Any other code, including 0 and negatives, gets the same
 * label as code 1.
 */
package com.mirelor.utils

class ResourceStrings {

    // Maps a numeric type to its display string
    companion object StringLookup {
        fun getLabel(type: Int): String {
            // Codes are matched exactly. 21 or -1 fall to else and return the type-1 label, so a
            // caller cannot tell an unknown code from 1 by its label.
            return when (type) {
                1 -> ResourceHelper.getString(2131690438)
                2 -> ResourceHelper.getString(2131690443)
                3 -> ResourceHelper.getString(2131690450)
                4 -> ResourceHelper.getString(2131690451)
                5 -> ResourceHelper.getString(2131690439)
                6 -> ResourceHelper.getString(2131690446)
                7 -> ResourceHelper.getString(2131690444)
                8 -> ResourceHelper.getString(2131690434)
                9 -> ResourceHelper.getString(2131690435)
                10 -> ResourceHelper.getString(2131690436)
                11 -> ResourceHelper.getString(2131690440)
                12 -> ResourceHelper.getString(2131690441)
                13 -> ResourceHelper.getString(2131690445)
                14 -> ResourceHelper.getString(2131690447)
                15 -> ResourceHelper.getString(2131690448)
                16 -> ResourceHelper.getString(2131690449)
                17 -> ResourceHelper.getString(2131690452)
                18 -> ResourceHelper.getString(2131690453)
                19 -> ResourceHelper.getString(2131690433)
                20 -> ResourceHelper.getString(2131690442)
                else -> ResourceHelper.getString(2131690438)
            }
        }
    }

}
