package com.mirelor.been

/**
 * A store purchase waiting for the server to validate it. Equal purchases have the same fields;
 * tryCount (validation attempts so far) is left out of equality.
 */
data class PurchaseVO(
    var sku: String = "",
    var orderId: String = "",
    var originalJson: String = "",
    var signature: String = "",
    var purchaseToken: String = "",
    var rechargeCallpin: String = ""
) {
    var tryCount: Int = 0
}
