/*
 * An activity that edits the settings of the pack in AppState.packId: sound, firework count,
 * speed, maximum flashes, and which of five firework types are used. Each control writes straight
 * to AppSettings and fills an AppState reset-flag array so the matching effect is rebuilt. The
 * firework selection is stored as a "1"/"0" string, decoded into fduMem, toggled by thumbnail
 * clicks and re-encoded after each change. At least one firework must stay selected. The reset
 * button restores the defaults, raises only the flags whose values changed, then refreshes every
 * control. AppState.previewing is true from onCreate until onDestroy.
 */
package com.drasania.fire.activities

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.snackbar.Snackbar
import com.drasania.fire.R
import com.drasania.fire.customs.ImageButtonView
import com.drasania.fire.customs.SmallToolbarView
import app.fire.support.AppSettings
import app.fire.support.AppState
import ui.binding.SettingsBinding
import kotlin.LazyThreadSafetyMode

class Settings : Activity() {
    /**
     * The binding is inflated on first access, which is setContentView in onCreate. NONE skips
     * locking, so it relies on access from one thread.
     */
    private val binding: SettingsBinding by lazy(LazyThreadSafetyMode.NONE) { SettingsBinding.inflate(layoutInflater) }
    /**
     * Assigned in onCreate before any control is bound. onFireworkClick reaches it through the
     * Settings instance it is passed.
     */
    private lateinit var settingsStore: AppSettings
    /**
     * Shared by every button bound through onButtonClick.
     */
    private var clickLocked = false


    /**
     * Below API 28 the no-action-bar style is applied on top of the theme each time the theme is
     * requested.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            theme.applyStyle(R.style.AppTheme_WithNoActionBar, true)
        return theme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, and cleared again in onDestroy.
        AppState.previewing = true
        super.onCreate(savedInstanceState)

        settingsStore = AppSettings.getInstance(applicationContext)

        setContentView(binding.root)

        // Read once, so every control stays bound to this pack id for the life of the activity.
        val packId = AppState.packId

        toolBarButtons()
        binding.soundCheckBox.run {
            // The check box is bound to soundPref through memB, and each toggle raises all sound
            // reset flags.
            memB = settingsStore.soundPref
            setToggleListener {
                AppState.soundResetFlags.fill(true)
            }
        }
        binding.fireworksNr.run {
            myId = packId
            qMI = settingsStore.fireworksNumberPref
            setListener {
                AppState.fireworkResetFlags.fill(true)
            }
        }
        binding.fireworksSpeed.run {
            myId = packId
            qMF = settingsStore.fireworksSpeedPref
            setListener {
                AppState.fireworkResetFlags.fill(true)
            }
        }

        // The !! throws if no variety is stored for packId. The string must hold at least five flags,
        // or fduMem[f] goes out of bounds.
        var fduMem = stringToBooleans(settingsStore.fireworksVarietyPref.getValue(packId)!!)
        // Five parallel arrays indexed by firework number f, from 0 to 4. Index f matches
        // thumbnail f<f>.png and stored flag f.
        val allFw = arrayOf(binding.fw0Area, binding.fw1Area, binding.fw2Area, binding.fw3Area, binding.fw4Area)
        val fwImages = arrayOf(binding.fw0, binding.fw1, binding.fw2, binding.fw3, binding.fw4)
        val fwUse = arrayOf<View>(binding.fw0Use, binding.fw1Use, binding.fw2Use, binding.fw3Use, binding.fw4Use)
        val fwNoUse = arrayOf<View>(binding.fw0NoUse, binding.fw1NoUse, binding.fw2NoUse, binding.fw3NoUse, binding.fw4NoUse)

        for (f in allFw.indices) {
            // Each thumbnail is loaded from the app assets with a 100 ms crossfade.
            Glide.with(this).load("file:///android_asset/thumbnails/f$f.png").transition(DrawableTransitionOptions.withCrossFade(100))
                .into(fwImages[f])
            markSelection(fwUse, fwNoUse, f, fduMem[f])
            allFw[f].setOnClickListener {
                // The lambda captures the fduMem variable rather than the array, so after a reset
                // reassigns it, clicks toggle the new array.
                onFireworkClick(fduMem, f, this, packId, fwUse, fwNoUse, it)
            }
        }

        binding.flashes.run {
            myId = packId
            qMI = settingsStore.maxNrFlashesPref
            setListener {
                AppState.flashResetFlags.fill(true)
            }
        }
        binding.resetSettings.run {
            onButtonClick(this) {
                // The old values are captured before the reset so that each reset flag is raised
                // only when its value really changed.
                val fireworksNumber = settingsStore.fireworksNumberPref.getValue(packId)
                val fireworksSpeed = settingsStore.fireworksSpeedPref.getValue(packId)
                val fireworksVariety = settingsStore.fireworksVarietyPref.getValue(packId)
                val maxFlashes = settingsStore.maxNrFlashesPref.getValue(packId)
                settingsStore.fireworksNumberPref.resetValue(packId)
                settingsStore.fireworksSpeedPref.resetValue(packId)
                settingsStore.fireworksVarietyPref.resetValue(packId)
                settingsStore.maxNrFlashesPref.resetValue(packId)
                if (maxFlashes != settingsStore.maxNrFlashesPref.getValue(packId))
                    AppState.flashResetFlags.fill(true)
                if (fireworksNumber != settingsStore.fireworksNumberPref.getValue(packId) ||
                    fireworksSpeed != settingsStore.fireworksSpeedPref.getValue(packId) ||
                    fireworksVariety != settingsStore.fireworksVarietyPref.getValue(packId)
                )
                    AppState.fireworkResetFlags.fill(true)
                // The prefs changed underneath the bound views, so each one is told to refresh.
                binding.soundCheckBox.scheduleUpdate()
                binding.fireworksNr.requestRedraw()
                binding.fireworksSpeed.requestRedraw()
                binding.flashes.requestRedraw()

                settingsStore.fireworksVarietyPref.resetValue(packId)
                // The click listeners read the refreshed selection through this variable
                fduMem = stringToBooleans(settingsStore.fireworksVarietyPref.getValue(packId)!!)
                for (f in allFw.indices)
                    markSelection(fwUse, fwNoUse, f, fduMem[f])
            }
        }


    }

    /**
     * Buttons bound here all share this activity's clickLocked. The callback runs on release.
     */
    private fun onButtonClick(
        button: ImageButtonView,
        callback: () -> Unit
    ) {
        button.setOnButtonListener(object : ImageButtonView.OnButtonListener {
            override fun onPress() {
                if (!clickLocked) {
                    clickLocked = true
                    button.playClickAnimation()
                }
            }

            override fun onRelease() {
                callback()
                clickLocked = false
            }
        })
    }

