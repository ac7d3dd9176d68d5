// Stand-in for com.badlogic.gdx.backends.android.AndroidLiveWallpaperService (libGDX Android backend; the real
// one needs GL/EGL, which Robolectric lacks): a WallpaperService whose engines draw one libGDX
// ApplicationListener (see AndroidBackend). The first engine's onCreate calls onCreateApplication(), where the
// subclass calls initialize(listener, config). An engine's onSurfaceChanged sets Gdx.graphics' size;
// onVisibilityChanged(true/false) calls the engine's onResume()/onPause(), which resume/pause the listener
// (frames run while any engine is visible); onTouchEvent goes to Gdx.input's InputProcessor; onDestroy of the
// service disposes the listener.
// A Robolectric test drives it as the system would:
//   val service = Robolectric.buildService(LwLauncher::class.java).create().get()
//   val engine = service.onCreateEngine() as AndroidLiveWallpaperService.AndroidWallpaperEngine
//   engine.onCreate(engine.surfaceHolder)
//   engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, 1080, 1920)
//   engine.onVisibilityChanged(true)
//   shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n))   // n frames
// An engine that no wallpaper host attached (as in a test) reports isPreview == false.
package com.badlogic.gdx.backends.android

import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.badlogic.gdx.ApplicationListener

open class AndroidLiveWallpaperService : WallpaperService() {

    private var backend: AndroidBackend? = null
    private var visibleEngines = 0

    /** Called once, when the first engine is created; the subclass calls initialize() here. */
    open fun onCreateApplication() {
    }

    /**
     * The config argument is ignored in this stub, unlike libGDX, whose initialize applies it to
     * the graphics, input and audio setup.
     */
    fun initialize(listener: ApplicationListener, config: AndroidApplicationConfiguration) {
        backend = AndroidBackend(this, listener) {}
    }

    override fun onCreateEngine(): Engine = AndroidWallpaperEngine()

    override fun onDestroy() {
        backend?.dispose()
        super.onDestroy()
    }

    open inner class AndroidWallpaperEngine : Engine() {
        private var resumed = false

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            if (backend == null) onCreateApplication()
            setTouchEventsEnabled(true)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            backend?.setSize(width, height)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) onResume() else onPause()
        }

        open fun onResume() {
            if (resumed) return
            resumed = true
            if (++visibleEngines == 1) backend?.resume()
        }

        open fun onPause() {
            if (!resumed) return
            resumed = false
            if (--visibleEngines == 0) backend?.pause()
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            backend?.touch(event)
        }

        override fun onDestroy() {
            onPause()
            super.onDestroy()
        }

        override fun isPreview(): Boolean = try {
            super.isPreview()
        } catch (e: NullPointerException) {
            false
        }
    }
}
