/*
 * Closes a nullable resource, adding any close failure to an earlier error as suppressed instead
 * of throwing it.
 */
package app.io

import java.io.Closeable

inline fun Closeable?.closeFinally(cause: Throwable?) = when {
    this == null -> {}
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
