package push

import android.content.Context

/**
 * Tells the push delegate its context and the channel it registers under.
 */
interface PushTagProvider {
    fun getContext(): Context

    fun pushChannel(): String
}
