/*
 * Event holding a new-message count, which defaults to 0.
 */
package app.event

data class NewMessageNotifyEvent(
    val count: Int = 0
) {
    override fun toString(): String {
        return "NewMessageNotifyEvent(count=$count)"
    }
}
