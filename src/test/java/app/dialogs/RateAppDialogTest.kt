/*
 * Tests the info dialog's links and buttons through the real main activity. Helpers open the info
 * dialog, fetch and settle the newest dialog, and follow a named link by invoking the
 * ClickableSpan that covers its text. The first case runs outside the EEA and checks the browser,
 * share and rate paths. The second forces the EEA flag, accepts consent, then changes and resets
 * the ads choice through the info dialog.
 */
package app.dialogs

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.fire.support.AppSettings
import com.drasania.fire.AppTest
import com.drasania.fire.R
import com.drasania.fire.activities.MainActivity
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RateAppDialogTest {
    @After
    fun stop() = AppTest.stopServer()

    private fun openInfo(activity: MainActivity): Dialog {
        AppTest.tap(activity.findViewById(R.id.infoMain))
        return latestDialog()
    }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog().also { AppTest.settle(it.window!!.decorView) }

    /** Follows the link on [label] in [text], as a tap on it does. */
    private fun link(text: TextView, label: String) {
        val spanned = text.text as Spanned
        // indexOf finds the first occurrence of label, and single() fails the test unless exactly
        // one ClickableSpan covers that range.
        val at = spanned.indexOf(label)
        spanned.getSpans(at, at + label.length, ClickableSpan::class.java).single().onClick(text)
        AppTest.settle(text)
    }

    /** The info dialog's terms and privacy links open their pages, share offers the store link, rate opens the rate-us dialog and then hides itself; outside the EEA there is no Personalized Ads link. */
    @Test
    fun infoLinksShareAndRate() {
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        val shadowActivity = shadowOf(activity)
        for (page in listOf(R.string.Terms, R.string.PrivacyPolicy))
            // Registers a browser that resolves each page's view intent, so following the link has
            // a handler to start.
            shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(page))),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "Browser" } })
        val info = openInfo(activity)
        val terms = info.findViewById<TextView>(R.id.termsText)
        assertFalse(terms.text.contains("Personalized Ads"))

        link(terms, "Terms and Conditions")
        // nextStartedActivity takes the started intents one at a time in order, so these two
        // asserts see the terms intent and then the privacy intent.
        assertEquals(Intent.ACTION_VIEW to activity.getString(R.string.Terms), shadowActivity.nextStartedActivity.let { it.action to it.dataString })
        link(terms, "Privacy Policy")
        assertEquals(Intent.ACTION_VIEW to activity.getString(R.string.PrivacyPolicy), shadowActivity.nextStartedActivity.let { it.action to it.dataString })

        AppTest.tap(info.findViewById(R.id.shareButton))
        // The share tap starts a chooser; the send intent checked below is carried inside its
        // EXTRA_INTENT.
        val share = shadowActivity.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", share.getStringExtra(Intent.EXTRA_TEXT))

        val rateButton = info.findViewById<View>(R.id.rateButton)
        AppTest.tap(rateButton)
        val rateUs = latestDialog()
        assertNotSame(info, rateUs)
        AppTest.tap(rateUs.findViewById(R.id.star3))
        // Picking a star in the new dialog hides the info dialog's rate button but leaves the info
        // dialog open.
        assertEquals(View.GONE, rateButton.visibility)
        assertTrue(info.isShowing)
    }

    /** In the EEA the info dialog's Personalized Ads link opens the consent dialog, which changes the choice; its reset link asks first and then forgets the choice. */
    @Test
    fun personalizedAdsLinkChangesAndResetsTheChoice() {
        val consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication())
        // Set before launch, so the app treats the device as in the EEA and shows the consent
        // screen first.
        consent.setRequestLocationInEea(true)
        AppTest.startServer()
        val activity = AppTest.launch().get()
        AppTest.until(activity.window.decorView) { AppTest.screen == "consentScreen" }
        AppTest.tap(activity.findViewById(R.id.yesConsent))
        AppTest.until(activity.window.decorView) { AppTest.screen == "mainScreenFrag" }
        val settings = AppSettings.getInstance(activity)

        link(openInfo(activity).findViewById(R.id.termsText), "Personalized Ads")
        val dialog = latestDialog()
        AppTest.tap(dialog.findViewById(R.id.nonPersonalizedButton))
        assertFalse(dialog.isShowing)
        // The test ties the stored value 2 to NON_PERSONALIZED in the consent SDK, checking that
        // both are updated together.
        assertEquals(2, settings.personalizePref.value)
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.consentStatus)

        link(openInfo(activity).findViewById(R.id.termsText), "Personalized Ads")
        link(latestDialog().findViewById(R.id.policyText), "reset")
        // Clearing is checked as 0 in the setting and UNKNOWN in the SDK, both only after yes is
        // tapped in the confirmation dialog.
        AppTest.tap(latestDialog().findViewById(R.id.yesButton))
        assertEquals(0, settings.personalizePref.value)
        assertEquals(ConsentStatus.UNKNOWN, consent.consentStatus)
    }
}
