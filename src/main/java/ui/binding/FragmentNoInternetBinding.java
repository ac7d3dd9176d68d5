/*
 * Gives typed access to the no-internet layout, whose one required child is the retry button. bind
 * finds the button beneath the root and returns a binding, or throws naming the missing ID.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.SimpleTextButton;

/**
 * Binds the no-internet screen: the retry button under a ConstraintLayout root.
 */
public final class FragmentNoInternetBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final SimpleTextButton retryButton;

    private FragmentNoInternetBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull SimpleTextButton retryButton) {
        this.rootView = rootView;
        this.retryButton = retryButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * There is no inflate method here, so the caller must inflate the layout and pass its root in.
     */
    @NonNull
    public static FragmentNoInternetBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.retryButton;
            SimpleTextButton retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) break missingId;

            // The root is cast to ConstraintLayout only after the retry button is found, so a
            // missing button is reported first; a root of any other type then fails with
            // ClassCastException.
            return new FragmentNoInternetBinding((ConstraintLayout) rootView, retryButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
