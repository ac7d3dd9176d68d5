/*
 * Launches with no server running, so startup ends on the no-internet screen. With billing in
 * state 3, back there exits straight away, with no dialog.
 */
package app.fire.support

import com.drasania.fire.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchRouterNoInternetTest {
    /** Billing available and unpaid (state 3), no ads shown yet: back on the no-internet screen exits without a dialog. */
    @Test
    fun backWithoutInternetExitsWhenBillingIsUnpaid() {
        val activity = AppTest.launch().get()
        // No server was started, so the router settles on the no-internet fragment.
        AppTest.until(activity.window.decorView) { AppTest.screen == "noInternetFrag" }
        assertEquals(3, BillingState.currentState())
        activity.onBackPressed()
        AppTest.settle(activity.window.decorView)
        assertTrue(activity.isFinishing)
        // After finishing, the reported screen is the splash screen.
        assertEquals("splashScreen", AppTest.screen)
    }
}
