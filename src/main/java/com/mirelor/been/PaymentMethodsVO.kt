package com.mirelor.been

data class PaymentMethodsVO(var paymentMethods: List<PaymentMethod> = ArrayList())

/** A way to pay: its title, type, the page url and the products it sells. */
data class PaymentMethod(
    var title: String = "",
    var type: String = "",
    var url: String = "",
    var isCheck: Boolean = false,
    var prodList: List<Prodlist> = ArrayList(),
    var needSetPhone: Boolean = false
)
