/*
 * Shows an animated preview of one selected picture inside a libGDX view embedded in a fragment,
 * with toolbar buttons to set, share or upgrade. The inner renderer runs a state machine once per
 * frame. It sizes the surface, builds a picture packet from bundled data or a Glide download,
 * waits for the sprites to load, builds two effect layers, reveals the buttons, and then draws the
 * picture with its effects. The mState field is written by the GL thread, the UI thread and
 * background coroutines. navigateBack parks it at Undefined, and the asynchronous transitions
 * check it before advancing. UI work requested from other threads goes through runWhenReady, which
 * posts to the UI thread only while the view and activity are alive. GL resources are released
 * when the view is destroyed, before each reload, and before the wallpaper picker is opened.
 */
package com.drasania.fire.activities

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.transition.TransitionInflater
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.drasania.fire.R
import com.drasania.fire.customs.ImageButtonView
import com.drasania.fire.customs.SimpleTextButton
import com.drasania.fire.utilities.AdManager
import app.fire.support.AppState
import app.fire.support.BillingState
import app.fire.support.RotationTracker
import app.fire.support.EventBus
import app.fire.support.FragmentNavigator
import app.fire.support.FrameSmoother
import app.fire.support.AppSettings
import app.fire.support.ResizeMonitor
import app.fire.support.ViewClickListener
import app.fire.support.WallpaperPicker
import app.fire.support.viewBinding
import app.data.PacketFactory
import app.data.PacketSource
import app.dialogs.PremiumPopupController
import app.dialogs.UnlockPremiumDialog
import app.sprite.FireworksEffect
import app.sprite.FlashEffect
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.wallpaper.SpriteSizer
import app.wallpaper.LoadingScreen
import app.wallpaper.LoadingSprites
import ui.binding.PreviewBinding

/**
 * onAttach must run before onViewCreated, because it fills activity and prefs, which setupPreview
 * and the renderer read.
 */
class ShowPreviewFragment : AndroidFragmentApplication() {

    /**
     * Created in loadResources and disposed in releaseResources; draw paths read it with !! or
     * ?.let, so it is non-null only between those two calls.
     */
    private var batch: SpriteBatch? = null
    /**
     * Loading scene drawn while waiting; the DisposeLoading state disposes it one frame before
     * normal drawing starts.
     */
    private var scene: LoadingScreen? = null
    /**
     * Assigned from a coroutine on Dispatchers.Default and read on the GL thread by setupLayers.
     */
    private var packet: PacketSource? = null
    /**
     * Keeps ActivateButtons from posting setBasicVisible more than once; setBasicVisible resets it
     * to false.
     */
    private var activated = false
    /**
     * Pixel sizes taken from resources in setupPreview and read only by scaledSize.
     */
    private var screenHeight = 0f
    private var screenWidth = 0f
    private var analytics: FirebaseAnalytics? = null
    private var subscription: Disposable? = null
    /**
     * One flag shared by every button bound through bindButton; while any press is pending, other
     * presses skip the click animation.
     */
    private var buttonPressed = false
    private lateinit var prefs: AppSettings
    private lateinit var activity: FragmentActivity
    /**
     * Most recent background load coroutine; releaseResources cancels it if it is still active.
     */
    private var job: Job? = null
    private var pid = 0
    /**
     * Set by the Glide callback so only the first delivered file starts parsing; loadResources and
     * handleError clear it again.
     */
    @Volatile
    private var mLoading = false
    /**
     * True for a premium picture that is not yet unlocked and not covered by a purchase; the set
     * button then opens the unlock dialog instead of launching.
     */
    private var locked = false
    private var mLoader: LoadingSprites? = null
    private var layer: FireworksEffect? = null
    private var flashLayer: FlashEffect? = null
    /**
     * Expected to be "basic" or "premium"; any other value leaves the remote id computed in
     * loadResources and setupLayers at 0.
     */
    private var type = "basic"
    private var watermark = ""
    private var premium = true
    /**
     * Once false, none of setupPreview, initSize or setBasicVisible touch the ad-free button's
     * visibility again.
     */
    private var showAdButton = true
    private var mState = LoadState.Init

