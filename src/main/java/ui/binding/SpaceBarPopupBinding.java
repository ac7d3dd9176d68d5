/*
 * Binds a LinearLayout popup layout to its two children, a SpaceBarView and an image button.
 * inflate builds the layout from space_bar_popup and passes the root to bind. bind looks up
 * spaceBar first and closeButton second, and throws naming whichever is missing first.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.ImageButtonView;
import com.drasania.fire.customs.SpaceBarView;

/**
 * Binds the flashes popup: one space bar and the close button. Both are required.
 */
public final class SpaceBarPopupBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SpaceBarView spaceBar;

    @NonNull
    public final ImageButtonView closeButton;

    private SpaceBarPopupBinding(@NonNull LinearLayout rootView, @NonNull SpaceBarView spaceBar,
                                 @NonNull ImageButtonView closeButton) {
        this.rootView = rootView;
        this.spaceBar = spaceBar;
        this.closeButton = closeButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SpaceBarPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the returned root is detached and has no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpaceBarPopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; the addView below does the attaching, so root stays the
        // popup's LinearLayout and bind can cast it.
        View root = inflater.inflate(R.layout.space_bar_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpaceBarPopupBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up; a break leaves it pointing at the missing child.
        int id;
        missingId:
        {
            id = R.id.spaceBar;
            SpaceBarView spaceBar = ViewBindings.findChildViewById(rootView, id);
            if (spaceBar == null) break missingId;

            id = R.id.closeButton;
            ImageButtonView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) break missingId;

            return new SpaceBarPopupBinding((LinearLayout) rootView, spaceBar, closeButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
