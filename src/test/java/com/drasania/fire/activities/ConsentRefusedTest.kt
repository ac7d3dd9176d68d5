package com.drasania.fire.activities

import app.fire.support.AppSettings
import com.drasania.fire.AppTest
import com.drasania.fire.R
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentRefusedTest {
    @After
    fun stop() = AppTest.stopServer()

    /** J2: "no" on the consent screen stores 2 (non-personalized ads) and the start goes on. */
    @Test
    fun noStoresNonPersonalized() {
        val context = RuntimeEnvironment.getApplication()
        ConsentInformation.getInstance(context).setRequestLocationInEea(true)
        AppTest.startServer()
        val activity = AppTest.launch().get()
        AppTest.until(activity.window.decorView) { AppTest.screen == "consentScreen" }
        AppTest.tap(activity.findViewById(R.id.noConsent))
        AppTest.until(activity.window.decorView) { AppTest.screen == "mainScreenFrag" }
        assertEquals(2, AppSettings.getInstance(context).personalizePref.value)
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).consentStatus)
    }
}
