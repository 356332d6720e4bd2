package com.mirelor.been

/**
 * 订阅
 * */
data class Subscription(var _id: String = "",
                        var _rev: String = "",
                        var accountId: String = "",
                        var charge: Double = 0.0,
                        var date: String = "",
                        var doc_type: String = "",
                        var phone: String = "",
                        var telCode: String = "",
                        var type: Int = 0,
                        var planId: String = ""
)
