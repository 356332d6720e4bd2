package a8

/**
 * The main screen's navigation state holder.
 */
class Navigator
