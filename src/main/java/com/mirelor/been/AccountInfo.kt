package com.mirelor.been

import java.io.Serializable

/**
 * An app account found for a phone number. Two accounts are the same when their phones are, so a
 * bare AccountInfo(phone) finds an account in a list.
 */
class AccountInfo(var phone: String = "", var telCode: String = "") : Serializable {
    override fun equals(other: Any?): Boolean = other is AccountInfo && other.phone == phone

    override fun hashCode(): Int = phone.hashCode()
}
