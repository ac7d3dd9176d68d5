/*
 * Opens a link in the activity the system picks as default for viewing it, doing all the work in
 * the constructor, so creating an instance is the whole call.
 */
package app.fire.support

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat

/**
 * This class is a utility to open external link.
 *
 *
 * Can be used anywhere in the app as long as a valid context is passed to it.
 *
 *
 * Makes sure that Android doesn't show "open with" dialog.
 * It handles events when system's browser is not installed or disabled.
 */
class ExternalLinkOpener(context: Context, linkUrl: String) {

    init {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl))
        // MATCH_DEFAULT_ONLY limits the lookup to activities that accept the default category,
        // which implicit starts require; a null result means nothing can open the link, and
        // nothing is started.
        val resolved = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        val packageName = resolved?.activityInfo?.packageName

        // get off if page can't be opened
        if (packageName != null) {

            // A resolved package of "android" is the system's own chooser, so the intent is left
            // unpinned then; any other package is pinned so the chooser is skipped.
            if (packageName != "android") intent.setPackage(packageName)

            try {
                ContextCompat.startActivity(context, intent, null)
            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
            }
        }
    }
}
