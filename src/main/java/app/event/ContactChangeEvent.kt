package app.event

/** Posted when the phone's contacts were read again, so contact lists reload. */
class ContactChangeEvent
