/*
 * Describes a message by charge, date, text and id, where identity is the id alone: charge, date
 * and text take no part in equals or hashCode.
 */
package com.mirelor.been

import com.mirelor.greendao.entry.MessageVO

data class SmsInfo (
        var charge: Double = 0.0,
        var date: String = "",
        var text: String = "",
        var smsId: String = ""
) {
        // Two messages are the same when their sms ids match
        override fun equals(other: Any?): Boolean {
                if (other is SmsInfo) {
                        return other.smsId == smsId
                }else if (other is MessageVO) {
                    return other.id == smsId
                }
                return false
        }

        override fun hashCode(): Int {
                return smsId.hashCode()
        }

        override fun toString(): String {
                return "SmsInfo(charge=$charge, date=$date, text=$text, smsId=$smsId)"
        }
}
