/*
 * Instances come from the companion's SingletonHolder, since the constructor is private. Rewarded
 * ads are loaded one at a time: loadRewardedAd returns while a load is pending or a loaded ad is
 * still waiting, and a loaded ad is kept for a caller to show. attachAds creates the banner, puts
 * it in the binding's container and remembers it, so releaseAds can later detach and destroy it.
 */
package com.drasania.fire.utilities

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.fire.support.AppSettings
import app.fire.support.BillingState
import app.fire.support.SingletonHolder
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import ui.binding.ActivityMainBinding

/**
 * Singleton that owns the app's ads: the main screen's banner and the rewarded ad that unlocks a
 * premium wallpaper.
 */
class AdManager private constructor(private val context: Context) {
    companion object : SingletonHolder<AdManager, Context>(::AdManager) {
        private const val BANNER_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"
        private const val REWARDED_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"
    }

    // set to null by whoever shows it, so an ad is shown once
    var rewardedAd: RewardedAd? = null
    var isLoadingAd = false
        private set
    // a loaded rewarded ad is waiting to be shown
    val isUnlocked: Boolean
        get() = rewardedAd != null
    val isLoggingEnabled = false

    private var banner: AdView? = null

    fun loadRewardedAd() {
        if (isLoadingAd || rewardedAd != null) return
        isLoadingAd = true
        // The request goes out from the Context the singleton was built with.
        RewardedAd.load(context, REWARDED_UNIT_ID, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                // Storing the ad and clearing the loading flag together let the next call start a
                // load once this ad has been shown and set to null.
                rewardedAd = ad
                isLoadingAd = false
            }
        })
    }

    /**
     * Puts a banner into the main screen's ad container. A purchased premium pack means no ads:
     * then only onAdFree runs.
     */
    fun attachAds(activity: FragmentActivity, binding: ActivityMainBinding?, onAdFree: () -> Unit) {
        // Without a binding nothing happens, not even onAdFree.
        if (binding == null) return
        if (BillingState.isPurchased()) {
            onAdFree()
            return
        }
        // Any earlier banner is released first, so repeated calls leave only one banner.
        releaseAds()
        val adView = AdView(activity)
        adView.setAdSize(AdSize.BANNER)
        adView.adUnitId = BANNER_UNIT_ID
        binding.adContainer.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
        banner = adView
        // Records in AppSettings that a banner has been attached.
        AppSettings.getInstance(context).adsEnabled = true
    }

    // removes the banner from its container, so it doesn't outlive the screen's view
    fun releaseAds() {
        banner?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        banner = null
    }
}
