package com.mirelor.been

/**
 * Every field has a default, so Gson builds a bill through the constructor and a field the server
 * leaves out keeps its default: options empty, balances "0.0".
 */
data class BillVO(
    var _id: String = "",
    var accountId: String = "",
    var type: Int = 0,
    var charge: Float = 0.0f,
    var options: OptionVO = OptionVO(),
    var beforeBalance: String = "0.0",
    var afterBalance: String = "0.0",
    var createTime: String = ""
)
