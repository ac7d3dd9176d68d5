// Stand-in for com.google.android.gms.ads.rewarded.RewardedAdLoadCallback (Google Mobile Ads SDK, an ad
// service that can't be had here): receives the loaded ad. The stand-in load never fails.
package com.google.android.gms.ads.rewarded

/**
 * This stub lacks onAdFailedToLoad, which the SDK has.
 */
abstract class RewardedAdLoadCallback {

    open fun onAdLoaded(ad: RewardedAd) {
    }
}
