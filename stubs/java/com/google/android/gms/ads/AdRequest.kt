// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, an ad service that can't be had
// here): the request passed when an ad is loaded. It carries nothing; the stand-in ads ignore it.
package com.google.android.gms.ads

class AdRequest private constructor() {

    /**
     * This Builder offers only build(), unlike the SDK's AdRequest.Builder.
     */
    class Builder {
        fun build() = AdRequest()
    }
}
