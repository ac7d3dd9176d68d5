/*
 * Subclasses implement onViewClick. onClick forwards to it only once the shared deadline is past,
 * and never moves the deadline itself.
 */
package app.fire.support

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores taps until AppState.deadline (an uptimeMillis timestamp) has
 * passed.
 */
abstract class ViewClickListener : View.OnClickListener {

    abstract fun onViewClick(v: View)

    override fun onClick(v: View) {
        if (SystemClock.uptimeMillis() > AppState.deadline)
            onViewClick(v)
    }
}
