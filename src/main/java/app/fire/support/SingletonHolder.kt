/*
 * Lazily creates one instance per holder with double-checked locking: the volatile read skips the
 * lock once an instance is set, and the creator is dropped after use, so later arguments are
 * ignored.
 */
package app.fire.support

/**
 * A singleton holder that takes a creator function with parameter to create an object.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                // creator is still set here, because it is cleared only inside this locked block,
                // right after instance is assigned.
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
