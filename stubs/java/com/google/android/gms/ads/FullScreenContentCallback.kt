// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads SDK, an ad service
// that can't be had here): the events of a full-screen (rewarded) ad; see rewarded.RewardedAd.show.
package com.google.android.gms.ads

/**
 * This stub lacks onAdClicked and onAdImpression, which the SDK has.
 */
abstract class FullScreenContentCallback {

    open fun onAdShowedFullScreenContent() {
    }

    open fun onAdDismissedFullScreenContent() {
    }

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {
    }
}
