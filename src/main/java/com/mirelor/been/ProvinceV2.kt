/*
 * Pairs a province name with its area codes, and equality and hashing use both. The lists are
 * compared element by element, so the same codes in another order are not equal.
 */
package com.mirelor.been

 data class ProvinceV2 (
        //省份区号
        var areaCodes: MutableList<String> = ArrayList(),
        //省份名字
        var name: String = ""
){
        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ProvinceV2) return false

                if (areaCodes != other.areaCodes) return false
                if (name != other.name) return false

                return true
        }

        override fun hashCode(): Int {
                // The hash is read from the mutable list each time, so adding a code changes it.
                var result = areaCodes.hashCode()
                result = 31 * result + name.hashCode()
                return result
        }

        override fun toString(): String {
                return "ProvinceV2(areaCodes=$areaCodes, name=$name)"
        }
}
