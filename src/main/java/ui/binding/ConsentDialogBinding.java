/*
 * Gives typed access to the five child views of the consent dialog layout. inflate builds the
 * layout and hands its root to bind. bind looks up each required child beneath that root in a
 * fixed order, then either builds the binding or throws naming the first missing ID. Callers that
 * already hold the root view can call bind directly.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.ImageButtonView;
import com.drasania.fire.customs.SimpleTextButton;

/**
 * Binds the consent dialog: the two link texts, the two choice buttons and the close button. All
 * children are required.
 */
public final class ConsentDialogBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView adsHelpText;

    @NonNull
    public final ImageButtonView closeButton;

    @NonNull
    public final SimpleTextButton nonPersonalizedButton;

    @NonNull
    public final SimpleTextButton personalizedButton;

    @NonNull
    public final TextView policyText;

    /**
     * The two SimpleTextButton parameters share a type, as do the two TextView ones, so the
     * argument order is all that keeps them apart; the compiler would not catch a swap.
     */
    private ConsentDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView adsHelpText,
                                 @NonNull ImageButtonView closeButton,
                                 @NonNull SimpleTextButton nonPersonalizedButton,
                                 @NonNull SimpleTextButton personalizedButton,
                                 @NonNull TextView policyText) {
        this.rootView = rootView;
        this.adsHelpText = adsHelpText;
        this.closeButton = closeButton;
        this.nonPersonalizedButton = nonPersonalizedButton;
        this.personalizedButton = personalizedButton;
        this.policyText = policyText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConsentDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout parameters from a container and is
        // left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConsentDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach. A given parent only supplies layout
        // parameters for the root, and attaching, when asked for, is done by addView just below,
        // before the children are bound.
        View root = inflater.inflate(R.layout.consent_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConsentDialogBinding bind(@NonNull View rootView) {
        int id;
        // Lookups stop at the first miss, so only that ID is reported even when several children
        // are absent; adsHelpText is checked first and policyText last.
        missingId:
        {
            id = R.id.adsHelpText;
            TextView adsHelpText = ViewBindings.findChildViewById(rootView, id);
            if (adsHelpText == null) break missingId;

            id = R.id.closeButton;
            ImageButtonView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) break missingId;

            id = R.id.nonPersonalizedButton;
            SimpleTextButton nonPersonalizedButton = ViewBindings.findChildViewById(rootView, id);
            if (nonPersonalizedButton == null) break missingId;

            id = R.id.personalizedButton;
            SimpleTextButton personalizedButton = ViewBindings.findChildViewById(rootView, id);
            if (personalizedButton == null) break missingId;

            id = R.id.policyText;
            TextView policyText = ViewBindings.findChildViewById(rootView, id);
            if (policyText == null) break missingId;

            // The cast to LinearLayout comes only after every lookup has succeeded, so a missing
            // child is reported before a wrong root type would be.
            return new ConsentDialogBinding((LinearLayout) rootView, adsHelpText, closeButton,
                    nonPersonalizedButton, personalizedButton, policyText);
        }
        // getResourceName turns the numeric ID into its resource name, so the message shows a
        // readable name instead of a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
