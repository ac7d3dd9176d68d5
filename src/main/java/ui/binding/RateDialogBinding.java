/*
 * Ties a LinearLayout dialog layout to typed references for its five children. A caller either
 * inflates the layout through inflate, which delegates to bind, or passes an already inflated root
 * to bind directly. bind resolves the children one by one. It either returns a complete binding or
 * throws naming the first id it could not find, so no partly filled instance exists.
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
 * Binds the info dialog: message, rate and share buttons, the terms text and the dismiss button.
 * All children are required.
 */
public final class RateDialogBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButtonView dismissButton;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final SimpleTextButton rateButton;

    @NonNull
    public final SimpleTextButton shareButton;

    @NonNull
    public final TextView termsText;

    private RateDialogBinding(@NonNull LinearLayout rootView,
                              @NonNull ImageButtonView dismissButton, @NonNull TextView messageText,
                              @NonNull SimpleTextButton rateButton,
                              @NonNull SimpleTextButton shareButton, @NonNull TextView termsText) {
        this.rootView = rootView;
        this.dismissButton = dismissButton;
        this.messageText = messageText;
        this.rateButton = rateButton;
        this.shareButton = shareButton;
        this.termsText = termsText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RateDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is not attached and gets no layout params generated
        // by a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RateDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, and addView is done by hand below. This way
        // inflate returns the layout's own root rather than the parent, which bind needs. A
        // non-null parent still supplies layout params.
        View root = inflater.inflate(R.layout.rate_dialog, parent, false);
        // With attachToParent true, parent must be non-null, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RateDialogBinding bind(@NonNull View rootView) {
        // After a break, id is the id of the lookup that returned null, which the message below
        // reports.
        int id;
        missingId:
        {
            id = R.id.dismissButton;
            ImageButtonView dismissButton = ViewBindings.findChildViewById(rootView, id);
            if (dismissButton == null) break missingId;

            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) break missingId;

            id = R.id.rateButton;
            SimpleTextButton rateButton = ViewBindings.findChildViewById(rootView, id);
            if (rateButton == null) break missingId;

            id = R.id.shareButton;
            SimpleTextButton shareButton = ViewBindings.findChildViewById(rootView, id);
            if (shareButton == null) break missingId;

            id = R.id.termsText;
            TextView termsText = ViewBindings.findChildViewById(rootView, id);
            if (termsText == null) break missingId;

            return new RateDialogBinding((LinearLayout) rootView, dismissButton, messageText,
                    rateButton, shareButton, termsText);
        }
        // getResourceName gives the id's full package:type/name form, so the message names the
        // layout child rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
