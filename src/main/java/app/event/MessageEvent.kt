package app.event

/**
 * Posted with the name of the action that a page asks for, such as "toBuyPlan()".
 */
class MessageEvent(val text: String)
