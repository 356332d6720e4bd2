package k5

/**
 * A view binding of a screen's layout.
 */
interface ViewBinding
