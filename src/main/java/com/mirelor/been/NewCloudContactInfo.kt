/*
 * Holds a contact's name, email, note, company and editable phone list.
 */
package com.mirelor.been

data class NewCloudContactInfo(
    var name: String = "",
    var email: String = "",
    var note: String = "",
    var companyName: String = "",
    var phoneList: MutableList<PhoneInfo> = arrayListOf()
)
