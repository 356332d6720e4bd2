package com.mirelor.been

/** How far a chat room's server history has been read: the first and last message dates fetched. */
data class ChatRoomInfo(
    var roomId: String = "",
    var startTime: String = "",
    var endTime: String = ""
)
