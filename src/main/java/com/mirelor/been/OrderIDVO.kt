package com.mirelor.been

/** The server's leave to start a purchase of one product. */
data class OrderIDVO(var orderId: String = "")
