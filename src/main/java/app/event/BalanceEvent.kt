package app.event

/**
 * Posted when the balance changed; true asks the listeners to query it again.
 */
class BalanceEvent(private val query: Boolean) {
    fun shouldQuery(): Boolean = query
}
