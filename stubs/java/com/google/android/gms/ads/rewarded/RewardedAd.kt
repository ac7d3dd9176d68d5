// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (Google Mobile Ads SDK, an ad service that
// can't be had here). A rewarded ad "loads" (the load callback runs on the next main-looper turn) and
// "shows": onAdShowedFullScreenContent, then, one main-looper turn later, onAdDismissedFullScreenContent.
// It ends unfinished - dismissed without a reward - unless a test has set the test hook
// grantRewardOnNextShow, in which case the OnUserEarnedRewardListener runs just before the dismissal.
// In a Robolectric test: shadowOf(Looper.getMainLooper()).idle() runs these steps.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardedAd private constructor() {

    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * The activity is ignored and nothing is drawn, unlike the SDK, which shows the ad over that
     * activity.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        post {
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            post {
                if (grantRewardOnNextShow) {
                    grantRewardOnNextShow = false
                    listener.onUserEarnedReward(object : RewardItem {})
                }
                fullScreenContentCallback?.onAdDismissedFullScreenContent()
            }
        }
    }

    companion object {
        private fun post(step: () -> Unit) {
            Handler(Looper.getMainLooper()).post(step)
        }

        /**
         * TEST HOOK, for tests only (the app never sets it): when true, the next shown ad is watched to its
         * end and grants its reward; the flag then clears itself.
         */
        @JvmStatic
        var grantRewardOnNextShow = false

        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: RewardedAdLoadCallback) {
            // This load always succeeds and ignores the context, ad unit id and request, unlike
            // the SDK, which fetches an ad and may fail.
            post { loadCallback.onAdLoaded(RewardedAd()) }
        }
    }
}
