/*
 * Checks the main screen's controls on one launch: the banner, the ad-free button, the info
 * dialog, and the Set button that AppTest.openGallery taps. Every step waits on AppTest's looper
 * helpers, and the dialog is dismissed before the gallery is opened.
 */
package app.pics

import android.view.View
import com.drasania.fire.AppTest
import com.drasania.fire.R
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @After
    fun stop() = AppTest.stopServer()

    /** The main screen shows its banner and the ad-free button; Info opens the info dialog; Set leads to the gallery. */
    @Test
    fun infoOpensTheDialogAndSetReachesTheGallery() {
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        val banner = activity.findViewById<android.widget.LinearLayout>(R.id.adContainer)
        assertTrue(banner.getChildAt(0) is AdView)
        // The button is visible because billing is available in this test, and NoBillingTest
        // covers the hidden case.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adFreeMain).visibility)

        AppTest.tap(activity.findViewById(R.id.infoMain))
        // getLatestDialog returns the dialog most recently shown, which here is the one the Info
        // tap opened.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing && dialog.findViewById<View>(R.id.rateButton) != null)
        dialog.dismiss()

        AppTest.openGallery(activity)
    }
}
