package com.mirelor.been

/** What a bill was for: its type, the call or transfer parties, duration, days, amount, gift. */
data class OptionVO(
    var type: Int = 0,
    var direction: String = "",
    var from: String = "",
    var to: String = "",
    var number: String = "",
    var countryCode: String = "",
    var duration: Int = 0,
    var days: Int = 0,
    var amount: String = "",
    var gift: Float = 0f,
    var purchaseMethod: String = ""
)
