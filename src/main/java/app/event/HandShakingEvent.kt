/*
 * An empty class: no fields, no constructor arguments and no methods of its own.
 */
package app.event

class HandShakingEvent
