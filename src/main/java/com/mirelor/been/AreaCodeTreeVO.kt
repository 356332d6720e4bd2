package com.mirelor.been

import com.google.gson.annotations.SerializedName

/** The countries, number types, provinces and area codes numbers are sold in; default is preselected. */
data class AreaCodeTreeVO(
    @SerializedName("areaCodeTree") var AreaCodeTree: AreaCodeTree = AreaCodeTree(),
    var default: Default = Default(),
    var profileStatus: Int = -1,
    var needSetPhone: Boolean = false
) {
    /** The tree under the name AreaCodeAdapter2 reads it by (its JVM getter renamed to keep clear of AreaCodeTree's). */
    @get:JvmName("getAreaCodeTreeOf")
    val areaCodeTree: AreaCodeTree get() = AreaCodeTree
}

data class AreaCodeTree(var countrys: List<Country> = ArrayList()) {
    /** Whether these country, type, province and area-code indices name an area code in this tree. */
    fun hasAreaCode(country: Int, type: Int, province: Int, areaCode: Int): Boolean =
        countrys.getOrNull(country)?.type?.getOrNull(type)?.provinces?.getOrNull(province)?.areaCodes?.getOrNull(areaCode) != null
}

data class Country(var name: String = "", var code: String = "", var telCode: String = "",
    var type: List<Type> = ArrayList())
