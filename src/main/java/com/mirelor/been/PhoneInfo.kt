package com.mirelor.been

import java.io.Serializable

/**
 * One phone number of a cloud contact.
 */
data class PhoneInfo(
    var phone: String = "",
    var telCode: String = "",
    var tag: String = "",
    var canChat: Boolean = false
) : Serializable
