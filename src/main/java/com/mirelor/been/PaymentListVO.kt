/*
 * Wraps a list of Payment records together with their total row count.
 */
package com.mirelor.been

data class PaymentListVO(

    var paymentList: List<Payment> = ArrayList(),

    /**
     *  总数
     */
    var totalRows: Int = 0
)
