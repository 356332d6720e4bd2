package bootstrap

/**
 * Posted on the EventBus when the contacts change.
 */
class ContactChangeEvent {
    companion object
}
