/*
 * Has no fields or methods, so an instance conveys only its class.
 */
package app.event

class ReceiveEvent
