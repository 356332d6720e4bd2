package app.event

class CloudChangedEvent
