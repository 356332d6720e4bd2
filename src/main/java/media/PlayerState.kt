package media

/**
 * Whether call audio (ringing) is playing.
 */
object PlayerState {
    @Volatile
    var playing = false

    fun reset() {
        playing = false
    }
}
