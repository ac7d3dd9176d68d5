/*
 * Edits the served settings JSON so that updateManagement asks for an update with a blocking UI, a
 * message and another store package. It then launches the main screen twice against the same
 * server. The first launch takes the update button and the second takes the later button. Each
 * launch builds a new activity, which shows the update dialog again, so the two buttons can be
 * checked on separate activities.
 */
package app.dialogs

import android.content.Intent
import android.widget.TextView
import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.json.JSONObject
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
class UpdateCheckerTest {
    @After
    fun stop() = AppTest.stopServer()

    /** The server asks for a version above the installed one: "update" opens the store page; with blockUI, "later" closes the app too. */
    @Test
    fun serverUpdateRequestShowsTheUpdateDialog() {
        val server = AppTest.startServer()
        val settings = JSONObject(server.serverSettings)
        // All values go in as strings; versionToCheck 100 is meant to be above the installed
        // version so the dialog shows, and blockUI makes "later" close the app.
        settings.getJSONObject("updateManagement").put("requestUpdate", "true").put("versionToCheck", "100")
            .put("blockUI", "true").put("optionalMessage", "Please update").put("storePackageToUpdate", "com.example.newer")
        // Written back so that the next launch's settings request is served the edited JSON.
        server.serverSettings = settings.toString()

        val first = AppTest.launchToMain()
        var dialog = ShadowDialog.getLatestDialog()
        // Settling lets the dialog lay out and fill in its message before the text is read.
        AppTest.settle(dialog.window!!.decorView)
        assertEquals("Please update", dialog.findViewById<TextView>(R.id.message).text.toString())
        // The second argument lets about a second pass after the tap, so the store intent has been
        // started before it is read.
        AppTest.tap(dialog.findViewById(R.id.update), 1000)
        val store = shadowOf(first).nextStartedActivity
        // The store page is for storePackageToUpdate, not for this app's own package.
        assertEquals(Intent.ACTION_VIEW to "market://details?id=com.example.newer", store.action to store.dataString)
        // Update closes the dialog but keeps the activity alive.
        assertFalse(dialog.isShowing || first.isFinishing)

        val second = AppTest.launchToMain()
        dialog = ShadowDialog.getLatestDialog()
        AppTest.settle(dialog.window!!.decorView)
        AppTest.tap(dialog.findViewById(R.id.later), 1000)
        assertFalse(dialog.isShowing)
        // With blockUI set, "later" finishes the activity as well as closing the dialog.
        assertTrue(second.isFinishing)
    }
}
