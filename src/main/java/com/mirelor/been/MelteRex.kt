/*
 * Mutable, Java-serializable holder for one phone entry: text fields default to empty, subStatus
 * to -1 and numberType to 1.
 */
package com.mirelor.been

import java.io.Serializable

data class MelteRex(
    var hint: String = "",
    var phone: String = "",
    var telCode: String = "",
    var monthRent : String = "",
    var paymentDate : String = "",
    var planId : String = "",
    var app : String = "",
    var appName : String = "",
    var subRent : String = "",
    var codeRate : String = "",
    var subStatus : Int = -1,
    var numberType : Int = 1,
    var code : String = "",
) : Serializable {
    companion object {
        /**
         * Pinned to 0; changing it makes previously serialized instances fail to deserialize.
         */
        private const val serialVersionUID: Long = 0
    }
}
