/*
 * Record summary fields, each defaulting to an empty string or zero.
 */
package com.mirelor.been

data class RecordBriefVO(
    var name: String = "",
    var tag: String = "",
    var time: String = "",
    var roomId: String = "",
    var count: Int = 0,
    var telCode: String = "",
    var number: String = ""
)
