/*
 * Carries one message record as five strings: id, media, time, content and link. It is
 * Serializable without a declared serialVersionUID. Equality and hashing use all five fields, so
 * two records with the same smsId but different content are not equal.
 */
package com.mirelor.been

import java.io.Serializable

data class SmsIdVO(
            var smsId: String = "",
            var media: String = "",
            var time: String = "",
            var content: String = "",
            var link: String = ""
) : Serializable {
        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SmsIdVO) return false

                if (smsId != other.smsId) return false
                if (media != other.media) return false
                if (time != other.time) return false
                if (content != other.content) return false
                if (link != other.link) return false

                return true
        }

        override fun hashCode(): Int {
                // Combines the five string hashes in declaration order with multiplier 31,
                // matching the fields that equals compares.
                var result = smsId.hashCode()
                result = 31 * result + media.hashCode()
                result = 31 * result + time.hashCode()
                result = 31 * result + content.hashCode()
                result = 31 * result + link.hashCode()
                return result
        }

        override fun toString(): String {
                return "SmsIdVO(smsId=$smsId, media=$media, time=$time, content=$content, link=$link)"
        }
}
