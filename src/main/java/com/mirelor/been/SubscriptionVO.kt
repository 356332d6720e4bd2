package com.mirelor.been

//查询订阅历史
data class SubscriptionVO(
        var list: MutableList<Subscription> = mutableListOf(),
        var totalRows: Int = 0
)
