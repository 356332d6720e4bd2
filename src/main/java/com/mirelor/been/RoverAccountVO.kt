/*
 * Account fields, all strings defaulting to empty, so construction needs no arguments.
 */
package com.mirelor.been

data class RoverAccountVO(
    var callpin: String = "",
    var phone: String = "",
    var telCode: String = "",
    var status: String = "",
    var email: String = ""
)
