/*
 * Runs a libGDX live wallpaper on Android. The service builds one WallpaperApp and hands out
 * WallpaperEngine instances that pass pause, resume and surface sizes into the shared AppState.
 * WallpaperApp drives a state machine from render(). Init captures the screen size. LoadEssentials
 * resets resources and starts a built-in pack load on a coroutine, a purchase check or a Glide
 * file download. The wait states show a loading screen until sprites report loaded, and then
 * layers are built and drawn every frame. Failures lead to NeedRestart or NetworkError, from which
 * a timed action or a retry tap returns to Init. State, job, busy and errorCount are touched by
 * the render loop, Glide callbacks and main-dispatcher coroutines.
 */
package com.drasania.fire

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.view.SurfaceHolder
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.data.PacketFactory
import app.data.PacketSource
import app.fire.support.AppSettings
import app.fire.support.AppState
import app.fire.support.FrameSmoother
import app.fire.support.PreviewWrapper
import app.fire.support.PurchaseDialog
import app.fire.support.ResizeMonitor
import app.fire.support.RotationTracker
import app.fire.support.TimedAction
import app.sprite.AnimatedSpriteButton
import app.sprite.FireworksEffect
import app.sprite.FlashEffect
import app.wallpaper.LoadingScreen
import app.wallpaper.LoadingSprites
import app.wallpaper.SpriteSizer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.sqrt
import kotlin.system.exitProcess

class LwLauncher : AndroidLiveWallpaperService() {
    /**
     * Created once in onCreateApplication and passed to initialize, so every engine drives the
     * same app instance.
     */
    private lateinit var app: WallpaperApp
    private lateinit var context: Context
    @Volatile
    private var busy = false
    /**
     * The screen size is captured only in the Init state from Gdx.graphics. It is then used for
     * the viewport, layer sizing, the retry button and resize detection.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Written by the render loop, coroutines, Glide callbacks and onDestroy. Each writer simply
     * overwrites the current value.
     */
    private var state = LauncherState.Init
    /**
     * Holds the latest launched load coroutine, so a reset or resize can cancel it.
     */
    private var job: Job? = null
    /**
     * Counts consecutive unparseable downloads in loadFromFile and is reset to 0 after a
     * successful parse.
     */
    private var errorCount = 0
    /**
     * Compass, wakelock, accelerometer and gyroscope are turned off before initialize. context is
     * assigned here, before the app is built.
     */
    override fun onCreateApplication() {
        super.onCreateApplication()
        val config = AndroidApplicationConfiguration()
        config.useCompass = false
        config.useWakelock = false
        config.useAccelerometer = false
        config.useGyroscope = false
        context = applicationContext
        app = WallpaperApp()
        initialize(app, config)
    }

    /**
     * Every engine is a new WallpaperEngine, and all of them share the single app and the AppState
     * flags.
     */
    override fun onCreateEngine(): Engine {
        return WallpaperEngine()
    }

    inner class WallpaperEngine : AndroidWallpaperEngine() {
        override fun onPause() {
            // The isInitialized check keeps onPause from reading context before
            // onCreateApplication has assigned it.
            if(this@LwLauncher::context.isInitialized)
                PreviewWrapper.antiAnr(context, isPreview)
            AppState.paused = true
            super.onPause()
        }

        override fun onResume() {
            super.onResume()
            AppState.paused = false
        }

        override fun onSurfaceChanged(
            holder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int
        ) {
            // A zero height, or a height equal to the last one captured by render, is ignored. The
            // preview flag is set only when the new size has the same orientation as the stored
            // AppState size. For example, stored 1920x1080 with new 2400x1080 sets it, while new
            // 1080x2400 does not. Square sizes match neither side.
            if (height != 0 && screenHeight != height) {
                if (isPreview && ((AppState.width > AppState.height && width > height) || (AppState.height > AppState.width && height > width))) {
                    AppState.previewing = true
                }
                AppState.width = width
                AppState.height = height
            }
            super.onSurfaceChanged(holder, format, width, height)
        }
    }

