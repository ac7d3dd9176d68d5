/*
 * Serves a copy of the server data in which every item's instructions are an empty object, then
 * opens the first card twice. The first look fails and returns to the gallery with
 * AppState.dataFailedBefore set. The second stays on the preview and shows its retry button.
 */
package com.drasania.fire.activities

import android.view.View
import app.fire.support.AppState
import com.drasania.fire.AppTest
import com.drasania.fire.R
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewBadPackTest {
    /**
     * TemporaryFolder makes a fresh folder for each test and deletes it afterwards, so the edits
     * never touch the shipped data.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @After
    fun stop() = AppTest.stopServer()

    @Test
    fun anUndecodablePackIsDeletedAndGoesBackFirstThenShowsRetry() {
        // A server whose packs carry no instructions the app can read.
        val data = tmp.newFolder()
        File("stubs/server-data").listFiles()!!.forEach { it.copyTo(File(data, it.name)) }
        val items = JSONArray(File(data, "items.json").readText())
        // Replaces the instructions on every item, so whichever pack the card maps to cannot be
        // decoded.
        for (i in 0 until items.length()) items.getJSONObject(i).put("instructions", JSONObject())
        File(data, "items.json").writeText(items.toString())
        val server = AppTest.startServer(data)
        val activity = AppTest.launchToMain()
        val root = activity.window.decorView
        AppTest.openGallery(activity)

        PreviewSteps.tapCard(activity, 0)
        AppTest.until(root) { AppTest.screen == "picsScreenFrag" }
        assertTrue(AppState.dataFailedBefore)

        // 1.5 s of looper time lets the gallery settle before the card is tapped again.
        AppTest.settle(root, 1500)
        PreviewSteps.tapCard(activity, 0)
        // The safe call reads null while the retry button is not yet in the layout.
        AppTest.until(root) { activity.findViewById<View>(R.id.retryButton)?.visibility == View.VISIBLE }
        assertEquals("showPreviewFrag", AppTest.screen)
        // The bad file was deleted, so the second look downloaded the pack again.
        assertEquals(2, server.requests.count { it.contains("/items/pics/") })
    }
}
