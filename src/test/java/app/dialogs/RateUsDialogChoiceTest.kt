/*
 * Shows the rate-us dialog over a bare activity and records, in a list of strings, which of its
 * two callbacks fire and in what order. The test taps a low star, then a second star, then the
 * comment button and then the exit button. After each step it checks what is visible, the latest
 * toast, the started intent and the recorded calls.
 */
package app.dialogs

import android.app.Activity
import android.content.Intent
import android.view.View
import com.drasania.fire.AppTest
import com.drasania.fire.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RateUsDialogChoiceTest {
    @Test
    fun fewerStarsOfferCommentByMailAndExitAndRefuseASecondChoice() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The callbacks append to this list, so the final assertion can check order: "rated" must
        // come before "finish".
        val calls = mutableListOf<String>()
        RateUsDialog().show(activity, rated = { calls += "rated" }, totalFinish = { calls += "finish" })
        val dialog = ShadowDialog.getLatestDialog()
        // Ids are looked up in the dialog's own window, not the activity's, because the stars and
        // buttons live in the dialog.
        val view = { id: Int -> dialog.findViewById<View>(id) }
        AppTest.tap(view(R.id.star2))
        assertEquals(View.VISIBLE, view(R.id.commentRate).visibility)
        assertEquals(View.VISIBLE, view(R.id.exitRate).visibility)
        // Two stars open no store page; they only reveal the comment and exit buttons.
        assertNull(shadowOf(activity).nextStartedActivity)

        // Once a star has been chosen, a second star tap is refused with a toast and the first
        // choice stands.
        AppTest.tap(view(R.id.star3))
        assertEquals("You have already chosen!", ShadowToast.getTextOfLatestToast())

        AppTest.tap(view(R.id.commentRate))
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
        // Sending a comment by mail counts as rating but does not run the finish callback.
        assertEquals(listOf("rated"), calls)

        AppTest.tap(view(R.id.exitRate))
        assertEquals(listOf("rated", "finish"), calls)
        // Exit runs totalFinish after rated and closes the dialog.
        assertFalse(dialog.isShowing)
    }
}
