// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK, an ad service that can't be had
// here): a banner view. It loads nothing and shows nothing; it only takes the banner's place (its size).
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {

    /**
     * This can be set any number of times here, while the SDK's AdView throws on a second set.
     */
    var adUnitId = ""

    fun setAdSize(adSize: AdSize) {
        val density = resources.displayMetrics.density
        minimumWidth = (adSize.width * density).toInt()
        minimumHeight = (adSize.height * density).toInt()
    }

    fun loadAd(adRequest: AdRequest) {
    }

    fun destroy() {
    }
}
