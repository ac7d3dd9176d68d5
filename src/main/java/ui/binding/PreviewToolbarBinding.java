/*
 * Gives typed, non-null references to four children of a RelativeLayout so callers reach them
 * without repeated lookups. The static bind looks up each child by id in a fixed order. It calls
 * the private constructor only once all four were found, so an instance never has a missing field.
 * There is no inflate factory, so the layout must already be inflated elsewhere and its root
 * handed to bind.
 */
package ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.ImageButtonView;

/**
 * Binds the preview toolbar: back, set as wallpaper, share and ad free.
 */
public final class PreviewToolbarBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    /**
     * Declared as plain View, unlike the three buttons, so any widget with this id passes the
     * lookup.
     */
    @NonNull
    public final View backPreview;

    @NonNull
    public final ImageButtonView showPreviewSet;

    @NonNull
    public final ImageButtonView sharePreview;

    @NonNull
    public final ImageButtonView adFreePreview;

    private PreviewToolbarBinding(@NonNull RelativeLayout rootView, @NonNull View backPreview,
                                  @NonNull ImageButtonView showPreviewSet,
                                  @NonNull ImageButtonView sharePreview,
                                  @NonNull ImageButtonView adFreePreview) {
        this.rootView = rootView;
        this.backPreview = backPreview;
        this.showPreviewSet = showPreviewSet;
        this.sharePreview = sharePreview;
        this.adFreePreview = adFreePreview;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreviewToolbarBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup just tried, so after a break it names the child
        // that was missing.
        int id;
        missingId:
        {
            id = R.id.backPreview;
            View backPreview = ViewBindings.findChildViewById(rootView, id);
            if (backPreview == null) break missingId;

            id = R.id.showPreviewSet;
            ImageButtonView showPreviewSet = ViewBindings.findChildViewById(rootView, id);
            if (showPreviewSet == null) break missingId;

            id = R.id.sharePreview;
            ImageButtonView sharePreview = ViewBindings.findChildViewById(rootView, id);
            if (sharePreview == null) break missingId;

            id = R.id.adFreePreview;
            ImageButtonView adFreePreview = ViewBindings.findChildViewById(rootView, id);
            if (adFreePreview == null) break missingId;

            // Reached only when every lookup succeeded; the cast throws ClassCastException if the
            // root is not a RelativeLayout.
            return new PreviewToolbarBinding((RelativeLayout) rootView, backPreview,
                    showPreviewSet, sharePreview, adFreePreview);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
