package com.mirelor.been

/** How far a chat room's history has been loaded from the server: from startTime to endTime. */
data class ChatRoomInfo(
    var roomId: String = "",
    var startTime: String = "",
    var endTime: String = "",
)
