package com.mirelor.been

/** A subscribed verification-code number in the history list. */
data class VerificationPhone(
    var _id: String = "",
    var name: String = "",
    var phone: String = "",
    var telCode: String = "",
    var type: Int = 0,
    var charge: Float = 0f,
    var date: String = "",
    var nextPaymentDate: String = ""
)
