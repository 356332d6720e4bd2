/*
 * Event carrying a destination number and a country, which toString prints quoted.
 */
package app.event

class CallHistoryEvent(
    val destNum: String,
    val country: String
) {
    override fun toString(): String {
        return "CallHistoryEvent(destNum='$destNum', country='$country')"
    }
}
