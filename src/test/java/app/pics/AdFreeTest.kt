/*
 * Tests the ad-free purchase across two launches. AppTest runs the looper until a named screen
 * shows, AppState.popups holds the popup stack, and BillingClient's test hooks mark the purchase.
 * The purchase carries over to the second launch, and stop() resets billing after the test so
 * later tests start unpaid.
 */
package app.pics

import android.widget.LinearLayout
import app.fire.support.AppState
import billing.BillingClient
import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdFreeTest {
    @After
    fun stop() {
        AppTest.stopServer()
        // Undoes testMarkPurchased, so the next test in the run starts unpaid.
        BillingClient.testReset()
    }

    /** Unpaid, the ad-free button opens the premium popup; once purchased the main screen and its banner give way to the gallery, also on the next start. */
    @Test
    fun adFreeOpensThePremiumPopupAndAPurchaseSkipsTheMainScreen() {
        AppTest.startServer()
        val controller = AppTest.launch()
        val activity = controller.get()
        AppTest.until(activity.window.decorView) { AppTest.screen == "mainScreenFrag" }
        val banner = activity.findViewById<LinearLayout>(R.id.adContainer)
        // One child means the banner was filled while unpaid. The same view object is checked
        // again after the purchase.
        assertEquals(1, banner.childCount)

        AppTest.tap(activity.findViewById(R.id.adFreeMain))
        assertTrue(AppState.popups.last().isShowing)

        BillingClient.testMarkPurchased()
        AppTest.until(activity.window.decorView) { AppTest.screen == "picsScreenFrag" }
        assertEquals(0, banner.childCount)
        // The popup is dismissed before the activity is destroyed, so no window stays open on a
        // dead activity.
        AppState.popups.removeLastOrNull()?.dismiss()
        controller.pause().stop().destroy()

        val next = AppTest.launch().get()
        AppTest.until(next.window.decorView) { AppTest.screen == "picsScreenFrag" }
        // The !! requires the main fragment to still be added. Its being detached rather than
        // removed shows that the second start went past it.
        assertTrue(next.supportFragmentManager.findFragmentByTag("mainScreenFrag")!!.isDetached)
    }
}
