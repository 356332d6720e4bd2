package app.event

/**
 * Posted when a phone number or e-mail was set on the account.
 */
class SetAccountEvent(val success: Boolean)
