package app.event

/**
 * An empty class: no data travels with an instance, only its type.
 */
class RefreshEvent