    private val binding by viewBinding(PreviewBinding::bind)

    /**
     * Normal path: Init, LoadEssentials, WaitNetworkResponse, WaitElaboration, ActivateButtons,
     * DisposeLoading, RunNormally, then LaunchLW and LwLaunched after the set button. NetworkError
     * waits for retry, and Undefined is set by navigateBack; the render loop takes no action in
     * either LwLaunched or Undefined.
     */
    private enum class LoadState {
        Init,LoadEssentials, WaitNetworkResponse,
        WaitElaboration, ActivateButtons, DisposeLoading,
        RunNormally, LaunchLW, LwLaunched, NetworkError,
        Undefined
    }

    /**
     * True only while the fragment has a view and its activity is neither finishing nor destroyed.
     */
    private fun isAlive() = !(view==null || activity.isFinishing || activity.isDestroyed)

    private fun updateLockIcon(){
        if(locked){
            binding.previewTBar.showPreviewSet.setIcon(R.drawable.all_set_locked)
        }else{
            binding.previewTBar.showPreviewSet.setIcon(R.drawable.all_set)
        }
    }

    /**
     * Every field is nulled after disposal, so a second call disposes nothing twice. flashLayer
     * and packet are only dropped, not disposed.
     */
    private fun releaseResources(){
        // The load coroutine is cancelled before the objects it fills are dropped.
        if(job?.isActive == true){
            job?.cancel()
        }
        try{
            batch?.dispose()
            batch = null
            mLoader?.reload()
            mLoader = null
            scene?.dispose()
            scene = null
            layer?.dispose()
            layer = null
            flashLayer = null
            packet = null
        }catch (e : IllegalArgumentException) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            navigateBack()
        }
    }

    private fun navigateBack(){
        // Undefined sends the render loop into its empty else branch at once and stops
        // WaitElaboration from advancing.
        mState = LoadState.Undefined
        runWhenReady{
            val navigator = FragmentNavigator.getInstance(activity.applicationContext)
            // The fragment swap is posted to the UI thread and is dropped if the view is already
            // gone.
            navigator.swapFragmentDetached(activity,"picsScreenFrag","showPreviewFrag")
        }
    }

    /**
     * Handles string events from EventBus. A watched ad only clears the lock for this session and
     * writes nothing to prefs. A purchase also hides the ad-free button and stops later code from
     * showing it again.
     */
    private fun onAnalyticsEvent(purpose:String?){
        if(purpose == "myCorrectlyAdWatched"){
            if(locked) {
                runWhenReady {
                    locked = false
                    binding.previewTBar.showPreviewSet.setIcon(R.drawable.all_set)
                }
            }
        } else if(purpose == "billingStateChange" && BillingState.isPurchased()){
            runWhenReady {
                locked=false
                binding.previewTBar.showPreviewSet.setIcon(R.drawable.all_set)
                binding.previewTBar.adFreePreview.visibility = View.GONE
                showAdButton = false
            }
        }
    }

    /**
     * The press plays the animation only if no other press is pending. The release always runs the
     * action and then clears the flag, so the action runs even when its press was ignored.
     */
    private fun bindButton(b:ImageButtonView,action:() -> Unit){
        b.setOnButtonListener(object : ImageButtonView.OnButtonListener {
            override fun onPress() {
                if(!buttonPressed){
                    buttonPressed = true
                    b.playClickAnimation()
                }
            }

            override fun onRelease() = run {
                action()
                buttonPressed = false
            }

        })
    }

    private fun setClickAction(v:View,action:() -> Unit){
        v.setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(clickedView: View) {
                action()
            }
        })
    }

    /**
     * Scales a size by screen height and damps it on screens taller than ratio. For 1920x1080
     * (1.78, not above 2.056): 17*0.001458333*1920 ≈ 47.6. For 2400x1080 (2.22):
     * 17*0.001458333*2400 ≈ 59.5, times 1+2.056-2.222 ≈ 0.834, giving ≈ 49.6.
     */
    private fun scaledSize(size : Float, ratio: Float = 2.056f): Float{
        return if(screenHeight/screenWidth<=ratio){
            (size*0.001458333f*screenHeight)
        }else{
            (size*0.001458333f*screenHeight)*(1+ratio-screenHeight/screenWidth)
        }
    }

    /**
     * Resets to Init and clears both loading flags, so the next frame can start loading from
     * scratch.
     */
    private fun handleError(e:Exception? = null){
        e?.run{
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        mState = LoadState.Init
        mLoading = false
        AppState.loading = false
    }

    /**
     * The action is dropped silently when the view is gone. An NPE from posting is recorded and
     * resets loading.
     */
    private fun runWhenReady(action:()->Unit){
        if(view!=null && isAlive()){
            try{
                runOnUiThread{runIfViewReady(action)}
            }catch (e:NullPointerException){
                handleError(e)
            }
        }
    }

    /**
     * The view is checked again on the UI thread, because it can be destroyed between the post and
     * the run. A missing view or an IllegalStateException from the action resets loading through
     * handleError.
     */
    private fun runIfViewReady(action:()->Unit){
        try{
            if(view!=null) action() else handleError()
        }catch (e:IllegalStateException){
            handleError(e)
        }
    }

    /**
     * Runs from onViewCreated. Screen sizes are read first because scaledSize depends on them. The
     * toolbar stays hidden until loading finishes, and the GL surface is added only after the card
     * has its layout.
     */
    private fun setupPreview(){
        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()
        val config = AndroidApplicationConfiguration()
        // The renderer's own code reads neither sensor.
        config.useAccelerometer = true
        config.useGyroscope = true

        setupButtons()

        binding.settingsBar.root.background =
            VectorDrawableCompat.create(activity.resources, R.drawable.settings_button_back, null)!!

        // The set button acts only in RunNormally, so presses during loading are ignored.
        bindButton(binding.previewTBar.showPreviewSet){
            when(mState){
                LoadState.RunNormally -> {
                    analytics?.logEvent("myButtonPress") {
                        param("myScreenName","showPreview")
                        param("myButtonName","setWallpaper")
                        param("myConfig","type: $type, lockedWallpaper: $locked")
                    }
                    if(locked){
                        // A successful unlock is stored per picture id under "lockedW", so it
                        // survives later visits, unlike an unlock from a watched ad.
                        UnlockPremiumDialog().showDialog(activity,this){
                            runWhenReady {
                                locked = false
                                prefs.putIndexedBoolean("lockedW",pid,false)
                                Snackbar.make(binding.previewCard,"Wallpaper Unlocked!",Snackbar.LENGTH_LONG).show()
                                binding.previewTBar.showPreviewSet.setIcon(R.drawable.all_set)
                            }
                        }
                    }else{
                        // The launch itself happens on the GL thread on the next frame, in the
                        // LaunchLW branch of renderFrame.
                        mState = LoadState.LaunchLW
                    }
                }
                else -> {}
            }
        }

        // Hidden rather than gone, so the layout keeps its space; setBasicVisible shows these once
        // loading is done.
        binding.previewTBar.showPreviewSet.visibility = View.INVISIBLE
        binding.previewTBar.sharePreview.visibility = View.INVISIBLE
        if(showAdButton){
            binding.previewTBar.adFreePreview.visibility = View.INVISIBLE
        }
        binding.settingsBar.root.visibility = View.INVISIBLE

        binding.retryButton.setListener(object : SimpleTextButton.ClickListener {

            override fun onClick() {

                // A click during a running ripple is ignored, so one ripple leads to at most one
                // retry.
                if(!binding.retryButton.isRippleRunning) {
                    binding.retryButton.startRipple()

                }
            }

            override fun onRippleEnd() {

                // Retry acts only in NetworkError; going back to Init makes the render loop reload
                // on its next frame.
                if(mState == LoadState.NetworkError){
                    mState = LoadState.Init
                    binding.retryButton.visibility = View.GONE

                }
            }
        })

        // Creates the GL surface that drives PreviewRenderer and gives it a fresh view id.
        val view = initializeForView(PreviewRenderer(), config).apply {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
        }

        // Real metrics include the system bars, so the ratio is that of the whole physical screen.
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.display!!.getRealMetrics(metrics)
        } else {
            this.windowManager.defaultDisplay.getRealMetrics(metrics)
        }

        // For example, 2400x1080 gives 2.222; a card 1000 px high then becomes 450 px wide.
        val ratio = metrics.heightPixels.toFloat()/metrics.widthPixels
        binding.previewCard.apply {
            // Posted so that the card's height is measured before the width is derived from it.
            // The card and its background drawable get the same corner radius.
            post {
                cornerRadius = scaledSize(17f)

                this.layoutParams.width = (this.height / ratio).toInt()
                val drawable = GradientDrawable()
                drawable.setColor(ResourcesCompat.getColor(resources,R.color.brightColor,null))
                drawable.cornerRadius = scaledSize(17f)
                background = drawable

                addView(view)
            }
        }
    }

    private fun setupButtons(){
        setClickAction(binding.previewTBar.backPreview){
            analytics?.logEvent("myButtonPress") {
                param("myScreenName","showPreview")
                param("myButtonName","backToolbar")
            }
            navigateBack()
        }
        bindButton(binding.previewTBar.sharePreview){
            // The shared text is a store link built from this app's package name.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.applicationContext.packageName
            )
            // A failed chooser launch, for example when no app handles the intent, shows a toast;
            // the analytics event is logged in every case.
            if(isAlive()){
                try {
                    startActivity(Intent.createChooser(intent,"Share this app with your friends..."))
                }catch (e:Exception){
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    Toast.makeText(activity,"We found no apps on your phone to handle sharing functionality!",Toast.LENGTH_LONG).show()
                }
            }
            analytics?.logEvent("myButtonPress") {
                param("myScreenName","showPreview")
                param("myButtonName","shareToolbar")
            }
        }
        // The ad-free button is bound only when the billing state equals 3. Otherwise it is hidden
        // and showAdButton is turned off.
        if(BillingState.currentState() == 3){
            bindButton(binding.previewTBar.adFreePreview) {
                PremiumPopupController().show(activity,this)
                analytics?.logEvent("myButtonPress") {
                    param("myScreenName","showPreview")
                    param("myButtonName","adFree")
                    param("myConfig","type: $type, lockedWallpaper: $locked")
                }
            }
        }else{
            showAdButton = false
            binding.previewTBar.adFreePreview.visibility = View.GONE
        }
    }

    /**
     * Stores the activity and settings, subscribes to EventBus until onDestroyView, and marks this
     * screen as current. tag!! requires the fragment to have been added with a tag.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = requireActivity()
        prefs = AppSettings.getInstance(activity.applicationContext)
        subscription = EventBus.observe(String::class.java)
            .subscribe{ onAnalyticsEvent(it) }
        analytics = Firebase.analytics
        analytics?.logEvent("myOpenScreen") {
            param("myScreenName","showPreview")
        }

        AppState.ignoreSwitch(true)
        FragmentNavigator.currentScreen = tag!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fade transition used when the fragment enters.
        enterTransition =
                TransitionInflater.from(requireContext()).inflateTransition(R.transition.fade)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        // The inflated layout is what binding binds on first access.
        return inflater.inflate(R.layout.activity_show_preview, container, false)
    }

    /**
     * The subscription is disposed first so that no bus event reaches a dying view. The global
     * loading flag is then cleared, and GL objects are released before the superclass tears down
     * the view.
     */
    override fun onDestroyView() {
        subscription?.dispose()
        AppState.loading = false
        AppState.ignoreSwitch(false)
        releaseResources()
        System.gc()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Shown again after being hidden: reclaims the switch flag and the current-screen name.
        if(!hidden) {

            AppState.ignoreSwitch(true)
            FragmentNavigator.currentScreen = tag!!
        }
    }

    override fun onResume() {
        // Returning from the wallpaper picker: LaunchLW released everything, so the preview
        // restarts from Init.
        if(mState == LoadState.LwLaunched) mState = LoadState.Init
        AppState.ignoreSwitch(true)
        super.onResume()
        FragmentNavigator.currentScreen = tag!!
    }

    /**
     * Reads the selected picture from AppState, computes the lock, builds the preview and shows
     * any pending unlock message.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppState.ignoreHidden(false)
        // Sets a deadline one second from now on the uptime clock.
        AppState.deadline = SystemClock.uptimeMillis()+1000

        pid = AppState.counter
        type = AppState.mode
        watermark = AppState.title
        AppState.ignoreCallback(Triple(pid,type,watermark))
        premium = type == "premium"
        // A re-attached fragment keeps its old state, so every new view starts loading from Init.
        mState = LoadState.Init
        // A premium picture with no stored flag defaults to locked unless a purchase exists; basic
        // pictures are never locked.
        locked = premium && prefs.getIndexedBoolean("lockedW",pid,true) && !BillingState.isPurchased()
        FirebaseCrashlytics.getInstance()
            .setCustomKey(
                "ShowPreview",
                "PicType: $type, PicId: $pid, nrOpen: ${prefs.appStartCountPref.value}")
        setupPreview()
        // 1: wallpaper was unlocked, 2: the rewarded video was not finished
        when(AppState.offset){
            1 -> {
                Snackbar.make(binding.previewCard,"Wallpaper Unlocked!",Snackbar.LENGTH_LONG).show()
            }
            2 -> {
                Snackbar.make(binding.previewCard,"Finish video to unlock!",Snackbar.LENGTH_LONG).show()
            }
        }
        // Cleared so the snackbar shows only once for the same event.
        AppState.offset = 0
    }

    /**
     * Runs on the GL thread; render is called once per frame and dispatches on mState.
     */
    inner class PreviewRenderer : ApplicationAdapter() {

        /**
         * GL surface size captured in initSize; it stays 0 until then, so the viewport is empty on
         * earlier frames.
         */
        private var w = 0
        private var h = 0
        private var face : Sprite? = null
        /**
         * Chooses between isInteractive and isScreenOn; set in loadResources together with
         * powerManager.
         */
        private var sleepCheck = false
        private var screenOff = false
        private var powerManager : PowerManager? = null
        /**
         * Remote id of the picture being previewed, e.g. 1007 for basic id 7.
         */
        private var currentId = 0
        /**
         * Created in loadResources; RunNormally dereferences it with !!, which is only reached
         * after loading.
         */
        private var configChecker : RotationTracker? = null
        private var sWarned = false
        /**
         * Uptime before which another picker launch is skipped.
         */
        private var nextPickerTime = 0L
        private val frameClock = FrameSmoother()
        private val resizeMonitor = ResizeMonitor()

        override fun render() {
            super.render()

            // Until loadResources sets powerManager this is false, so early frames always render.
            screenOff = powerManager?.run{
                if(sleepCheck){
                    !isInteractive
                }else{
                    !isScreenOn
                }
            }?:false
            if(screenOff) waitFrame() else renderFrame()
        }

        // Screen is off: skip drawing and throttle the render loop
        private fun waitFrame(){
            screenOff = true
            try{
                Thread.sleep(150)
            }catch (e:InterruptedException){
                e.printStackTrace()
            }
        }

        override fun pause() {

        }

        /**
         * Size changes are handled in RunNormally through the rotation tracker and resize monitor
         * instead.
         */
        override fun resize(width: Int, height: Int) {

        }

        override fun resume() {

        }

        /**
         * Called by libGDX on shutdown; releaseResources tolerates fields that are already null.
         */
        override fun dispose() {

            releaseResources()
        }

        private fun renderFrame(){
            screenOff = false
            Gdx.gl.glViewport(0, 0, w, h)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            // The clear colour set here is used by the next frame's glClear.
            Gdx.gl.glClearColor(0.035f, 0.031f, 0.003f, 1f)

            when(mState){
                LoadState.Init -> {
                    // A new size request is posted on every Init frame until one succeeds;
                    // initSize checks the state again, so only the first one advances.
                    if(view!=null){
                        runOnUiThread{
                            initSize()
                        }
                    }
                }
                LoadState.LoadEssentials -> loadResources()

                LoadState.WaitNetworkResponse -> {
                    // The loading scene animates while the packet is fetched; its callback leaves
                    // the screen on failure.
                    batch?.let { b -> scene?.update(b) {navigateBack()} }
                }
                LoadState.WaitElaboration -> {
                    batch?.let { b -> scene?.update(b) {navigateBack()} }
                    // checkLoaded is polled once per frame until the sprites are ready.
                    if(mLoader != null && mLoader!!.checkLoaded()){
                        // setupLayers may call navigateBack on failure. Both checks keep
                        // Undefined from being overwritten.
                        if(mState!=LoadState.Undefined) {
                            setupLayers()

                            if(mState!=LoadState.Undefined) mState = LoadState.ActivateButtons
                        }
                    }
                }
                LoadState.ActivateButtons -> {
                    batch?.let { b -> scene?.update(b) {navigateBack()} }
                    if(!activated) {
                        activated = true
                        runWhenReady {
                            // The rewarded ad is preloaded only for a locked picture.
                            if(locked) AdManager.getInstance(activity.applicationContext).loadRewardedAd()
                            setBasicVisible()
                        }

                    }
                }
                // Lasts exactly one frame: drops the loading scene, then switches to normal
                // drawing.
                LoadState.DisposeLoading -> {
                    scene?.dispose()
                    scene = null
                    mState = LoadState.RunNormally
                }
                // Draws the scene without updating it. If the batch or scene has already been
                // released, the exception sends the screen back.
                LoadState.NetworkError -> try {
                    batch!!.begin()
                    scene!!.draw(batch!!)

                    batch!!.end()
                }catch (e:Exception){
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    navigateBack()
                }
                LoadState.RunNormally -> {
                    // A rotation restarts loading from Init. Both resizeMonitor callbacks do the
                    // same.
                    if(configChecker!!.checkRotationChanged()) mState = LoadState.Init else try {
                        resizeMonitor.checkStability(h,w,{mState=LoadState.Init},{mState=LoadState.Init})
                        renderMainLayer()
                    }catch (e:Exception){
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                        navigateBack()
                    }
                }
                LoadState.LaunchLW -> {
                    // Set first so this branch runs only once; onResume turns LwLaunched back into
                    // Init.
                    mState = LoadState.LwLaunched
                    releaseResources()
                    prefs.picIdsPref.value = pid
                    prefs.picTypePref.value = type
                    AppState.wallpaperLaunched = true
                    runWhenReady {
                        // Opens the picker at most once every 500 ms.
                        if (SystemClock.uptimeMillis() > nextPickerTime) {
                            WallpaperPicker(activity).openLiveWallpaperPicker()
                            nextPickerTime = SystemClock.uptimeMillis() + 500
                        }
                    }
                }
                else -> {}
            }
        }

        /**
         * Runs on the UI thread. A height of 0 means the surface is not ready yet, and the next
         * Init frame tries again.
         */
        private fun initSize(){
            try{
                if(view!=null && Gdx.graphics.height != 0 && mState == LoadState.Init){
                    h = Gdx.graphics.height
                    w = Gdx.graphics.width
                    binding.previewTBar.showPreviewSet.visibility = View.INVISIBLE
                    binding.previewTBar.sharePreview.visibility = View.INVISIBLE
                    binding.settingsBar.root.visibility = View.INVISIBLE
                    if(showAdButton){
                        binding.previewTBar.adFreePreview.visibility = View.INVISIBLE
                    }
                    mState = LoadState.LoadEssentials
                }
            }catch (e:IllegalStateException){
                // Only the first IllegalStateException of this renderer is reported.
                if(!sWarned){
                    sWarned = true
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

        }

        /**
         * Builds the picture sprite and both effect layers from the loaded atlas and the packet's
         * instructions, sized by SpriteSizer. Any missing piece throws, which calls navigateBack
         * and sets Undefined; the caller checks for that before advancing.
         */
        private fun setupLayers(){

            if(isAlive()){
                try {
                    face = mLoader!!.getSprite()

                    val widths = SpriteSizer().computeSize(batch!!, face!!, w.toFloat(), h.toFloat(),prefs)
                    layer = FireworksEffect(activity,0,
                        widths[0], widths[1], packet!!.info!!.instructions!!,
                        mLoader!!.getAtlas()!!
                    )
                    flashLayer = FlashEffect(activity,0,
                        widths[0], widths[1], packet!!.info!!.instructions!!,
                        mLoader!!.getAtlas()!!
                    )

                    var currID = 0
                    if(type == "basic") {
                        currID = pid + 1000
                    } else if(type == "premium") {
                        currID = pid + 2000
                    }

                    // Posted because the button views belong to the UI thread.
                    runWhenReady{PreviewController(activity,binding).setupPreviewButtons(currID)}

                }catch (e:Exception){
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                    navigateBack()
                }
            }
        }

        private fun renderMainLayer(){
            // One frame scale is shared by both layers, so they advance in step.
            val frameScale = frameClock.smoothFrameScale()
            batch!!.begin()
            // Drawn in this order: picture, fireworks, then flashes on top.
            face!!.draw(batch!!)
            layer!!.drawFireworks(batch!!, frameScale)
            flashLayer!!.drawFlashes(batch!!,frameScale)

            batch!!.end()
        }

        /**
         * Runs on the UI thread. It reveals the toolbar, moves on to DisposeLoading, and clears
         * the global loading flag so a later reload is allowed.
         */
        private fun setBasicVisible(){
            updateLockIcon()
            binding.retryButton.visibility = View.GONE
            with(binding.previewTBar){
                showPreviewSet.visibility = View.VISIBLE
                sharePreview.visibility = View.VISIBLE
                if(showAdButton){
                    adFreePreview.visibility = View.VISIBLE
                }
            }
            binding.settingsBar.root.visibility = View.VISIBLE
            mState = LoadState.DisposeLoading
            activated = false
            AppState.loading = false
        }

        /**
         * Skipped while AppState.loading is set, so only one load runs at a time. A zero height or
         * a dead view goes back, and any exception is recorded with both timestamps before going
         * back.
         */
        private fun loadResources(){

            if(!AppState.loading){
                try{
                    if(Gdx.graphics.height !=0 && isAlive()){
                        AppState.loading = true
                        AppState.screenHeight = Gdx.graphics.height
                        mLoading = false
                        sleepCheck = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
                        powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                        mState = LoadState.WaitNetworkResponse
                        // Releases leftovers from an earlier attempt, including a running
                        // coroutine, before fresh objects are created.
                        releaseResources()

                        batch = SpriteBatch()
                        configChecker = RotationTracker(activity)
                        try {
                            scene = LoadingScreen(w.toFloat(),h.toFloat())
                        }catch (e: Exception){
                            e.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(e)
                            navigateBack()
                            return
                        }
                        // Keeps the last matching index. With no match it stays 0 and the first
                        // item's id is used; an empty list throws and goes back through the catch.
                        var itemIndex = 0
                        if(type == "basic") for(i in prefs.basicItems.indices) {if(pid == prefs.basicItems[i].id) {itemIndex = i} }
                        else if(type == "premium") for(i in prefs.premiumItems.indices) {if(pid == prefs.premiumItems[i].id) {itemIndex = i} }
                        // Remote ids: basic pictures are offset by 1000, premium ones by 2000
                        var currID = 0
                        // These are the same offsets as in setupLayers, e.g. basic id 7 gives
                        // 1007 and premium id 7 gives 2007.
                        if(type == "basic") {
                            currID = prefs.basicItems[itemIndex].id + 1000
                        } else if(type == "premium") {
                            currID = prefs.premiumItems[itemIndex].id + 2000
                        }
                        currentId = currID

                        val baseUrl = prefs.serverPicPathPref.value + currentId
                        val cachedUrl = prefs.getPicLink(currentId.toString())
                        // A single space means no link has been stored, so the server path plus
                        // the id is used.
                        val url = if(cachedUrl != " ") cachedUrl else baseUrl
                        // Used as the Glide signature, so a new version number bypasses the cached
                        // file.
                        val version = prefs.fileVersionPref.getValue(currentId)

                        // Bundled data is parsed off the GL thread; w >= h is passed as the
                        // landscape flag.
                        if(prefs.isLocalPack) {
                            job = CoroutineScope(Dispatchers.Default).launch{
                                packet = PacketFactory().createBuiltIn(activity,currentId,w >= h)
                                mLoader = LoadingSprites(activity, packet!!, 1){navigateBack()}
                                // Advances only if navigateBack has not parked the state
                                // meanwhile.
                                if(mState == LoadState.WaitNetworkResponse) mState = LoadState.WaitElaboration
                            }
                        }else{
                            loadImage(url,version,cachedUrl,baseUrl)
                        }
                        prefs.lastUpdateTime = SystemClock.uptimeMillis()

                    }else{
                        navigateBack()
                    }
                }catch (e: Exception){
                    FirebaseCrashlytics.getInstance()
                        .setCustomKey("LastTimeQuantities",prefs.lastUpdateTime.toString())
                    FirebaseCrashlytics.getInstance()
                        .setCustomKey("NowTimeQuantities",SystemClock.uptimeMillis().toString())
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)

                    navigateBack()
                }
            }
        }

        /**
         * Downloads the packet file through Glide with an 8 second timeout, caching the raw data
         * on disk and skipping the memory cache. Parsing then runs in a coroutine.
         */
        private fun loadImage(url:String,version:Int,cachedUrl:String,baseUrl:String){
            if(isAlive()){
                Glide.with(activity)
                    .setDefaultRequestOptions(RequestOptions().timeout(8000))
                    .asFile()
                    .load(url)
                    .signature(ObjectKey(version))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true)
                    .into(object: CustomTarget<File>(){
                        override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                            // Later deliveries are ignored until mLoading is cleared again.
                            if(isAlive() && !mLoading){
                                mLoading = true
                                job = CoroutineScope(Dispatchers.Default).launch{
                                    // On first success the server path is stored as this picture's
                                    // link.
                                    if(cachedUrl==" ") prefs.setPicLink(currentId.toString(),baseUrl)
                                    packet = PacketFactory().createFromFile(activity,currentId,resource,w >= h)
                                    // An unusable file is deleted. The first failure goes back and
                                    // sets a global flag. A repeated failure stays on screen in
                                    // NetworkError with the retry button.
                                    if(packet == null){
                                        resource.delete()
                                        if(AppState.dataFailedBefore){
                                            FirebaseCrashlytics.getInstance().recordException(Throwable("Data is null multiple times"))
                                            analytics?.logEvent("myError") {
                                                param("myScreenName","showPreview")
                                                param("myErrorType","Data is null multiple times")
                                            }
                                            AppState.loading = false
                                            mState = LoadState.NetworkError
                                            runWhenReady {
                                                binding.retryButton.setButtonText("Retry")
                                                binding.retryButton.visibility = View.VISIBLE
                                            }
                                        }else{
                                            FirebaseCrashlytics.getInstance().recordException(Throwable("Data is null first time"))
                                            analytics?.logEvent("myError") {
                                                param("myScreenName","showPreview")
                                                param("myErrorType","Data is null first time")
                                            }
                                            AppState.loading = false
                                            AppState.dataFailedBefore = true

                                            navigateBack()
                                        }

                                    }else{
                                        try {
                                            // The loader's failure callback also goes back.
                                            mLoader = LoadingSprites(activity, packet!!, 1){navigateBack()}
                                            if(mState == LoadState.WaitNetworkResponse) mState = LoadState.WaitElaboration
                                        }catch (e:NullPointerException){
                                            e.printStackTrace()
                                            FirebaseCrashlytics.getInstance().recordException(e)
                                            navigateBack()
                                        }
                                    }

                                }
                            }

                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            // A failed download leaves loading, enters NetworkError and shows the
                            // retry button.
                            AppState.loading = false
                            mState = LoadState.NetworkError
                            runWhenReady {
                                binding.retryButton.setButtonText("Retry")
                                binding.retryButton.visibility = View.VISIBLE
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            // Only the global loading flag is reset; mState is left unchanged.
                            AppState.loading = false
                        }

                    })

            }
        }


    }
}
