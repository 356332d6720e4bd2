/*
 * Holds no data, so an instance carries nothing beyond its type.
 */
package app.event

class MembershipChangedEvent
