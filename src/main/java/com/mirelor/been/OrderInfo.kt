/*
 * Pairs an order source string with an allow flag that defaults to false.
 */
package com.mirelor.been

data class OrderInfo(

    var source: String = "",

    var isAllow: Boolean = false
)
