/*
 * Runs the start flow with billing marked unavailable, then checks the main screen and the way
 * back to it from the gallery. The flag is set on the BillingClient type rather than on an
 * instance, so stop() clears it after the test. Otherwise later tests in the same run would also
 * start without billing.
 */
package app.pics

import android.view.View
import app.fire.support.AppState
import app.fire.support.FragmentNavigator
import billing.BillingClient
import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoBillingTest {
    @After
    fun stop() {
        AppTest.stopServer()
        BillingClient.testUnavailable = false
    }

    /** Billing state 1 (no billing on the device): the main screen hides its ad-free button; back from the gallery leads to it. */
    @Test
    fun adFreeButtonIsHiddenWithoutBilling() {
        // Set before startServer and launch, so the first billing check already sees it.
        BillingClient.testUnavailable = true
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adFreeMain).visibility)

        // Also once the gallery was parked and brought back, which builds its view again.
        AppTest.openGallery(activity)
        val navigator = FragmentNavigator.getInstance(activity)
        // Swaps the gallery out for limboFrag and back again, with a settle between the swaps so
        // each one finishes first.
        navigator.swapFragmentDetached(activity, "limboFrag", "picsScreenFrag")
        AppTest.settle()
        navigator.swapFragmentDetached(activity, "picsScreenFrag", "limboFrag")
        AppTest.settle(activity.window.decorView)
        // Presses back once for each popup listed in AppState.popups, plus once more to leave the
        // gallery. The count is read once, when repeat starts.
        repeat(AppState.popups.size + 1) { activity.onBackPressed() }
        AppTest.settle(activity.window.decorView)
        assertEquals("mainScreenFrag", AppTest.screen)
    }
}
