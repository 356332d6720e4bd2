/*
 * Mutable contact record with local id, name, email, company and phones, all defaulting empty.
 */
package com.mirelor.been

data class CloudContactInfo(
    var localId: String = "",
    var name: String = "",
    var email: String = "",
    var companyName: String = "",
    var phoneList: MutableList<PhoneInfo> = mutableListOf()
)
