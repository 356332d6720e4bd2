/*
 * Holds one SMS record and defines its identity by the number pair plus a free/charged flag rather
 * than by all properties, so hashed collections keep one entry per pair. It also builds a room id
 * that does not depend on message direction.
 */
package com.mirelor.been

import androidx.annotation.Keep
import com.mirelor.greendao.entry.MessageVO

@Keep
data class SmsVO(
    var accountId: String = "",
    var afterBalance: Double = 0.0,
    var beforeBalance: Double = 0.0,
    var charge: Double = 0.0,
    var date: String = "",
    var doc_type: String = "",
    var from: String = "",
    var fromPhone: String = "",
    var fromTelCode: String = "",
    var otherFullNumber: String = "",
    var segments: Int = 0,
    var text: String = "",
    var media: String = "",
    var to: String = "",
    var toPhone: String = "",
    var direction: String = "in",
    var toTelCode: String = "",
    var ownFullNumber: String = "",
    var smsId: String = "",
    var isSystemNotice: String = "",
    var newMessageCount: Int = 0,
    var isFree: Boolean = false,
    var contactName: String = "",
    var type: String = "sms",
    var highlightTarget: String = "",
    var highlightText: String = "",
) {

    //用来区别每条短信号码的唯一性(是否免费 + 号码)
    override fun equals(other: Any?): Boolean {
        // Only from, to and isFree count; text, date, balances and ids are ignored.
        if (other is SmsVO) {
            val flag = if (this.isFree) "F" else "C"
            val otherFlag = if (other.isFree) "F" else "C"
            return other.from + "@" + otherFlag + other.to == this.from + "@" + flag + this.to
        } else if (other is MessageVO) {
            val flag = if (other.isFree) "F" else "C"
            // A MessageVO's tel codes and numbers are joined, and its own isFree flag is used on
            // both sides.
            return other.fromTelCode + other.fromNumber + "@" + flag + other.toTelCode + other.toNumber == this.from + "@" + flag + this.to
        }
        return false
    }

    //用来区别每条短信号码的唯一性(是否免费 + 号码)
    override fun hashCode(): Int {
        return (this.from + "@" + (if (this.isFree) "F" else "C") + this.to).hashCode()
    }

    fun getRoomId(): String {
        // Any direction but "out" counts as inbound; e.g. in from 1+555 to 1+777 and out from
        // 1+777 to 1+555 both give "1555_SMS_1777".
        return if (direction == "out") {
            toTelCode + toPhone + "_SMS_" + fromTelCode + fromPhone
        } else {
            fromTelCode + fromPhone + "_SMS_" + toTelCode + toPhone
        }
    }
}
