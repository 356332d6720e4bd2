package com.mirelor.been

import java.io.Serializable

/** A contact's number that has an account of the app; equal by phone. */
class AccountInfo(var phone: String = "", var telCode: String = "") : Serializable {
    override fun equals(other: Any?): Boolean = other is AccountInfo && other.phone == phone
    override fun hashCode(): Int = phone.hashCode()
}
