/*
 * Helpers that every test uses to start the content server, launch MainActivity and move time
 * forward. Tests call startServer before launching, then call until with a condition on screen,
 * which reads FragmentNavigator.currentScreen. Both until and tap go through settle, which
 * advances the main looper in 16 ms steps and draws the window between steps.
 */
package com.drasania.fire

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.fire.support.FragmentNavigator
import com.drasania.fire.activities.MainActivity
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.ContentServer

/**
 * What the tests share: the content-server stand-in, the app's start, and a way to let the main looper, the
 * render loop and the network threads run. Robolectric draws no view by itself, and the custom views set
 * themselves up and animate while they draw, so [settle] draws the window while it lets time pass.
 */
object AppTest {
    const val PORT = 8765

    /**
     * dataDir defaults to the shipped server data; PreviewBadPackTest passes an edited copy
     * instead.
     */
    fun startServer(dataDir: File = File("stubs/server-data")): ContentServer = ContentServer.start(PORT, dataDir)

    fun stopServer() = ContentServer.stop(PORT)

    /** Starts the app from its launcher, as the system does. */
    fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Read from FragmentNavigator rather than from one activity, so every launched activity
     * reports through the same value.
     */
    val screen: String get() = FragmentNavigator.currentScreen

    /** Starts the app (the server must run) and waits for the main screen. */
    fun launchToMain(): MainActivity {
        val activity = launch().get()
        until(activity.window.decorView) { screen == "mainScreenFrag" }
        return activity
    }

    /** From the main screen, "Set" leads through the wait screen to the gallery. */
    fun openGallery(activity: MainActivity) {
        tap(activity.findViewById(R.id.button))
        until(activity.window.decorView) { screen == "picsScreenFrag" }
        settle(activity.window.decorView)
    }

    /** Lets [ms] of main-looper time pass in 16 ms steps, drawing [root] (if given) at every step. */
    fun settle(root: View? = null, ms: Long = 600) {
        // Worked: the default 600 ms runs the loop 38 times (left is 600, 584, … 8), so the looper
        // advances 608 ms and the window is drawn 39 times. The last draw shows the state after
        // the final step.
        var left = ms
        while (left > 0) {
            draw(root)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            left -= 16
        }
        draw(root)
    }

    /** Runs the looper (and draws [root]) until [done] holds; network answers need real time too. */
    fun until(root: View? = null, timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // The message names the current screen, which shows where the flow got stuck.
            check(System.currentTimeMillis() < end) { "timed out on screen $screen" }
            // Each pass advances 32 ms of looper time and then sleeps 10 ms of real time, because
            // network answers arrive on other threads by the wall clock. The timeout is measured
            // in wall-clock time too.
            settle(root, 32)
            Thread.sleep(10)
        }
    }

    fun draw(root: View?) {
        // Draws from the window root, whichever view is passed. Nothing is drawn until the root
        // has been laid out with a size.
        val view = root?.rootView ?: return
        if (view.width <= 0 || view.height <= 0) return
        // Each call makes a fresh full-size ARGB_8888 bitmap and throws its pixels away; only what
        // the views do while drawing matters.
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    }

    /** A finger down and up in the middle of [view], then the ripple and press animations play out. */
    fun tap(view: View, ms: Long = 600) {
        // Drawing first lets the view run its draw-time setup before it gets the touch.
        draw(view)
        val x = view.width / 2f
        val y = view.height / 2f
        val t = SystemClock.uptimeMillis()
        // The coordinates are in the view's own space, since the event goes straight to the view.
        // Down and up share the down time t and are 48 ms of looper time apart.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        settle(view, 48)
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        settle(view, ms)
    }
}
