/*
 * Records one throwable as suppressed inside another by calling Throwable.addSuppressed on the
 * cause.
 */
package app.exception

import app.exceptionbase.SuppressHandlerBase

open class SuppressingExceptionHandler : SuppressHandlerBase() {

    override fun addSuppressedException(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }

}
