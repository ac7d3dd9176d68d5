/*
 * Opens the fifth gallery card, a premium one, and goes through the unlock dialog twice with the
 * local watchVideo step. The first video ends without a reward, so the card stays locked and no
 * activity starts. Then RewardedAd.grantRewardOnNextShow makes the next show give the reward, the
 * card unlocks, and set starts an activity for result. The lock is read from the indexed "lockedW"
 * setting at pid, the AppState.counter taken once the preview runs.
 */
package com.drasania.fire.activities

import app.fire.support.AppSettings
import app.fire.support.AppState
import com.drasania.fire.AppTest
import com.drasania.fire.R
import com.google.android.gms.ads.rewarded.RewardedAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreviewUnlockTest {
    @After
    fun stop() = AppTest.stopServer()

    @Test
    fun aPremiumCardIsLockedUntilTheRewardedVideoIsWatchedToTheEnd() {
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        val root = activity.window.decorView
        val settings = AppSettings.getInstance(activity)
        AppTest.openGallery(activity)
        PreviewSteps.tapCard(activity, 4)
        PreviewSteps.awaitRunning(activity)
        assertEquals("premium", AppState.mode)
        val pid = AppState.counter

        // "set" on a locked card opens the unlock dialog; the video ends unfinished. The ad's window takes
        // the focus while it plays and gives it back.
        fun watchVideo(offset: Int, snackbar: String) {
            val below = AppState.popups.toList()
            AppTest.tap(activity.findViewById(R.id.showPreviewSet))
            AppTest.tap(AppState.popups.last().contentView.findViewById(R.id.rewardedSwitch))
            // Waits until AppState.offset reaches the value given for this run.
            AppTest.until(root) { AppState.offset == offset }
            // The dialog closed itself only, once, also when both the reward and the dismissal came.
            assertEquals(below, AppState.popups)
            // The focus is lost, then given back after things settle; the snackbar is awaited only
            // once the focus has returned.
            activity.onWindowFocusChanged(false)
            AppTest.settle(root)
            activity.onWindowFocusChanged(true)
            AppTest.until(root) { PreviewSteps.shows(root, snackbar) }
            PreviewSteps.awaitRunning(activity)
        }
        watchVideo(2, "Finish video to unlock!")
        // getIndexedBoolean is given true as its default, so a missing entry also counts as
        // locked.
        assertTrue(settings.getIndexedBoolean("lockedW", pid, true))
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        RewardedAd.grantRewardOnNextShow = true
        // This time the fireworks popup stays open under the dialog.
        AppTest.tap(activity.findViewById(R.id.fireworks))
        watchVideo(1, "Wallpaper Unlocked!")
        assertFalse(settings.getIndexedBoolean("lockedW", pid, true))
        AppTest.tap(activity.findViewById(R.id.showPreviewSet))
        assertNotNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
