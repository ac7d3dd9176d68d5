/*
 * Wraps the root of the empty-favorites row so it fits the ViewBinding interface.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds the "no favorites yet" row. It has no child views to look up.
 */
public final class EmptyFavoriteBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    private EmptyFavoriteBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * There are no children to check, so any view is accepted and this never throws.
     */
    @NonNull
    public static EmptyFavoriteBinding bind(@NonNull View rootView) {
        return new EmptyFavoriteBinding(rootView);
    }
}
