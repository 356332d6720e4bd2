/*
 * A marker type with no fields or methods; an instance carries only its class.
 */
package app.event

class AfterChatRoomEvent
