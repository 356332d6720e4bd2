package com.mirelor.been

/**
 * options has no default and must be passed; balances default to "0.0".
 */
data class BillVO(
    var _id: String = "",
    var accountId: String = "",
    var type: Int = 0,
    var charge: Float = 0.0f,
    var options: OptionVO,
    var beforeBalance: String = "0.0",
    var afterBalance: String = "0.0",
    var createTime: String = ""
)
