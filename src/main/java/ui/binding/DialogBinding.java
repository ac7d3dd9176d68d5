/*
 * Gives typed access to the views of the dialog layout: the link text, the row of two choice views
 * and the loading row. inflate creates the layout and passes its root to bind. bind finds each
 * required child beneath the root in a fixed order, then either returns the binding or throws
 * naming the first ID that is missing. Nothing else is shared between the methods; each call
 * builds a new, independent binding.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.GenericView;

/**
 * Binds the unlock dialog: the ad-free link text, the two choice buttons in their row and the
 * loading row with its progress bar. All children are required.
 */
public final class DialogBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView adFreeText;

    /**
     * Both actionButtons and loadingIndicator are LinearLayouts. Callers can show or hide each row
     * as a whole through these fields.
     */
    @NonNull
    public final LinearLayout actionButtons;

    @NonNull
    public final GenericView purchaseSwitch;

    @NonNull
    public final GenericView rewardedSwitch;

    @NonNull
    public final LinearLayout loadingIndicator;

    /**
     * Looked up from the root, not from loadingIndicator, so bind succeeds as long as the ID
     * exists anywhere beneath the root.
     */
    @NonNull
    public final ProgressBar progressBar;

    /**
     * purchaseSwitch and rewardedSwitch share the GenericView type, and the two row layouts share
     * LinearLayout, so swapping arguments here would compile and silently mix the fields up.
     */
    private DialogBinding(@NonNull LinearLayout rootView, @NonNull TextView adFreeText,
                          @NonNull LinearLayout actionButtons, @NonNull GenericView purchaseSwitch,
                          @NonNull GenericView rewardedSwitch,
                          @NonNull LinearLayout loadingIndicator,
                          @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.adFreeText = adFreeText;
        this.actionButtons = actionButtons;
        this.purchaseSwitch = purchaseSwitch;
        this.rewardedSwitch = rewardedSwitch;
        this.loadingIndicator = loadingIndicator;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching the root. The parent, if any, still
        // shapes the root's layout parameters, and attaching happens through addView below.
        View root = inflater.inflate(R.layout.dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBinding bind(@NonNull View rootView) {
        int id;
        // The checks run in declaration order and the first null breaks out. For example, if both
        // rewardedSwitch and progressBar are missing, id is R.id.rewardedSwitch at the break and
        // only that name is reported.
        missingId:
        {
            id = R.id.adFreeText;
            TextView adFreeText = ViewBindings.findChildViewById(rootView, id);
            if (adFreeText == null) break missingId;

            id = R.id.actionButtons;
            LinearLayout actionButtons = ViewBindings.findChildViewById(rootView, id);
            if (actionButtons == null) break missingId;

            id = R.id.purchaseSwitch;
            GenericView purchaseSwitch = ViewBindings.findChildViewById(rootView, id);
            if (purchaseSwitch == null) break missingId;

            id = R.id.rewardedSwitch;
            GenericView rewardedSwitch = ViewBindings.findChildViewById(rootView, id);
            if (rewardedSwitch == null) break missingId;

            id = R.id.loadingIndicator;
            LinearLayout loadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (loadingIndicator == null) break missingId;

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) break missingId;

            // The root is cast to LinearLayout only once all six children are found.
            return new DialogBinding((LinearLayout) rootView, adFreeText, actionButtons,
                    purchaseSwitch, rewardedSwitch, loadingIndicator, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
