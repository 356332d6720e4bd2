/*
 * Contact record carrying _id, accountId, date, sortKey and note beside name, email, company and
 * phones; all default empty.
 */
package com.mirelor.been

data class CloudContactVO(
    var _id: String = "",
    var phoneList: MutableList<PhoneInfo> = mutableListOf(),
    var name: String = "",
    var accountId: String = "",
    var date: String = "",
    var sortKey: String = "",
    var companyName: String = "",
    var email: String = "",
    var note: String = ""
  )
