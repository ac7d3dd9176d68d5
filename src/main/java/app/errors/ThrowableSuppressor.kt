/*
 * Subclasses the Kotlin standard library's internal platform hook so that addSuppressed forwards
 * straight to Throwable.addSuppressed.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.errors

import kotlin.internal.PlatformImplementations

open class ThrowableSuppressor : PlatformImplementations() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
