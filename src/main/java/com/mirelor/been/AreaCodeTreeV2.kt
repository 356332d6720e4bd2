/*
 * Wraps a list of CountryV2 entries, which is empty by default.
 */
package com.mirelor.been

data class AreaCodeTreeV2(
    var countrys: List<CountryV2> = ArrayList()
)
