package app.event

class NumberEvent