    /**
     * Clears the previewing flag set in onCreate.
     */
    override fun onDestroy() {
        AppState.previewing = false
        super.onDestroy()
    }

    // Flags are stored as "1"/"0" joined by ", "
    private fun booleansToString(flags: BooleanArray): String {
        // For example, [true, false, true] becomes "1, 0, 1", since joinToString separates items
        // with ", " by default.
        return flags.joinToString { if (it) "1" else "0" }
    }


    /**
     * This is the inverse of booleansToString: "1, 0, 1" becomes [true, false, true]. Any token
     * other than "1" becomes false, and the array has one entry per token.
     */
    private fun stringToBooleans(s: String): BooleanArray {
        return s.split(", ").map { it == "1" }.toBooleanArray()
    }

    private fun toolBarButtons() {
        // The toolbar's single listener closes the activity.
        binding.settingsToolbar.listener = SmallToolbarView.ClickListener {
            finish()
        }
    }

    companion object {
        /**
         * Shows exactly one of the two markers for firework f. INVISIBLE keeps the hidden marker's
         * layout space.
         */
        private fun markSelection(fwUse: Array<View>, fwNoUse: Array<View>, f: Int, selected: Boolean) {
            if (selected) {
                fwUse[f].visibility = View.VISIBLE
                fwNoUse[f].visibility = View.INVISIBLE
            } else {
                fwUse[f].visibility = View.INVISIBLE
                fwNoUse[f].visibility = View.VISIBLE
            }
        }

        /**
         * Lives in the companion, so it reaches settingsStore, binding and booleansToString
         * through the Settings instance it is passed.
         */
        private fun onFireworkClick(
            fduMem: BooleanArray,
            f: Int,
            settings: Settings,
            packId: Int,
            fwUse: Array<View>,
            fwNoUse: Array<View>,
            v: View?
        ) {
            // The toggle is applied first and checked afterwards. For example, with [1, 0, 0, 0,
            // 0], tapping firework 0 leaves no true entry, so the view and the pref are left
            // unchanged.
            fduMem[f] = !fduMem[f]
            if (fduMem.contains(true)) {
                markSelection(fwUse, fwNoUse, f, fduMem[f])
                // Each accepted toggle is saved at once and raises all firework reset flags.
                settings.settingsStore.fireworksVarietyPref.setValue(settings.booleansToString(fduMem), packId)
                AppState.fireworkResetFlags.fill(true)
            } else {
                // Keep at least one firework selected: undo the toggle
                fduMem[f] = !fduMem[f]
                // The snackbar is attached to the scrollButtons view.
                Snackbar.make(settings.binding.scrollButtons, "At least one firework should be active!", Snackbar.LENGTH_SHORT)
                    .show()
            }
        }
    }
}
