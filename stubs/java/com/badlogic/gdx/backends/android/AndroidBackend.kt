// Stand-in for the engine of the libGDX Android backend (com.badlogic.gdx.backends.android: AndroidGraphics,
// AndroidInput, DefaultAndroidFiles and the application classes), whose real version needs GL/EGL, which
// Robolectric lacks. Shared by AndroidFragmentApplication and AndroidLiveWallpaperService.
//
// It sets Gdx.app, Gdx.graphics (the view's or surface's size, delta time), Gdx.files (DefaultAndroidFiles),
// Gdx.input (touches go to the InputProcessor set with Gdx.input.inputProcessor) and Gdx.gl/Gdx.gl20 (a GL20
// that reports compile/link success, hands out ids and draws nothing), and runs the ApplicationListener:
// create() and resize() before the first frame that has a size, render() each frame, pause()/resume() with
// the host, pause() and dispose() at the end. Gdx.* is set again before each call, so two backends (the
// preview fragment and the wallpaper) can live in one process.
//
// Frames run on the main looper: while resumed, a frame is posted every FRAME_MS (16) ms; frames before the
// size is known do nothing. In a Robolectric test, n frames are advanced with
// shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n)); idle() alone runs no frame.
package com.badlogic.gdx.backends.android

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import com.badlogic.gdx.Application
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Graphics
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.utils.GdxNativesLoader
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.nio.IntBuffer

internal class AndroidBackend(context: Context, private val listener: ApplicationListener, private val onExit: () -> Unit) {

    private val handler = Handler(Looper.getMainLooper())
    private val files = DefaultAndroidFiles(context.assets, context.filesDir)
    private val gl = glStandIn()
    private val runnables = ArrayList<Runnable>()

    private var width = 0
    private var height = 0
    private var resizePending = false
    private var created = false
    private var resumed = false
    private var paused = false
    private var disposed = false
    private var lastFrameTime = 0L
    private var deltaTime = 0f
    private var frameId = 0L
    private var inputProcessor: InputProcessor? = null

    /**
     * getFramesPerSecond is a fixed 1000 / 16 = 62 here, where libGDX's counts real frames.
     * Density, display and the other queries not listed give 0, false, null or "" here.
     */
    private val graphics: Graphics = standIn(Graphics::class.java) { m, _ ->
        when (m.name) {
            "getWidth", "getBackBufferWidth" -> width
            "getHeight", "getBackBufferHeight" -> height
            "getDeltaTime", "getRawDeltaTime" -> deltaTime
            "getFrameId" -> frameId
            "getFramesPerSecond" -> 1000 / FRAME_MS
            "getType" -> Graphics.GraphicsType.AndroidGL
            "getGL20" -> gl
            "isContinuousRendering" -> true
            else -> defaultFor(m.returnType)
        }
    }

    /**
     * Only the input processor is kept. Touch queries such as getX, isTouched or justTouched
     * always answer 0 or false here, while libGDX's track the touches, so only InputProcessor
     * callbacks see input.
     */
    private val input: Input = standIn(Input::class.java) { m, args ->
        when (m.name) {
            "setInputProcessor" -> { inputProcessor = args!![0] as InputProcessor?; null }
            "getInputProcessor" -> inputProcessor
            else -> defaultFor(m.returnType)
        }
    }

    private val app = standIn(Application::class.java) { m, args ->
        when (m.name) {
            "getType" -> Application.ApplicationType.Android
            "getVersion" -> Build.VERSION.SDK_INT
            "getApplicationListener" -> listener
            "getGraphics" -> graphics
            "getInput" -> input
            "getFiles" -> files
            "log" -> Log.i(args!![0] as String, args[1] as String, args.getOrNull(2) as Throwable?)
            "error" -> Log.e(args!![0] as String, args[1] as String, args.getOrNull(2) as Throwable?)
            "debug" -> Log.d(args!![0] as String, args[1] as String, args.getOrNull(2) as Throwable?)
            "postRunnable" -> synchronized(runnables) { runnables.add(args!![0] as Runnable) }
            "exit" -> handler.post { onExit() }
            else -> defaultFor(m.returnType)
        }
    }

    private val frame = Runnable { drawFrame() }

    init {
        GdxNativesLoader.load()
        setGdx()
    }

    private fun setGdx() {
        Gdx.app = app
        Gdx.graphics = graphics
        Gdx.files = files
        Gdx.input = input
        Gdx.gl = gl
        Gdx.gl20 = gl
        // gl30 is always null here, so code that checks for GL ES 3.0 never gets it.
        Gdx.gl30 = null
    }

