// Stand-in for com.google.firebase.ktx.Firebase (Firebase Kotlin extensions, not served on Maven Central):
// the receiver of the `Firebase.analytics` extension.
package com.google.firebase.ktx

object Firebase
