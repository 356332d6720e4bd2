/*
 * Event naming a conversation by id, with a draft that starts empty.
 */
package app.event

class DraftEvent(
    val conversationId: Int
) {
    var draft: String = ""
}
