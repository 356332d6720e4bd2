package com.mirelor.been

/** A product on sale: id, type, price and credit, the custom amount's range, its texts. */
data class Prodlist(
    var pid: String = "",
    var type: Int = 0,
    var amount: String = "",
    var rate: Float = 0f,
    var customStart: Int = 0,
    var customEnd: Int = 0,
    var isCheck: Boolean = false,
    var selected: Boolean = false,
    var descs: Descs = Descs()
)

data class Descs(var title: String = "", var subTitle: String = "", var tip: String = "")
