/*
 * Record of one number with its rent, rate, payment and subscription fields.
 */
package com.mirelor.been

/**
 * Strings default to empty; subStatus defaults to 0 and numberType to 1.
 */
data class CodeNumber(
        var app: String = "",
        var codeRate: String = "",
        var monthRent: String = "",
        var name: String = "",
        var nextPaymentDate: String = "",
        var phone: String = "",
        var telCode: String = "",
        var subRent: String = "",
        var subStatus: Int = 0,
        var numberType: Int = 1,
        var code: String = ""
)
