/*
 * Runs the first gallery card's preview and works its toolbar: the fireworks popup's five areas,
 * the flashes slider and the sound toggle. Each change is checked in the stored settings at index
 * id. The test then records 4000 ms of drawing to see which sprites appear and whether the launch
 * sound played, and records again after reset all. The server it starts is stopped after each test
 * by stop.
 */
package com.drasania.fire.activities

import android.media.SoundPool
import android.view.MotionEvent
import app.fire.support.AppSettings
import app.fire.support.AppState
import app.sprite.FireworksEffect
import app.wallpaper.SoundPlayer
import com.drasania.fire.AppTest
import com.drasania.fire.R
import com.drasania.fire.activities.PreviewSteps.field
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreviewSettingsBarTest {
    @After
    fun stop() = AppTest.stopServer()

    @Test
    fun thePopupsAndTogglesChangeWhatTheRunningPreviewDrawsAndPlays() {
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        val root = activity.window.decorView
        AppTest.openGallery(activity)
        PreviewSteps.tapCard(activity, 0)
        PreviewSteps.awaitRunning(activity)
        val settings = AppSettings.getInstance(activity)
        val id = AppState.counter + 1000

        // Fireworks popup: all five off in turn; the last one refuses and says why.
        val below = AppState.popups.toList()
        AppTest.tap(activity.findViewById(R.id.fireworks))
        // The popup just opened is the last entry of AppState.popups.
        var popup = AppState.popups.last().contentView
        AppTest.settle(popup)
        for (area in listOf(R.id.layout0, R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4))
            AppTest.tap(popup.findViewById(area))
        assertEquals("0, 0, 0, 0, 1", settings.fireworksVarietyPref.getValue(id))
        assertTrue(PreviewSteps.shows(root, "At least one firework should be active!"))
        // A touch outside while the close ripple runs closes it first; the ripple's end then leaves the others.
        AppTest.tap(popup.findViewById(R.id.closeButton), 0)
        // The outside touch lands at (0, 0) on the popup's root view while the close ripple is
        // still running.
        popup.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        AppTest.settle(root)
        assertEquals(below, AppState.popups)
        // Flashes popup: the slider to its left end, no flashes.
        AppTest.tap(activity.findViewById(R.id.flashes))
        popup = AppState.popups.last().contentView
        AppTest.settle(popup)
        PreviewSteps.touchAt(popup.findViewById(R.id.spaceBar), 0f)
        assertEquals(0, settings.maxNrFlashesPref.getValue(id))
        AppTest.tap(popup.findViewById(R.id.closeButton))
        // Sound off.
        AppTest.tap(activity.findViewById(R.id.volume))
        assertFalse(settings.soundPref.value)

        // Private fields are read in a chain down to the SoundPool, so that the shadow can tell
        // which sounds were played.
        val sounds = PreviewSteps.preview(activity)!!.field<FireworksEffect>("layer")
            .field<SoundPlayer>("soundPlayer").field<SoundPool>("soundPool")
        // Clearing the history first means only sounds played during the recording below count.
        shadowOf(sounds).clearPlayed()
        // The names of all sprites drawn in 4000 ms of frames, as a set. With flashes at 0 no
        // "flash" appears, and f4 is the only firework, the one that refused to turn off.
        val changed = PreviewSteps.record(activity, 4000).flatten().map { it.name }.toSet()
        assertEquals(setOf("back", "bullet", "kaboom", "f4"), changed)
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.launch))

        // Reset all brings back the pack's fireworks and flashes.
        AppTest.tap(activity.findViewById(R.id.resetAll))
        val reset = PreviewSteps.record(activity, 4000).flatten().map { it.name }.toSet()
        // At least two of f0 to f4 must be drawn, which proves that more than the single firework
        // kept on has come back.
        assertTrue("flash" in reset && reset.count { it.matches(Regex("f[0-4]")) } > 1)
    }
}
