/*
 * A marker type with no members; only its class distinguishes one instance from another.
 */
package app.event

class HideLoadingEvent
