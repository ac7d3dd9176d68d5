/*
 * Runs two starts that share the consent SDK's ConsentInformation and the app's AppSettings. The
 * first, with the EEA location forced on, reaches the consent screen and taps yes. The second must
 * go straight to the main screen.
 */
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
class ConsentTest {
    @After
    fun stop() = AppTest.stopServer()

    /** A first start in the EEA asks for consent; "yes" is stored and the start goes on; the next start doesn't ask. */
    @Test
    fun firstStartInTheEeaAsksOnce() {
        val context = RuntimeEnvironment.getApplication()
        val consent = ConsentInformation.getInstance(context)
        // Set before launch so the check at start sees an EEA location. It still holds at the
        // second start, so the missing screen there comes from the stored answer.
        consent.setRequestLocationInEea(true)
        AppTest.startServer()
        val first = AppTest.launch()
        AppTest.until(first.get().window.decorView) { AppTest.screen == "consentScreen" }
        AppTest.tap(first.get().findViewById(R.id.yesConsent))
        AppTest.until(first.get().window.decorView) { AppTest.screen == "mainScreenFrag" }
        val settings = AppSettings.getInstance(context)
        // The yes tap is stored twice: as 1 in the app's personalize preference and as the SDK's
        // consent status.
        assertEquals(1, settings.personalizePref.value)
        assertEquals(ConsentStatus.PERSONALIZED, consent.consentStatus)
        first.pause().stop().destroy()

        val second = AppTest.launch().get()
        // check throws inside the loop, so the test fails as soon as the consent screen shows.
        AppTest.until(second.window.decorView) { check(AppTest.screen != "consentScreen"); AppTest.screen == "mainScreenFrag" }
        assertEquals(1, settings.personalizePref.value)
    }
}
