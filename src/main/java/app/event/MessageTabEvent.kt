/*
 * An empty class with no fields or methods; its type is its only content.
 */
package app.event

class MessageTabEvent
