/*
 * Groups dialog entries, message entries and a nextStartTime string, all empty by default.
 */
package com.mirelor.been

import com.mirelor.greendao.entry.MessageVO

data class DialogListVO(
    var dialogList: MutableList<DialogVO> = mutableListOf(),
    var nextStartTime: String = "",
    var messageList: MutableList<MessageVO> = mutableListOf()
)
