/*
 * Gives typed access to the views of the exit dialog layout: the dismiss button and the yes and no
 * buttons. inflate creates the layout and passes the root to bind. bind finds each child beneath
 * the root in order and either returns a binding or throws naming the first missing ID.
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
import com.drasania.fire.customs.SimpleTextButton;

/**
 * Binds the two-choice dialog: yes, no and the dismiss button. All children are required.
 */
public final class ExitDialogBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButtonView dismissButton;

    @NonNull
    public final SimpleTextButton noButton;

    @NonNull
    public final SimpleTextButton yesButton;

    /**
     * noButton and yesButton share the SimpleTextButton type, so their positions here are all that
     * tells them apart; a swapped call would still compile.
     */
    private ExitDialogBinding(@NonNull LinearLayout rootView,
                              @NonNull ImageButtonView dismissButton,
                              @NonNull SimpleTextButton noButton,
                              @NonNull SimpleTextButton yesButton) {
        this.rootView = rootView;
        this.dismissButton = dismissButton;
        this.noButton = noButton;
        this.yesButton = yesButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExitDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds a detached root with no layout parameters from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExitDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the root itself. The parent only shapes layout parameters,
        // and attaching is done by addView when asked.
        View root = inflater.inflate(R.layout.exit_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExitDialogBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so when a null breaks out of the block, id names
        // the view that was missing; dismissButton is checked first, so it is reported even if the
        // other two are also absent.
        missingId:
        {
            id = R.id.dismissButton;
            ImageButtonView dismissButton = ViewBindings.findChildViewById(rootView, id);
            if (dismissButton == null) break missingId;

            id = R.id.noButton;
            SimpleTextButton noButton = ViewBindings.findChildViewById(rootView, id);
            if (noButton == null) break missingId;

            id = R.id.yesButton;
            SimpleTextButton yesButton = ViewBindings.findChildViewById(rootView, id);
            if (yesButton == null) break missingId;

            // The LinearLayout cast happens only after all three lookups pass, so a missing child
            // is reported ahead of a wrong root type.
            return new ExitDialogBinding((LinearLayout) rootView, dismissButton, noButton,
                    yesButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
