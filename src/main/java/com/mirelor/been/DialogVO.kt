/*
 * Carries one dialog entry as nine string fields, each defaulting to an empty string,
 * isSystemNotice included.
 */
package com.mirelor.been

data class DialogVO(
    var date: String = "",
    var direction: String = "",
    var smsId: String = "",
    var text: String = "",
    var media: String = "",
    var type: String = "",
    var highlightText: String = "",
    var highlightTarget: String = "",
    var isSystemNotice: String = "",
)
