package com.mirelor.been

/** A verification-code number locked for an app, and its subscription status. */
data class LockNumber(var app: String = "", var phone: String = "", var telCode: String = "",
    var subStatus: Int = 0) {
    /** 1 when the number may be rented; its rent and the price of a code. */
    var canSub: Int = 0
    var subRent: String = ""
    var codeRate: String = ""
    /** Whether codes may be sent from it, and the country codes they may be sent to. */
    var canSendCodeSms: Boolean = false
    var smsTelCodeList: MutableList<String> = mutableListOf()
    var tip: String = ""
    var subTip: String = ""
}
