/*
 * Event that carries a single text string.
 */
package app.event

class TextEvent(
    val text: String
)
