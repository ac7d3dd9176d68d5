/*
 * Starts a mail app with a feedback draft to one fixed recipient, with the app name as subject,
 * and shows a short toast when no app can take it.
 */
package app.fire.support

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.drasania.fire.R

class FeedbackMailer(private val context: Context) {

    fun sendFeedbackEmail() {
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps.
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        val emails = arrayOf("contact@app.example")
        mail.putExtra(Intent.EXTRA_EMAIL, emails)
        mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        mail.putExtra(Intent.EXTRA_TEXT, "Your message: \n\n")
        try {
            context.startActivity(mail)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(context, "No email clients installed. Feedback cannot be sent!", Toast.LENGTH_SHORT).show()
        }
    }
}
