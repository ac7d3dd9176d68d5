// Stand-in for com.google.firebase.analytics.ktx (Firebase Analytics Kotlin extensions, not served on Maven
// Central): `Firebase.analytics`, `logEvent(name) { param(key, value) }` and its ParametersBuilder.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val instance = FirebaseAnalytics()

/** The app's analytics instance. */
val Firebase.analytics: FirebaseAnalytics
    get() = instance

/** Logs the event [name] with the parameters [block] adds. */
inline fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    logEvent(name, ParametersBuilder().apply(block).bundle)
}

/** Collects an event's parameters into [bundle]. */
class ParametersBuilder {
    val bundle = Bundle()

    /**
     * This stub takes only String values, while the real builder also takes Long, Double and
     * Bundle.
     */
    fun param(key: String, value: String) {
        bundle.putString(key, value)
    }
}
