// Stand-in for androidx.viewbinding.ViewBinding (the view-binding runtime, not served on Maven Central):
// the interface every generated/hand-written binding class implements.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    /** The root view of the bound layout. */
    @NonNull
    View getRoot();
}
