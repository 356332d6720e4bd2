/*
 * Pairs a name with a ProvinceV2 list, equal only when the name and the ordered list both match.
 */
package com.mirelor.been

import com.mirelor.been.ProvinceV2 as Province

data class Type(
    var name: String="",
    var provinces: List<Province> = emptyList()
){
    override fun equals(obj: Any?): Boolean {
        if(this === obj) return true
        if (obj !is Type) return false
        // After the is-check this cast cannot yield null, so the !! never throws.
        val type = obj as Type?
        return !(name!= type!!.name || provinces != type.provinces)
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + provinces.hashCode()
        return result
    }
}
