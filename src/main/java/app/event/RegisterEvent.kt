package app.event

/**
 * Posted when the account signs in (true) or out (false).
 */
class RegisterEvent(private val loggedIn: Boolean) {
    fun isLoggedIn(): Boolean = loggedIn
}
