/*
 * Holds no state, so an instance tells nothing beyond its own type.
 */
package app.event

class CallbackEvent
