/*
 * Carries one default entry: area, country, province, type and dialing code.
 */
package com.mirelor.been

data class Default(
    var areaCode: String = "",
    var country: String = "",
    var type: String = "",
    var province: String = "",
    var telCode: String = ""
)
