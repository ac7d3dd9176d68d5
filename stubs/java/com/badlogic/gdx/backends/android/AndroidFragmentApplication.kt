// Stand-in for com.badlogic.gdx.backends.android.AndroidFragmentApplication (libGDX Android backend; the real
// one needs GL/EGL, which Robolectric lacks): an androidx Fragment that hosts a libGDX ApplicationListener in
// the View that initializeForView returns. The listener runs along the fragment's life (see AndroidBackend):
// frames start when the fragment resumes and the view has been laid out (its size is Gdx.graphics' size),
// pause with onPause, and the listener is disposed with the view (onDestroyView). Touches on the view go to
// Gdx.input's InputProcessor. Gdx.app.exit() calls exit() of the host, which must implement Callbacks.
// In a Robolectric test, frames advance with shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n)).
package com.badlogic.gdx.backends.android

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.badlogic.gdx.ApplicationListener

open class AndroidFragmentApplication : Fragment() {

    /** Implemented by the host activity (or parent fragment); exit() is called on Gdx.app.exit(). */
    interface Callbacks {
        fun exit()
    }

    private var backend: AndroidBackend? = null

    val windowManager: WindowManager
        get() = requireActivity().windowManager

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment !is Callbacks && context !is Callbacks) {
            throw IllegalStateException("The host of an AndroidFragmentApplication must implement AndroidFragmentApplication.Callbacks")
        }
    }

    /** Creates the view the listener draws into; the caller adds it to its layout. */
    fun initializeForView(listener: ApplicationListener, config: AndroidApplicationConfiguration): View {
        // config is ignored here; libGDX's reads it for the sensors, wake lock and surface it sets
        // up.
        backend?.dispose()
        val b = AndroidBackend(requireContext(), listener) { ((parentFragment as? Callbacks) ?: (activity as Callbacks)).exit() }
        backend = b
        if (isResumed) b.resume()
        return GdxView(requireContext(), b)
    }

    /** Runs [runnable] on the main thread, after the current frame. */
    fun runOnUiThread(runnable: Runnable) {
        // Always posts, even when called on the main thread. Activity.runOnUiThread, which
        // libGDX's calls, runs the runnable at once there.
        Handler(Looper.getMainLooper()).post(runnable)
    }

    override fun onResume() {
        super.onResume()
        backend?.resume()
    }

    override fun onPause() {
        backend?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        backend?.dispose()
        backend = null
        super.onDestroyView()
    }

    @SuppressLint("ViewConstructor")
    private class GdxView(context: Context, private val backend: AndroidBackend) : View(context) {

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            backend.setSize(w, h)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            backend.touch(event)
            return true
        }
    }
}
