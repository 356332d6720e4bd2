/*
 * Carries SmsVO entries with a total row count, a registration flag and a start date.
 */
package com.mirelor.been

data class NormalSmsListVO(

    var smsList: List<SmsVO> = ArrayList(),

    var totalRows: Int = 0,

    var isRegister: Boolean = true,

    var startDate: String = ""
)