    /** The drawing surface's size in pixels (0 until it is known). */
    fun setSize(width: Int, height: Int) {
        if (width == this.width && height == this.height) return
        this.width = width
        this.height = height
        resizePending = true
    }

    fun resume() {
        if (disposed || resumed) return
        resumed = true
        if (created && paused) {
            setGdx()
            listener.resume()
        }
        paused = false
        lastFrameTime = 0L
        handler.removeCallbacks(frame)
        handler.postDelayed(frame, FRAME_MS.toLong())
    }

    fun pause() {
        if (disposed || !resumed) return
        resumed = false
        handler.removeCallbacks(frame)
        if (created) {
            setGdx()
            listener.pause()
        }
        paused = true
    }

    fun dispose() {
        if (disposed) return
        pause()
        disposed = true
        if (created) {
            setGdx()
            listener.dispose()
        }
    }

    private fun drawFrame() {
        if (!resumed) return
        handler.postDelayed(frame, FRAME_MS.toLong())
        if (width <= 0 || height <= 0) return
        setGdx()
        if (!created) {
            created = true
            listener.create()
        }
        if (resizePending) {
            resizePending = false
            listener.resize(width, height)
        }
        val now = SystemClock.uptimeMillis()
        deltaTime = if (lastFrameTime == 0L) 0f else (now - lastFrameTime) / 1000f
        lastFrameTime = now
        val pending = synchronized(runnables) { runnables.toList().also { runnables.clear() } }
        pending.forEach { it.run() }
        listener.render()
        frameId++
    }

    /** Hands a touch event to the InputProcessor set with Gdx.input.inputProcessor. */
    fun touch(event: MotionEvent) {
        val processor = inputProcessor ?: return
        setGdx()
        val index = event.actionIndex
        val pointer = event.getPointerId(index)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN ->
                processor.touchDown(event.getX(index).toInt(), event.getY(index).toInt(), pointer, Input.Buttons.LEFT)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL ->
                processor.touchUp(event.getX(index).toInt(), event.getY(index).toInt(), pointer, Input.Buttons.LEFT)
            MotionEvent.ACTION_MOVE -> for (i in 0 until event.pointerCount)
                processor.touchDragged(event.getX(i).toInt(), event.getY(i).toInt(), event.getPointerId(i))
        }
    }

    private companion object {
        const val FRAME_MS = 16

        fun defaultFor(type: Class<*>): Any? = when (type) {
            java.lang.Boolean.TYPE -> false
            java.lang.Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            java.lang.Float.TYPE -> 0f
            java.lang.Double.TYPE -> 0.0
            java.lang.Short.TYPE -> 0.toShort()
            java.lang.Byte.TYPE -> 0.toByte()
            java.lang.Character.TYPE -> 0.toChar()
            String::class.java -> ""
            else -> null
        }

        /** An implementation of [type] whose methods [handler] answers; equals/hashCode/toString are by identity. */
        fun <T> standIn(type: Class<T>, handler: (Method, Array<Any?>?) -> Any?): T {
            val name = "${type.simpleName} stand-in"
            return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, m, args ->
                when (m.name) {
                    "equals" -> proxy === args!![0]
                    "hashCode" -> System.identityHashCode(proxy)
                    "toString" -> name
                    else -> handler(m, args).takeIf { m.returnType != Void.TYPE }
                }
            })
        }

        /** A GL20 that draws nothing: shaders compile, programs link, glGen and glCreate calls hand out ids. */
        fun glStandIn(): GL20 {
            var nextId = 1
            return standIn(GL20::class.java) { m, args ->
                when (m.name) {
                    "glGetShaderiv", "glGetProgramiv" -> {
                        val pname = args!![1] as Int
                        val result = args[2] as IntBuffer
                        result.put(0, if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) 1 else 0)
                    }
                    "glCreateShader", "glCreateProgram", "glGenTexture", "glGenBuffer", "glGenFramebuffer",
                    "glGenRenderbuffer" -> nextId++
                    "glGenTextures", "glGenBuffers", "glGenFramebuffers", "glGenRenderbuffers" -> {
                        val ids = args!![1] as IntBuffer
                        repeat(args[0] as Int) { ids.put(ids.position() + it, nextId++) }
                    }
                    else -> defaultFor(m.returnType)
                }
            }
        }
    }
}
