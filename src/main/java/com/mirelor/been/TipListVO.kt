/*
 * Wraps a list of tip strings; equality and hash delegate to the list, so element order and
 * duplicates matter.
 */
package com.mirelor.been

import androidx.annotation.Keep

@Keep
data class TipListVO(
    var tipList: List<String> = mutableListOf()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TipListVO) return false

        if (tipList != other.tipList) return false

        return true
    }

    override fun hashCode(): Int {
        return tipList.hashCode()
    }
}
