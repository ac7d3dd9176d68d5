/*
 * Gives typed access to the popup layout, whose one required child is its close button. inflate
 * creates the layout and passes the root to bind, which finds the button beneath the root and
 * returns a binding or throws naming the missing ID.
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
import com.drasania.fire.customs.GenericView;

/**
 * Binds the plain popup with its close button. All children are required.
 */
public final class PopupBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as GenericView, unlike the ImageButtonView close buttons in the other bindings, so
     * callers get only what that type offers.
     */
    @NonNull
    public final GenericView closeButton;

    private PopupBinding(@NonNull LinearLayout rootView, @NonNull GenericView closeButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached root with no layout parameters from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to addView below, so the inflater only uses the parent, when given,
        // for the root's layout parameters.
        View root = inflater.inflate(R.layout.popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupBinding bind(@NonNull View rootView) {
        int id;
        // With a single lookup, any failure always names R.id.closeButton; the LinearLayout cast
        // runs only after the button is found.
        missingId:
        {
            id = R.id.closeButton;
            GenericView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) break missingId;

            return new PopupBinding((LinearLayout) rootView, closeButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
