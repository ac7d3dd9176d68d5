// Stand-in for com.google.android.gms.ads.AdError (Google Mobile Ads SDK, an ad service that can't be had
// here): the error a FullScreenContentCallback receives when an ad fails to show. The stand-in ads never
// fail, so none is ever made.
package com.google.android.gms.ads

/**
 * This stub has no code, message or domain, unlike the SDK's AdError.
 */
open class AdError
