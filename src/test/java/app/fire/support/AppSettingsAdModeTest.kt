/*
 * Walks computeAdMode through its three results (none, rate-us and house ad) by changing
 * preferences between calls on one shared settings instance. computeAdMode also writes
 * preferences, so each assertion depends on the calls before it. The first house-ad call, for
 * example, resets the start count and the clicked flag that later calls read.
 */
package app.fire.support

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSettingsAdModeTest {
    /** A new banner always shows; after that only on even starts while unclicked. */
    @Test
    fun adModeFollowsBannerStartCountAndClicks() {
        val settings = AppSettings.getInstance(RuntimeEnvironment.getApplication())
        // With ads off the result is none, whatever else is set.
        assertEquals(settings.adModeNone, settings.computeAdMode())
        settings.adsEnabled = true
        assertEquals(settings.adModeRateUs, settings.computeAdMode())
        // Once rate-us was clicked and no banner is active, nothing is left to show.
        settings.rateUsClickedPref.value = true
        assertEquals(settings.adModeNone, settings.computeAdMode())

        settings.rateUsClickedPref.value = false
        settings.storeConfig.linkPic = "banner"
        settings.storeConfig.isActive = true
        settings.appStartCountPref.value = 6
        settings.homeAdsClickedPref.value = true
        // A newly active banner wins even though the count is 6 and the banner was clicked.
        assertEquals(settings.adModeHouseAd, settings.computeAdMode())
        // That same call reset the start count to 1 and cleared the clicked flag.
        assertEquals(1, settings.appStartCountPref.value)
        assertFalse(settings.homeAdsClickedPref.value)
        // Start count 1 is odd, so the banner is skipped and rate-us is offered.
        assertEquals(settings.adModeRateUs, settings.computeAdMode())
        settings.appStartCountPref.value = 2
        // Count 2 is even and the banner is unclicked, so the house ad shows.
        assertEquals(settings.adModeHouseAd, settings.computeAdMode())
        settings.homeAdsClickedPref.value = true
        assertEquals(settings.adModeRateUs, settings.computeAdMode())
        settings.rateUsClickedPref.value = true
        // With both the banner and rate-us clicked, the result is none.
        assertEquals(settings.adModeNone, settings.computeAdMode())
    }
}
