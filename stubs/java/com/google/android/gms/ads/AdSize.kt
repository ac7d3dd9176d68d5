// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK, an ad service that can't be had
// here): a banner's size in dp.
package com.google.android.gms.ads

class AdSize(val width: Int, val height: Int) {

    companion object {
        /** The standard 320x50 dp banner. */
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}
