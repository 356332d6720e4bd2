/*
 * Holds one country's code, name, dialing code and history flag.
 */
package com.mirelor.been

data class CountryEntity(
    var code: String = "",
    var name: String = "",
    var telCode: String = "",
    var isHistory: Boolean = false
)
