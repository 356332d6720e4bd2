/*
 * Holds one plan's fields as mutable properties, each defaulting to an empty string, empty
 * collection or false, so a no-argument instance is valid.
 */
package com.mirelor.been

/**
 * The generated equals, hashCode and copy cover all fifteen properties.
 */
data class PlanVO (
    var planDescList:List<PlanDesc> = emptyList(),
    var planId: String="",
    var planName: String="",
    var planRent: String="",
    var planRentPeriod:String="",
    var urlDict:HashMap<String,String> = hashMapOf(),
    var chargeType: String = "",
    var discount: String = "",
    var planBriefList:List<PlanBriefBean> = emptyList(),
    var popular:String="",
    var planOption: String = "",
    var planSubRentPeriod: String = "",
    var countryName:String ="",
    var canChangePlan:Boolean = false,
    var nextPaymentDate: String = ""
    )
