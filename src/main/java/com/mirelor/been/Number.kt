package com.mirelor.been

/** A number that can receive verification codes: numberType, and whether it can be had now. */
data class Number(var phone: String = "", var telCode: String = "", var numberType: Int = 0,
    var canGetNumber: Boolean = false) {
    // The row's note and its subscription status, which VerifyNumberAdapter hands to its holder.
    var tip: String = ""
    var subStatus: Int = 0
}
