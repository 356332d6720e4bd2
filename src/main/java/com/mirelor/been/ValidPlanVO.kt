package com.mirelor.been

data class ValidPlanVO(var title: String = "", var rent: String = "", var tip: String = "") {
    /** The plan's type as the server takes it to subscribe, and how many days it lasts. */
    var type: Int = 0
    var days: Long = 0
}
