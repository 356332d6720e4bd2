package com.mirelor.been

/** One page of the account's call records. */
data class CallListVO(var callList: List<Call> = ArrayList(), var totalRows: Int = 0)

/** A call record: direction "in" or "out", the numbers, its charge and billing. */
data class Call(
    var _id: String = "",
    var direction: String = "",
    var srcNum: String = "",
    var destNum: String = "",
    var srcCountryCode: String = "",
    var destCountryCode: String = "",
    var type: Int = 0,
    var charge: Float = 0f,
    var bilingTime: String = "",
    var billingDuration: Int = 0,
    var tariffId: Int = 0
)
