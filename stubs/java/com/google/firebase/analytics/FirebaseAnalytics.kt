// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics, not served on Maven
// Central): events go to the Android log (tag "FirebaseAnalytics") instead of the analytics service.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {

    /** Logs the event [name] with its parameters. */
    fun logEvent(name: String, params: Bundle?) {
        // Only string parameters print; any other value shows as null.
        val text = params?.keySet()?.sorted()?.joinToString { "$it=${params.getString(it)}" }
        Log.i("FirebaseAnalytics", "$name {${text ?: ""}}")
    }
}
