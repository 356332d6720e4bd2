/*
 * Groups a country's name, carrier, dialing code and mutable province list.
 */
package com.mirelor.been

data class CountryV2(
    var name: String = "",
    var carrier: String = "",
    var provinces: MutableList<ProvinceV2> = arrayListOf(),
    var telCode: String = ""
)
