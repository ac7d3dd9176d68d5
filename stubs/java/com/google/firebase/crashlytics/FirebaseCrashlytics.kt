// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics, not served on
// Maven Central): recorded exceptions and custom keys go to the Android log (tag "FirebaseCrashlytics")
// instead of the crash-report service.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    /** Records a non-fatal exception. */
    fun recordException(throwable: Throwable) {
        Log.w(TAG, "recordException", throwable)
    }

    /** Sets a key/value pair that would accompany later reports. */
    fun setCustomKey(key: String, value: String) {
        Log.i(TAG, "setCustomKey $key=$value")
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
