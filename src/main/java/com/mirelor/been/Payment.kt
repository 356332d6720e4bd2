/*
 * Mutable record of one payment, holding ids, account, balances before and after recharge, amount,
 * gifts, channel, device, client IP, dates and purchase details. Every field has a default, so it
 * can be built with no arguments and filled in later, with purchaseType starting as "recharge".
 */
package com.mirelor.been

/**
 * Balances are Double while amount and gifts are Float, and isUserFirstPay is a String, not a
 * Boolean.
 */
data class Payment(
    /**
     *  id
     */
    var _id: String = "",

    /**
     * revId
     */
    var _rev: String = "",

    /**
     *  accountId
     */
    var accountId: String = "",

    /**
     *  充值后余额
     */
    var afterRecharge: Double = 0.toDouble(),
    /**
     *  金额
     */
    var amount: Float = 0.toFloat(),

    var beforeRecharge: Double = 0.toDouble(),

    /**
     *  渠道
     */
    var clientTag: String = "",// 渠道

    /**
     *  处理完成时间
     */
    var confirmDate: String = "",

    /**
     *  申请时间
     */
    var creationDate: String = "",

    /**
     *  设备型号
     */
    var deviceType: String = "",

    /**
     *  客户端Ip
     */
    var formIp: String = "",

    /**
     *  赠送点数
     */
    var gifts: Float = 0.toFloat(),

    /**
     * 身份
     */
    var identity: String = "",

    /**
     *  是否是首充
     */
    var isUserFirstPay: String = "",

    /**
     *  充值节点
     */
    var node: String = "",

    var operationResult: String = "",

    var productId: String = "",

    /**
     *  付款方式
     */
    var purchaseMethod: String = "",

    var purchaseType: String = "recharge"
)
