/*
 * Seeds a built-in pack with setPack and drives the Settings activity with drag. Each slider and
 * the sound checkbox must store into the pack's preferences and raise its group's reset flags,
 * which are cleared first so that only this screen can have set them. The test also draws a
 * SpaceBarView of its own, bound through qI, and a VectorWithShadow, and ends with a tap on the
 * toolbar that finishes the activity. SettingsFireworksTest also uses setPack and drag.
 */
package com.drasania.fire.activities

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.data.PacketFactory
import app.fire.support.AppSettings
import app.fire.support.AppState
import com.drasania.fire.AppTest
import com.drasania.fire.R
import com.drasania.fire.customs.SpaceBarView
import com.drasania.fire.customs.VectorWithShadow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The pack the wallpaper loaded: its defaults are seeded and its id stored, as LwLauncher does. */
internal fun setPack(packId: Int): AppSettings {
    val context = RuntimeEnvironment.getApplication()
    // The !! fails the test at once if the pack can't be built; the call is made for what it
    // seeds, and its result is not used.
    PacketFactory().createBuiltIn(context, packId, false)!!
    AppState.packId = packId
    return AppSettings.getInstance(context)
}

/** A finger down at x1, moved and lifted at x2, at [y] of [view]; then the view's animations play out. */
internal fun drag(view: View, x1: Float, x2: Float, y: Float = view.height * 0.7f) {
    // All three events share the down time t and come 16 ms apart. With x1 equal to x2 the move
    // goes nowhere, and the gesture acts as a tap.
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, x2, y, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_UP, x2, y, 0))
    AppTest.settle(view)
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun slidersAndSoundStoreThePacksValuesAndRaiseTheirFlags() {
        val settings = setPack(1000)
        val activity = Robolectric.buildActivity(Settings::class.java).setup().get()
        val root = activity.window.decorView
        AppTest.settle(root)
        println("Settings screen: " + activity.localClassName + " for pack " + AppState.packId)
        AppState.fireworkResetFlags.fill(false)
        AppState.flashResetFlags.fill(false)
        AppState.soundResetFlags.fill(false)

        val number = activity.findViewById<SpaceBarView>(R.id.fireworksNr)
        // A tap above the bar starts no drag and keeps the pack's 4.
        drag(number, number.width / 2f, number.width / 2f, number.height * 0.2f)
        assertEquals(4, settings.fireworksNumberPref.getValue(1000))
        // A bar bound through qI uses its preference's range: the middle of 0..10 stores 5.
        val plain = SpaceBarView(activity).apply { shadowPath = "drawables/knob_shadow.png"; qI = settings.IntPref("plainBar", 0, 0f, 10f) }
        // This bar is never attached to a window, so it is laid out by hand at the real bar's size
        // and drawn before it is touched.
        plain.layout(0, 0, number.width, number.height)
        AppTest.draw(plain)
        drag(plain, plain.width / 2f, plain.width / 2f)
        // The same key is read back: half of 0..10 gives 5.
        assertEquals(5, settings.IntPref("plainBar").value)
        // A shadow turned on after the first draw is built at the next one.
        val icon = VectorWithShadow(activity).apply { iconRes = R.drawable.back; useShadow = false; layout(0, 0, 100, 100) }
        AppTest.draw(icon)
        icon.useShadow = true
        AppTest.draw(icon)
        // Dragging to twice the width goes past the right end; the stored 17 shows the value stops
        // at the top of the range.
        drag(number, number.width / 2f, number.width * 2f)
        assertEquals(17, settings.fireworksNumberPref.getValue(1000))
        assertTrue(AppState.fireworkResetFlags.all { it })

        AppState.fireworkResetFlags.fill(false)
        val speed = activity.findViewById<SpaceBarView>(R.id.fireworksSpeed)
        // Dragging to -width goes past the left end. The asserted 0.003 is compared within 1e-6
        // because it is a float.
        drag(speed, speed.width / 2f, -speed.width.toFloat())
        assertEquals(0.003f, settings.fireworksSpeedPref.getValue(1000), 1e-6f)
        assertTrue(AppState.fireworkResetFlags.all { it })

        val flashes = activity.findViewById<SpaceBarView>(R.id.flashes)
        drag(flashes, flashes.width / 2f, flashes.width / 2f)
        assertTrue(settings.maxNrFlashesPref.getValue(1000) in 1..29)
        assertTrue(AppState.flashResetFlags.all { it })

        // The checkbox toggles, so the expected value is the opposite of the one read before the
        // tap.
        val sound = settings.soundPref.value
        val check = activity.findViewById<View>(R.id.soundCheckBox)
        drag(check, check.width - 10f, check.width - 10f, check.height / 2f)
        assertEquals(!sound, settings.soundPref.value)
        assertTrue(AppState.soundResetFlags.all { it })

        val back = activity.findViewById<View>(R.id.settingsToolbar)
        // A tap at (height / 2, height / 2), inside the first height-sized square at the toolbar's
        // start; the activity finishing shows that it acted as back.
        drag(back, back.height / 2f, back.height / 2f, back.height / 2f)
        assertTrue(activity.isFinishing)
    }
}
