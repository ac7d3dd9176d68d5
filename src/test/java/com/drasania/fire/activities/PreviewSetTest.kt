/*
 * Opens the first basic card and checks the two buttons that leave the app. Share starts a chooser
 * around a send intent. Set stores the pack, raises AppState.wallpaperLaunched and starts the live
 * wallpaper picker for a result.
 */
package com.drasania.fire.activities

import android.content.ComponentName
import android.content.Intent
import app.fire.support.AppSettings
import app.fire.support.AppState
import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreviewSetTest {
    @After
    fun stop() = AppTest.stopServer()

    @Test
    fun setStoresThePackAndOpensTheLiveWallpaperChooserAndShareOpensTheChooser() {
        AppTest.startServer()
        val activity = AppTest.launchToMain()
        AppTest.openGallery(activity)
        PreviewSteps.tapCard(activity, 0)
        PreviewSteps.awaitRunning(activity)

        AppTest.tap(activity.findViewById(R.id.sharePreview))
        // nextStartedActivity takes the oldest recorded start off the shadow's queue, which here
        // is the share chooser.
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser carries the send intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)

        AppTest.tap(activity.findViewById(R.id.showPreviewSet))
        val settings = AppSettings.getInstance(activity)
        // The stored id is the counter itself, while the download path in PreviewLoadTest uses
        // counter + 1000.
        assertEquals(AppState.counter, settings.picIdsPref.value)
        assertEquals("basic", settings.picTypePref.value)
        assertTrue(AppState.wallpaperLaunched)
        // The picker is started for a result, so it is read from the for-result queue together
        // with its request code.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.intent.action)
        // The extra names LwLauncher as the component the picker should offer.
        assertEquals(ComponentName(activity, "com.drasania.fire.LwLauncher"),
            picker.intent.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"))
        assertEquals(100, picker.requestCode)
    }
}
