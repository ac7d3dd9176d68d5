/*
 * Gives typed access to the premium popup layout: its buy button and its close button. inflate
 * builds the layout and passes the root to bind. bind finds both children beneath the root in
 * order and returns a binding, or throws naming the first ID it did not find.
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
import com.drasania.fire.customs.ImageButtonView;

/**
 * Binds the premium popup: the buy button and the close button. All children are required.
 */
public final class PremiumPopupBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as GenericView, while the close button is an ImageButtonView; the two differing types
     * mean the constructor arguments cannot be swapped by mistake without a compile error.
     */
    @NonNull
    public final GenericView buyButton;

    @NonNull
    public final ImageButtonView closeButton;

    private PremiumPopupBinding(@NonNull LinearLayout rootView, @NonNull GenericView buyButton,
                                @NonNull ImageButtonView closeButton) {
        this.rootView = rootView;
        this.buyButton = buyButton;
        this.closeButton = closeButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PremiumPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, giving a detached root without container layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PremiumPopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching. A given parent only shapes layout parameters,
        // and attaching happens through addView when requested.
        View root = inflater.inflate(R.layout.premium_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PremiumPopupBinding bind(@NonNull View rootView) {
        int id;
        // buyButton is checked before closeButton, so if both are missing, id is R.id.buyButton at
        // the break and only that name is reported.
        missingId:
        {
            id = R.id.buyButton;
            GenericView buyButton = ViewBindings.findChildViewById(rootView, id);
            if (buyButton == null) break missingId;

            id = R.id.closeButton;
            ImageButtonView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) break missingId;

            // The cast to LinearLayout happens only after both lookups succeed.
            return new PremiumPopupBinding((LinearLayout) rootView, buyButton, closeButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
