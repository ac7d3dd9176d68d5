package com.drasania.fire.activities

import androidx.fragment.app.FragmentActivity
import app.dialogs.FireworksPopup
import app.dialogs.SpaceBarPopup
import support.AppSettings
import support.AppState
import com.drasania.fire.customs.ImageButtonView
import ui.binding.PreviewBinding

/**
 * The activity serves both as the host for the popups and as the source of the application
 * context.
 */
class PreviewController(private val fragmentManager: FragmentActivity, private val binding: PreviewBinding) {

    private var clickLocked = false



    fun setupPreviewButtons(id: Int) {
        // Fetched once per setup call and captured by every button callback below.
        val store = AppSettings.factory.getInstance(fragmentManager.applicationContext)

        binding.showPreviewSettingsButtons.fireworks.run {
            bindButton(this) {
                // id chooses which stored settings the popup edits.
                FireworksPopup().show(
                    fragmentManager,
                    binding.showPreviewCard,
                    id
                )
            }
        }

        binding.showPreviewSettingsButtons.flashes.run {
            bindButton(this) {
                SpaceBarPopup().showSpaceBarPopup(
                    fragmentManager,
                    binding.showPreviewCard,
                    id
                )
            }
        }

        binding.showPreviewSettingsButtons.volume.run {
            bindButton(this) {
                // The stored value is flipped directly, and the key tells listeners to pick up the
                // new sound state.
                store.soundPref.setValue(!store.soundPref.getValue())
                AppState.getSoundKey().fill(true)
            }
        }

        binding.showPreviewSettingsButtons.resetAll.run {
            bindButton(this) {
                // Captured before the resets so the change keys are filled only for values that
                // actually changed.
                val fireworksNumber = store.fireworksNumberPref.get(id)
                val fireworksSpeed = store.fireworksSpeedPref.get(id)
                val fireworksVariety = store.fireworksVarietyPref.get(id)
                val maxFlashes = store.maxFlashesPref.get(id)
                store.fireworksNumberPref.reset(id)
                store.fireworksSpeedPref.reset(id)
                store.fireworksVarietyPref.reset(id)
                store.maxFlashesPref.reset(id)
                if (maxFlashes != store.maxFlashesPref.get(id))
                    AppState.getFlashesKey().fill(true)
                if (fireworksNumber != store.fireworksNumberPref.get(id) ||
                    fireworksSpeed != store.fireworksSpeedPref.get(id) ||
                    fireworksVariety != store.fireworksVarietyPref.get(id))
                    AppState.getFireworksKey().fill(true)
            }
        }
    }

    private fun bindButton(
        button : ImageButtonView,
        callback: () -> Unit
    ) {
        button.setClickListener(object : ImageButtonView.ClickListener {
            override fun onPressed() {
                // One lock for all preview buttons, so only the first of overlapping presses shows
                // pressed.
                if (!clickLocked) {
                    clickLocked = true
                    button.showPressed()
                }
            }

            override fun onReleased() {
                // The lock is cleared only after the callback returns.
                callback()
                clickLocked = false
            }
        })
    }

}