    /**
     * Receives the libGDX lifecycle through ApplicationAdapter and taps through InputProcessor.
     * Only touchDown acts, and only in the NetworkError state.
     */
    inner class WallpaperApp : ApplicationAdapter(), InputProcessor {
        /**
         * Uptime in milliseconds before which checkTextureReady skips its test.
         */
        private var nextCheckTime: Long = 0

        private var batch: SpriteBatch? = null
        private var levelData: PacketSource? = null
        private var loadingScreen: LoadingScreen? = null
        private var sprites: LoadingSprites? = null
        private var gameLayer: FireworksEffect? = null
        private var overlay: FlashEffect? = null
        private var packId = 0
        private var background: Sprite? = null
        private var rotationTracker: RotationTracker? = null
        private var isLandscape = false

        private lateinit var prefs: AppSettings
        private var sleeping = false
        private var powerManager: PowerManager? = null
        private var hasModernApi = false
        private var retryButton: AnimatedSpriteButton? = null
        /**
         * restartDelay paces the NeedRestart to Init return, frameTimer supplies a per-frame scale
         * for the effects, and resizeMonitor compares the surface with the captured width and
         * height.
         */
        private val restartDelay = TimedAction()
        private val frameTimer = FrameSmoother()
        private val resizeMonitor = ResizeMonitor()

        /**
         * Called only from WaitElaboration once sprites report loaded. Both effect layers get the
         * size SpriteSizer computes, the same instructions and the same atlas. Any exception,
         * including a failed !! assertion, sends the state to NeedRestart and leaves
         * AppState.loading set.
         */
        private fun createLayers() {
            try {
                background = sprites!!.getSprite()
                val size = SpriteSizer()
                    .computeSize(batch!!, background!!, screenWidth.toFloat(), screenHeight.toFloat(), prefs)
                val levelInstructions = levelData!!.info!!.instructions!!
                gameLayer = FireworksEffect(context, 1, size[0], size[1], levelInstructions, sprites!!.getAtlas()!!)
                overlay = FlashEffect(context, 1, size[0], size[1], levelInstructions, sprites!!.getAtlas()!!)

                AppState.loading = false
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
                state = LauncherState.NeedRestart
            }
        }

        /**
         * Runs at most once every 2000 ms. If the background texture or the first atlas texture is
         * narrower than 2 pixels, the state goes to NeedRestart. For example, a pass at 10000 ms
         * defers the next test until after 12000 ms.
         */
        private fun checkTextureReady() {
            if ((SystemClock.uptimeMillis() > nextCheckTime)) {
                if ((sprites!!.getSprite()!!.texture.width < 2) || (sprites!!.getAtlas()!!.textures.elementAt(0).width < 2)) {
                    nextCheckTime = SystemClock.uptimeMillis()
                    state = LauncherState.NeedRestart
                } else {
                    nextCheckTime = SystemClock.uptimeMillis() + 2000
                }
            }
        }

        /**
         * The active job is cancelled before the fields it assigns are released. sprites is
         * reloaded rather than disposed, and overlay and levelData are only dropped. A garbage
         * collection is requested at the end.
         */
        private fun disposeResources() {
            if (job?.isActive == true)
                job?.cancel()
            batch?.dispose()
            batch = null
            sprites?.reload()
            sprites = null
            loadingScreen?.dispose()
            loadingScreen = null
            gameLayer?.dispose()
            gameLayer = null
            overlay = null
            levelData = null
            retryButton?.dispose()
            retryButton = null
            System.gc()
        }

        /**
         * The viewport and clear run every frame whatever the state. glClearColor comes after
         * glClear, so the color set here applies to the next frame's clear.
         */
        private fun renderFrame() {
            sleeping = false
            // Clear the screen
            Gdx.gl.glViewport(0, 0, screenWidth, screenHeight)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            Gdx.gl.glClearColor(0.035f, 0.031f, 0.003f, 1f)

            when (state) {
                LauncherState.Init -> {
                    // Stays in Init until libGDX reports a nonzero height.
                    if (Gdx.graphics.height != 0) {
                        screenHeight = Gdx.graphics.height
                        screenWidth = Gdx.graphics.width
                        state = LauncherState.LoadEssentials
                    }
                }

                LauncherState.LoadEssentials -> {
                    loadEssentials()
                }

                LauncherState.WaitNetworkResponse -> {
                    batch?.let {
                        // The loading screen's callback requests a restart. Of the resizeMonitor
                        // callbacks, the first leads to NeedRestart and the second to Init; both
                        // cancel the running job first.
                        loadingScreen?.update(it) {
                            state = LauncherState.NeedRestart
                        }
                    }
                    resizeMonitor.onSurfaceChanged(context, screenHeight, screenWidth, {
                        job?.cancel()
                        state = LauncherState.NeedRestart
                    }, {
                        job?.cancel()
                        AppState.loading = false
                        state = LauncherState.Init
                    })
                }

                LauncherState.WaitElaboration -> {
                    batch?.let {
                        loadingScreen?.update(it) {
                            state = LauncherState.NeedRestart
                        }
                    }
                    resizeMonitor.onSurfaceChanged(context, screenHeight, screenWidth, {
                        job?.cancel()
                        state = LauncherState.NeedRestart
                    }, {
                        job?.cancel()
                        AppState.loading = false
                        state = LauncherState.Init
                    })
                    // The resizeMonitor callbacks above may already have moved the state to
                    // NeedRestart or Init. Returning keeps createLayers from building layers for a
                    // pass that is being torn down.
                    if (sprites?.checkLoaded() == true) {
                        if (state == LauncherState.NeedRestart || state == LauncherState.Init)
                            return
                        createLayers()
                        if (state == LauncherState.NeedRestart || state == LauncherState.Init)
                            return
                        state = LauncherState.DisposeLoading
                    }
                }

                LauncherState.DisposeLoading -> {
                    // Disposal takes one frame, and drawing starts on the next.
                    loadingScreen?.dispose()
                    loadingScreen = null
                    state = LauncherState.RunNormally
                }

                LauncherState.NetworkError -> {
                    // Reached from Glide's onLoadFailed or a failed purchase check. If any needed
                    // field is null, the !! throws and the catch moves to NeedRestart.
                    try {
                        batch!!.begin()
                        loadingScreen!!.draw(batch!!)
                        retryButton!!.draw(batch!!)
                        batch!!.end()
                        // touchDown only marks the tap; the retry is acted on here, on the
                        // render thread, and the flag is cleared so one tap retries once.
                        if (retryButton!!.wasTapped) {
                            AppState.loading = false
                            state = LauncherState.Init
                            retryButton!!.wasTapped = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        state = LauncherState.NeedRestart
                    }
                }

                LauncherState.NeedRestart -> {
                    // Called every frame. The state returns to Init only when TimedAction runs the
                    // block.
                    restartDelay.runAfterDelay {
                        AppState.loading = false
                        state = LauncherState.Init
                    }
                }

                LauncherState.RunNormally -> {
                    // A new launch from the preview resets to Init, but the rest of this frame still runs.
                    // Drawing below is skipped because the state is no longer RunNormally.
                    if(AppState.wallpaperLaunched){
                        AppState.loading = false
                        state = LauncherState.Init
                        AppState.wallpaperLaunched = false
                    }
                    try {
                        // Here both resize callbacks only change state and do not cancel job,
                        // since loading has finished in this state.
                        resizeMonitor.onSurfaceChanged(context, screenHeight, screenWidth, {
                            state = LauncherState.NeedRestart
                        }, {
                            AppState.loading = false
                            state = LauncherState.Init
                        })
                        // checkTextureReady may switch to NeedRestart, so drawing is gated on the
                        // state afterwards.
                        checkTextureReady()
                        if (state == LauncherState.RunNormally) {
                            val smooth = frameTimer.smoothFrameScale()
                            batch!!.begin()
                            // Order sets layering: background first, then fireworks, then flashes
                            // on top.
                            background!!.draw(batch!!)
                            gameLayer!!.drawFireworks(batch!!, smooth)
                            overlay!!.drawFlashes(batch!!, smooth)
                            batch!!.end()
                            // A rotation change rebuilds everything from Init at the new size.
                            if (rotationTracker!!.checkRotationChanged()) {
                                AppState.loading = false
                                state = LauncherState.Init
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        // A drawing failure also asks the preview to close before the restart.
                        PreviewWrapper.sendClosePreview(context)
                        state = LauncherState.NeedRestart
                    }
                }
            }
        }

        /**
         * The AppState.loading guard makes repeat calls no-ops while a load is in flight. The flag
         * is cleared by createLayers, the failure paths and the reset callbacks. A zero height
         * broadcasts closeApp and ends the process.
         */
        private fun loadEssentials() {
            try {
                if (AppState.loading)
                    return
                if (Gdx.graphics.height == 0) {
                    AppState.loading = false
                    state = LauncherState.Init
                    LocalBroadcastManager.getInstance(context.applicationContext).sendBroadcast(Intent(context.packageName + ".closeApp"))
                    exitProcess(0)
                }
                // loading and the new state are set before disposeResources. busy is cleared so
                // the next Glide ready callback is accepted.
                AppState.loading = true
                busy = false
                state = LauncherState.WaitNetworkResponse
                disposeResources()

                batch = SpriteBatch()

                isLandscape = screenWidth >= screenHeight
                hasModernApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
                powerManager = context.getSystemService(POWER_SERVICE) as PowerManager
                prefs = AppSettings.getInstance(context.applicationContext)
                startLoadInternal()

                try {
                    // A failure here only records NeedRestart, and the rest of the method still
                    // runs.
                    loadingScreen = LoadingScreen(screenWidth.toFloat(), screenHeight.toFloat())
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    state = LauncherState.NeedRestart
                }

                // The pack id is offset by the subscription tier
                val subscriptionType = prefs.picTypePref.value
                val packIndex = prefs.picIdsPref.value
                // For example, "basic" with index 3 gives 1003 and "premium" with index 3 gives
                // 2003. Any other type gives 1000 whatever the index.
                var id = 1000
                if (subscriptionType == "basic") {
                    id = 1000 + packIndex
                } else if (subscriptionType == "premium") {
                    id = packIndex + 2000
                }
                packId = id

                // diagonal is the geometric mean of the sides. For 1080x1920 it is 1440, so the
                // button is 504 wide and about 117.9 high, centred on x 540 and y 1920*0.8 - 288 =
                // 1248.
                val diagonal = sqrt(screenWidth.toFloat() * screenHeight)
                val buttonWidth = diagonal * 0.35f
                retryButton = AnimatedSpriteButton(
                    "drawables/retry.png",
                    0.5f * screenWidth,
                    screenHeight * 0.8f - 0.2f * diagonal,
                    buttonWidth,
                    buttonWidth * 0.234f
                )
                AppState.packId = packId

                // When the token pref holds the single-space value, the purchase check runs first.
                // Success goes on to loadWallpaper and failure goes to NetworkError. The return
                // keeps a second load from starting.
                if (prefs.purchaseTokenPref.value == " ") {
                    PurchaseDialog(context).verifyPurchase("0", {
                        loadWallpaper(this@LwLauncher)
                    }, {
                        state = LauncherState.NetworkError
                    })
                    return
                }
                if (prefs.isLocalPack) {
                    // A built-in pack is built on a main-dispatcher coroutine. The move to
                    // WaitElaboration happens only if the state is still WaitNetworkResponse, so a
                    // restart or reset set meanwhile is kept.
                    job = CoroutineScope(Dispatchers.Main).launch {
                        levelData = PacketFactory().createBuiltIn(context, packId, screenWidth >= screenHeight)
                        rotationTracker = RotationTracker(context)
                        sprites = LoadingSprites(context, levelData!!, 2) {
                            state = LauncherState.NeedRestart
                        }
                        if (state == LauncherState.WaitNetworkResponse)
                            state = LauncherState.WaitElaboration
                    }
                    return
                }
                loadWallpaper(this@LwLauncher)
            } catch (e: ArrayIndexOutOfBoundsException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
                state = LauncherState.NeedRestart
            }
        }

        /**
         * Clearing wallpaperLaunched here keeps RunNormally from resetting to Init as soon as the
         * new load finishes.
         */
        private fun startLoadInternal() {
            AppState.wallpaperLaunched = false
            AppState.ignoreOverlay(false)
        }

        /**
         * While the screen is off, the render thread sleeps 150 ms per frame and draws nothing.
         */
        private fun pauseFrame() {
            sleeping = true
            try {
                Thread.sleep(150)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        private fun loadWallpaper(launcher: LwLauncher) {
            AppState.ignoreOverlay(false)

            // The per-pack stored link is used unless it is the single-space value. Otherwise the
            // server prefix is joined with packId, so prefix P and pack 1003 give P1003.
            val serverPicPath = prefs.serverPicPathPref.value + packId
            val customImageUrl = prefs.getPicLink(packId.toString())
            val picPath = if (customImageUrl == " ") {
                serverPicPath
            } else {
                customImageUrl
            }
            val version = prefs.fileVersionPref.getValue(packId)

            // The version signature makes a changed file version miss the disk cache. DATA keeps
            // the downloaded file, the memory cache is skipped, and requests time out after 6000
            // ms.
            Glide.with(context)
                .setDefaultRequestOptions(RequestOptions().timeout(6000))
                .asFile()
                .load(picPath)
                .signature(ObjectKey(version))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(true)
                .into(object : CustomTarget<File>() {
                    override fun onResourceReady(result: File, transition: Transition<in File>?) {
                        // busy admits only the first ready callback per loadEssentials pass, so one
                        // loadFromFile runs at a time. It is volatile because Glide's callback and
                        // the render loop touch it from different threads, and loadEssentials clears
                        // it for the next load.
                        if (!launcher.busy) {
                            launcher.busy = true
                            launcher.job = CoroutineScope(Dispatchers.Main).launch {
                                loadFromFile(launcher, result, customImageUrl, serverPicPath)
                            }
                        }
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        // Clearing loading lets the retry tap's Init to LoadEssentials pass start
                        // a new load.
                        launcher.state = LauncherState.NetworkError
                        AppState.loading = false
                    }

                    // Only clears the loading flag, so the next LoadEssentials pass is not
                    // skipped.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        AppState.loading = false
                    }
                })
        }

        /**
         * Parses the downloaded file into levelData and builds sprites. It keeps each pass to at
         * least 500 ms before moving to WaitElaboration. When no custom link is stored, the server
         * path is saved as the pack's link, so the next loadWallpaper takes it from getPicLink.
         */
        private suspend fun loadFromFile(
            launcher: LwLauncher,
            result: File,
            customImageUrl: String,
            serverPicPath: String
        ) {
            val startTime = SystemClock.uptimeMillis()
            if (customImageUrl == " ") {
                prefs.setPicLink(packId.toString(), serverPicPath)
            }
            levelData = PacketFactory().createFromFile(context, packId, result, isLandscape)
            // A null result means the file could not be parsed. That file is deleted and the
            // loading flag is cleared.
            if (levelData == null) {
                result.delete()
                AppState.loading = false
                // Escalates across consecutive failures. The first failure resets to Init. The
                // second also broadcasts closePreview. The third broadcasts closeApp and ends the
                // process.
                when (launcher.errorCount) {
                    2 -> {
                        launcher.state = LauncherState.Init
                        LocalBroadcastManager.getInstance(context.applicationContext).sendBroadcast(
                            Intent(context.packageName + ".closeApp")
                        )
                        exitProcess(0)
                    }
                    1 -> {
                        launcher.state = LauncherState.Init
                        LocalBroadcastManager.getInstance(context.applicationContext).sendBroadcast(
                            Intent(context.packageName + ".closePreview")
                        )
                    }
                    0 -> {
                        launcher.state = LauncherState.Init
                    }
                }
                launcher.errorCount++
                FirebaseCrashlytics.getInstance().recordException(Throwable("Data is null on LW"))
                return
            }
            try {
                sprites = LoadingSprites(context, levelData!!, 2) {
                    launcher.state = LauncherState.NeedRestart
                }
                // Reached only after LoadingSprites is constructed, so the failure ladder restarts
                // from its first step.
                launcher.errorCount = 0
                val currentTime = SystemClock.uptimeMillis()
                // For example, if parsing took 120 ms, the coroutine waits 380 ms more. If it took
                // 600 ms, there is no wait.
                val delay = 500 - (currentTime - startTime)
                if (delay > 0) {
                    delay(delay)
                }
                rotationTracker = RotationTracker(context)
                // As in the built-in path, this leaves a NeedRestart or Init set during the load
                // untouched.
                if (launcher.state == LauncherState.WaitNetworkResponse)
                    launcher.state = LauncherState.WaitElaboration
            } catch (e: NullPointerException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
                launcher.state = LauncherState.NeedRestart
            }
        }

        /**
         * Registers this app as the input processor, so touchDown can mark retry taps.
         */
        override fun create() {
            super.create()
            state = LauncherState.Init
            Gdx.input.inputProcessor = this
        }

        override fun dispose() {
            disposeResources()
        }

        override fun pause() {

        }

        override fun render() {
            super.render()
            // isInteractive is used from API 20 and isScreenOn below it. Before loadEssentials
            // sets powerManager, the null case counts as awake.
            val currentlySleeping = powerManager?.let {
                if (hasModernApi)
                    return@let !it.isInteractive
                return@let !it.isScreenOn
            }?:false
            sleeping = currentlySleeping
            if (currentlySleeping) {
                pauseFrame()
            } else {
                renderFrame()
            }
        }

        override fun resize(width: Int, height: Int) {
        }

        override fun resume() {
        }

        /**
         * Only marks the tap for renderFrame to act on. Returning false leaves the event
         * unconsumed.
         */
        override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            if (state == LauncherState.NetworkError) {
                if (retryButton?.hitTest(screenX, screenY) == true) {
                    retryButton?.wasTapped = true
                }

            }
            return false
        }

        override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            return false
        }

        override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
            return false
        }

        override fun mouseMoved(screenX: Int, screenY: Int): Boolean {
            return false
        }

        override fun scrolled(amountX: Float, amountY: Float): Boolean {
            return false
        }

        /**
         * Reports every key-down as handled, while the other input methods report events as not
         * handled.
         */
        override fun keyDown(keycode: Int): Boolean {
            return true
        }

        override fun keyUp(keycode: Int): Boolean {
            return false
        }

        override fun keyTyped(character: Char): Boolean {
            return false
        }
    }

    /**
     * Normal flow is Init, LoadEssentials, WaitNetworkResponse, WaitElaboration, DisposeLoading,
     * RunNormally. NetworkError and NeedRestart lead back to Init.
     */
    enum class LauncherState {
        Init, LoadEssentials, WaitNetworkResponse, WaitElaboration, DisposeLoading, RunNormally, NetworkError, NeedRestart
    }

    override fun onDestroy() {
        // Marks the launcher for restart and not loading, so no further loading proceeds as if it
        // were running.
        state = LauncherState.NeedRestart
        AppState.loading = false
        super.onDestroy()
    }
}
