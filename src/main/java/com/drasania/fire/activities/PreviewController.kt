/*
 * Wires four settings-bar buttons on the preview card to actions for one pack id. Two buttons open
 * popups, one toggles sound, and one resets the pack's settings to their defaults. Every button
 * goes through bindButton, which plays a click animation on press and runs its action on release.
 * Changes are announced by filling AppState reset-flag arrays with true. The reset raises only the
 * flags whose values actually changed.
 */
package com.drasania.fire.activities

import androidx.fragment.app.FragmentActivity
import app.dialogs.FireworksPopup
import app.dialogs.SpaceBarPopup
import app.fire.support.AppSettings
import app.fire.support.AppState
import com.drasania.fire.customs.ImageButtonView
import ui.binding.PreviewBinding

class PreviewController(private val activity: FragmentActivity, private val binding: PreviewBinding) {

    /**
     * All four buttons share this flag. A press sets it, and it is cleared only after the callback
     * returns on release.
     */
    private var clickLocked = false



    fun setupPreviewButtons(id: Int) {
        val store = AppSettings.getInstance(activity.applicationContext)

        binding.settingsBar.fireworks.run {
            bindButton(this) {
                FireworksPopup().show(
                    activity,
                    binding.previewCard,
                    id
                )
            }
        }

        binding.settingsBar.flashes.run {
            bindButton(this) {
                SpaceBarPopup().showSpaceBarPopup(
                    activity,
                    binding.previewCard,
                    id
                )
            }
        }

        binding.settingsBar.volume.run {
            bindButton(this) {
                // Flipping soundPref raises every sound reset flag, so whatever reads those flags
                // sees the change.
                store.soundPref.value = !store.soundPref.value
                AppState.soundResetFlags.fill(true)
            }
        }

        binding.settingsBar.resetAll.run {
            bindButton(this) {
                // The current values are read before the reset so the comparisons below can tell
                // what changed. For example, if only speed differed from its default, only
                // fireworkResetFlags is filled and flashResetFlags stays as it was.
                val fireworksNumber = store.fireworksNumberPref.getValue(id)
                val fireworksSpeed = store.fireworksSpeedPref.getValue(id)
                val fireworksVariety = store.fireworksVarietyPref.getValue(id)
                val maxFlashes = store.maxNrFlashesPref.getValue(id)
                store.fireworksNumberPref.resetValue(id)
                store.fireworksSpeedPref.resetValue(id)
                store.fireworksVarietyPref.resetValue(id)
                store.maxNrFlashesPref.resetValue(id)
                if (maxFlashes != store.maxNrFlashesPref.getValue(id))
                    AppState.flashResetFlags.fill(true)
                if (fireworksNumber != store.fireworksNumberPref.getValue(id) ||
                    fireworksSpeed != store.fireworksSpeedPref.getValue(id) ||
                    fireworksVariety != store.fireworksVarietyPref.getValue(id))
                    AppState.fireworkResetFlags.fill(true)
            }
        }
    }

    private fun bindButton(
        button : ImageButtonView,
        callback: () -> Unit
    ) {
        button.setOnButtonListener(object : ImageButtonView.OnButtonListener {
            override fun onPress() {
                // Only a press that finds the lock clear plays the animation. The lock stays set
                // until a release.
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

}
