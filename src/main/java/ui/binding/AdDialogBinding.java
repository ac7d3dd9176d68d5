/*
 * Inflates or wraps the ad_dialog layout, looks up its four children by id, and hands them out as
 * typed final fields. inflate always inflates without attaching and attaches afterwards when
 * asked, so bind receives the layout's own root either way. A missing child or a root of another
 * type makes bind throw.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.SimpleTextButton;

/**
 * Binds the house-ad dialog: the ad picture and the close, skip and store buttons. All children
 * are required.
 */
public final class AdDialogBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView adImage;

    @NonNull
    public final SimpleTextButton closeButton;

    @NonNull
    public final SimpleTextButton skipButton;

    @NonNull
    public final SimpleTextButton storeButton;

    private AdDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView adImage,
                            @NonNull SimpleTextButton closeButton,
                            @NonNull SimpleTextButton skipButton,
                            @NonNull SimpleTextButton storeButton) {
        this.rootView = rootView;
        this.adImage = adImage;
        this.closeButton = closeButton;
        this.skipButton = skipButton;
        this.storeButton = storeButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's own root rather than the parent.
        View root = inflater.inflate(R.layout.ad_dialog, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdDialogBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block works as a jump. Each lookup records its id before searching, so a
        // break leaves id naming the first child that was not found.
        missingId:
        {
            id = R.id.adImage;
            ImageView adImage = ViewBindings.findChildViewById(rootView, id);
            if (adImage == null) break missingId;

            id = R.id.closeButton;
            SimpleTextButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) break missingId;

            id = R.id.skipButton;
            SimpleTextButton skipButton = ViewBindings.findChildViewById(rootView, id);
            if (skipButton == null) break missingId;

            id = R.id.storeButton;
            SimpleTextButton storeButton = ViewBindings.findChildViewById(rootView, id);
            if (storeButton == null) break missingId;

            // The cast needs the layout's root to be a LinearLayout; any other root throws
            // ClassCastException.
            return new AdDialogBinding((LinearLayout) rootView, adImage, closeButton, skipButton,
                    storeButton);
        }
        // getResourceName gives the full package:type/name form of the id for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
