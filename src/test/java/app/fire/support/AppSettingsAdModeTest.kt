package app.fire.support

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppSettingsAdModeTest {
    /** 1 rate-us, 2 house ad, 3 plain exit: a new banner always shows; after that only on even starts while unclicked. */
    @Test
    fun adModeFollowsBannerStartCountAndClicks() {
        val s = AppSettings.getInstance(RuntimeEnvironment.getApplication())
        assertEquals(3, s.computeAdMode())
        s.adsEnabled = true
        assertEquals(1, s.computeAdMode())
        s.rateUsClickedPref.value = true
        assertEquals(3, s.computeAdMode())

        s.rateUsClickedPref.value = false
        s.storeConfig.linkPic = "banner"
        s.storeConfig.isActive = true
        s.appStartCountPref.value = 6
        s.homeAdsClickedPref.value = true
        assertEquals(2, s.computeAdMode())
        assertEquals(1, s.appStartCountPref.value)
        assertFalse(s.homeAdsClickedPref.value)
        assertEquals(1, s.computeAdMode())
        s.appStartCountPref.value = 2
        assertEquals(2, s.computeAdMode())
        s.homeAdsClickedPref.value = true
        assertEquals(1, s.computeAdMode())
        s.rateUsClickedPref.value = true
        assertEquals(3, s.computeAdMode())
    }
}
