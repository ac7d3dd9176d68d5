// Stand-in for com.google.android.gms.ads.rewarded.RewardItem (Google Mobile Ads SDK, an ad service that
// can't be had here): the reward a watched rewarded ad grants. The app reads nothing from it.
package com.google.android.gms.ads.rewarded

/**
 * This stub has no amount or type, unlike the SDK's RewardItem.
 */
interface RewardItem
