package com.mirelor.been

/** A product on sale: id, type, price and credit, the custom amount's range, its texts. */
data class Prodlist(
    var pid: String = "",
    var type: String = "",
    var amount: String = "",
    var rate: String = "",
    var customStart: Int = 0,
    var customEnd: Int = 0,
    var isCheck: Boolean = false,
    var descs: Descs = Descs()
)

data class Descs(var title: String = "", var subTitle: String = "")
