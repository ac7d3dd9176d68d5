/*
 * Checks that back on the main screen opens the rate-us dialog, and that a five-star tap does
 * three things. It opens the store page for this app's package, closes the dialog and stores the
 * clicked flag. The activity keeps running afterwards, and a local server is started in the test
 * and stopped after it.
 */
package app.dialogs

import android.content.Intent
import android.os.Looper
import app.fire.support.AppSettings
import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RateUsDialogTest {
    /**
     * Stopping the server after each test keeps one test's server state out of the next.
     */
    @After
    fun stop() = AppTest.stopServer()

    @Test
    fun backOnMainScreenAsksToRateAndFiveStarsOpenTheStore() {
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        AppTest.tap(dialog.findViewById(R.id.star5))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The market link is built from the running app's own package name.
        assertEquals("market://details?id=${activity.packageName}", intent.dataString)
        assertFalse(dialog.isShowing)
        assertTrue(AppSettings.getInstance(activity).rateUsClickedPref.value)
        // Five stars lead to the store, not to the exit flow.
        assertFalse(activity.isFinishing)
    }
}
