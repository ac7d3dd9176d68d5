/*
 * Wraps the root of the premium header layout. The root is itself the header text, so there is
 * nothing to look up.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds the premium section header, whose root view is the header text itself.
 */
public final class PremiumHeaderBinding implements ViewBinding {

    @NonNull
    private final TextView rootView;

    private PremiumHeaderBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static PremiumHeaderBinding bind(@NonNull View rootView) {
        // No child lookup happens, so the only failure is a ClassCastException when the passed
        // view is not a TextView.
        return new PremiumHeaderBinding((TextView) rootView);
    }
}
