package app.pics

import android.view.View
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

    /** Billing state 1 (no billing on the device): the main screen hides its ad-free button. */
    @Test
    fun adFreeButtonIsHiddenWithoutBilling() {
        BillingClient.testUnavailable = true
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adFreeMain).visibility)
    }
}
