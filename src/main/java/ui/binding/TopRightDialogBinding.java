/*
 * Binds a LinearLayout dialog layout with a single required GenericView child. inflate builds the
 * layout from top_right_dialog, optionally adds it to a parent, and passes the root to bind. bind
 * either returns the binding or throws naming the missing id.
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
 * Binds the top-right dialog with its developer store button. All children are required.
 */
public final class TopRightDialogBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final GenericView developerStoreButton;

    private TopRightDialogBinding(@NonNull LinearLayout rootView,
                                  @NonNull GenericView developerStoreButton) {
        this.rootView = rootView;
        this.developerStoreButton = developerStoreButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TopRightDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TopRightDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater so it returns the layout root itself. The addView below
        // attaches it only when asked, and parent, if non-null, lends its layout params.
        View root = inflater.inflate(R.layout.top_right_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TopRightDialogBinding bind(@NonNull View rootView) {
        int id;
        // Even with one child the labeled block keeps the same shape: a null lookup breaks out to
        // the throw, and success returns from inside.
        missingId:
        {
            id = R.id.developerStoreButton;
            GenericView developerStoreButton = ViewBindings.findChildViewById(rootView, id);
            if (developerStoreButton == null) break missingId;

            return new TopRightDialogBinding((LinearLayout) rootView, developerStoreButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
