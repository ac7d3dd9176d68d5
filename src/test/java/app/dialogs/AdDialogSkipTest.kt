/*
 * Shows the house ad dialog on a plain Activity with no server or store config set up. It checks
 * that the skip button dismisses the dialog, runs the completion callback and leaves
 * homeAdsClickedPref false.
 */
package app.dialogs

import android.app.Activity
import app.fire.support.AppSettings
import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Its own class: AdDialogTest's run leaves the app's settings behind for any later case in its JVM. */
@RunWith(RobolectricTestRunner::class)
class AdDialogSkipTest {
    /** Skip closes the house ad without counting a click, then finishes. */
    @Test
    fun skipClosesTheDialogAndFinishes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set only by the callback passed to showAdDialog, so it records that the dialog's finish
        // path ran.
        var finished = false
        AdDialog().showAdDialog(activity) { finished = true }
        val dialog = ShadowDialog.getLatestDialog()
        AppTest.settle(dialog.window!!.decorView)
        AppTest.tap(dialog.findViewById(R.id.skipButton))
        assertFalse(dialog.isShowing)
        assertTrue(finished)
        assertFalse(AppSettings.getInstance(activity).homeAdsClickedPref.value)
    }
}
