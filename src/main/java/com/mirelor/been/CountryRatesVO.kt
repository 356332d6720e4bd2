/*
 * Mutable holder for a country's code, description and two rate strings, each defaulting to empty.
 */
package com.mirelor.been

data class CountryRatesVO(
    var commonLineRate: String = "",
    var countryCode: String = "",
    var description: String = "",
    var economicLineRate: String = ""
)
