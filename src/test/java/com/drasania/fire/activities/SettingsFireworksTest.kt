/*
 * On the Settings screen for pack 1000, taps all five firework areas and checks that the last one
 * stays on and the snackbar says why. It then moves the fireworks number slider off its default
 * and taps reset. The reset must raise every firework flag and restore the pack's defaults in the
 * preferences, in the use marks and in the slider's position.
 */
package com.drasania.fire.activities

import android.view.View
import android.widget.TextView
import app.fire.support.AppState
import com.drasania.fire.AppTest
import com.drasania.fire.R
import com.drasania.fire.customs.SpaceBarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsFireworksTest {
    @Test
    fun oneFireworkStaysOnAndResetBringsBackThePacksDefaults() {
        val settings = setPack(1000)
        val activity = Robolectric.buildActivity(Settings::class.java).setup().get()
        val root = activity.window.decorView
        AppTest.settle(root)
        val areas = listOf(R.id.fw0Area, R.id.fw1Area, R.id.fw2Area, R.id.fw3Area, R.id.fw4Area).map { activity.findViewById<View>(it) }
        val used = listOf(R.id.fw0Use, R.id.fw1Use, R.id.fw2Use, R.id.fw3Use, R.id.fw4Use).map { activity.findViewById<View>(it) }

        for (f in 0..4) AppTest.tap(areas[f])
        assertEquals("0, 0, 0, 0, 1", settings.fireworksVarietyPref.getValue(1000))
        // A use mark is visible only for an area that is still on.
        assertEquals(listOf(false, false, false, false, true), used.map { it.visibility == View.VISIBLE })
        val snackbar = root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("At least one firework should be active!", snackbar.text.toString())

        val number = activity.findViewById<SpaceBarView>(R.id.fireworksNr)
        // Dragging from the middle to x = 0 moves the number away from its default, so the reset
        // has something to undo.
        drag(number, number.width / 2f, 0f)
        // The flags are cleared first, so the all-true check below proves that the reset raised
        // them.
        AppState.fireworkResetFlags.fill(false)
        AppTest.tap(activity.findViewById(R.id.resetSettings))
        assertTrue(AppState.fireworkResetFlags.all { it })
        assertEquals("1, 1, 1, 1, 1", settings.fireworksVarietyPref.getValue(1000))
        assertEquals(4, settings.fireworksNumberPref.getValue(1000))
        assertTrue(used.all { it.visibility == View.VISIBLE })
        // The slider shows the default again: 4 in 1..17.
        assertEquals(3 / 16f, SpaceBarView::class.java.getDeclaredField("position").apply { isAccessible = true }.get(number))
    }
}
