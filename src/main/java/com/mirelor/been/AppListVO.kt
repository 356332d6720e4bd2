/*
 * Pairs a mutable App list with a country list, both empty by default.
 */
package com.mirelor.been

data class AppListVO(
    var appList: MutableList<App> = ArrayList(),
    var countrys: List<CountryEntity> = ArrayList()
)
