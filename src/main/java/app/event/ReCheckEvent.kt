/*
 * A marker type with no state; every instance is alike apart from identity.
 */
package app.event

class ReCheckEvent
