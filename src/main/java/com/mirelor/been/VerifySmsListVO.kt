/*
 * Holds a list of SmsInfo items, and two holders count as equal when their lists have the same
 * size and each item of one appears somewhere in the other, whatever the order.
 */
package com.mirelor.been

import java.util.ArrayList

data class VerifySmsListVO(var smsList: MutableList<SmsInfo> = ArrayList()) {
    override fun equals(other: Any?): Boolean {
        if (other !is VerifySmsListVO) {
            return false
        }
        if (smsList.size != other.smsList.size) {
            return false
        }
        for (smsInfo in smsList) {
            if (!other.smsList.contains(smsInfo)) {
                return false
            }
        }
        return true
    }

    /**
     * Hashes only the list size, which equal holders always share.
     */
    override fun hashCode(): Int {
        return smsList.size
    }
}
