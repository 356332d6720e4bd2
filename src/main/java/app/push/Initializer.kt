package app.push

import app.remote.PjSua2Service
import com.mirelor.init.PingMeApplication
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Sets up the application's managers off the main thread and holds the shared executor.
 */
interface Initializer {
    val scheduledExecutor: ScheduledThreadPoolExecutor
    val pjSua2Service: PjSua2Service?

    fun initialize(app: PingMeApplication)

    fun isReady(): Boolean
}
