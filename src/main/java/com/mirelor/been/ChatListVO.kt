/*
 * Wraps a mutable list of chat entries that defaults to an empty list.
 */
package com.mirelor.been

data class ChatListVO(var chatList: List<ChatVO> = emptyList())
