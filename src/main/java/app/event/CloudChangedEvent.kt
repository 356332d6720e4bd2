package app.event

/** Posted when the cloud contacts changed (added, edited, uploaded), so cloud lists reload. */
class CloudChangedEvent
