package app.errors

import i8.a_2

open class ThrowableSuppressor : a_2() {
    /**
     * Attaches exception to cause as suppressed. Passing the same instance for both throws
     * IllegalArgumentException.
     */
    override fun a(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
