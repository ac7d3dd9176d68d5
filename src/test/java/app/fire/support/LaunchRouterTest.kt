/*
 * Covers the order in which back acts on the main activity. It closes the newest popup first, then
 * the older ones, and only then runs the exit flow. A second test marks a purchase before launch,
 * so the start leads to the gallery and back from there finishes the activity.
 */
package app.fire.support

import android.view.View
import billing.BillingClient
import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchRouterTest {
    @After
    fun stop() {
        AppTest.stopServer()
        // The purchase marked in the second test is cleared so that it cannot leak into other
        // tests.
        BillingClient.testReset()
    }

    @Test
    fun backClosesNewestPopupThenExitFlowFinishesAfterTheDialog() {
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        AppTest.tap(activity.findViewById(R.id.adFreeMain))
        // The ad-free button opens exactly one popup, the premium one.
        val premium = AppState.popups.single()
        AppTest.openGallery(activity)
        // Opening the gallery puts a second popup on top; it is the newest, so the first back
        // closes it.
        val helper = AppState.popups.last()
        activity.onBackPressed()
        assertFalse(helper.isShowing)
        assertTrue(premium.isShowing)
        // Closing a popup does not leave the gallery screen.
        assertEquals("picsScreenFrag", AppTest.screen)
        activity.onBackPressed()
        assertFalse(premium.isShowing)
        // With no popups left, back starts the exit flow, which shows the rate-us dialog.
        activity.onBackPressed()
        val rateUs = ShadowDialog.getLatestDialog()
        AppTest.tap(rateUs.findViewById(R.id.star2))
        // Two stars alone do not finish the activity; the exit button does.
        assertFalse(activity.isFinishing)
        AppTest.tap(rateUs.findViewById<View>(R.id.exitRate))
        assertTrue(activity.isFinishing)
    }

    /** With a recorded purchase (billing state 2) the start leads to the gallery, and back from there exits. */
    @Test
    fun purchasedBackFromTheGalleryRunsTheExitFlow() {
        // Marked before launch so that startup already sees billing state 2.
        BillingClient.testMarkPurchased()
        AppTest.startServer()
        val activity = AppTest.launch().get()
        AppTest.until(activity.window.decorView) { AppTest.screen == "picsScreenFrag" }
        AppTest.settle(activity.window.decorView)
        activity.onBackPressed()
        // The first back closes the prompt popup opened over the grid; the second runs the exit
        // flow, which here finishes without any dialog tap.
        activity.onBackPressed()
        AppTest.settle(activity.window.decorView)
        assertTrue(activity.isFinishing)
    }
}
