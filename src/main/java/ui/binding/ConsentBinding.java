/*
 * Binds the consent screen: two text views and the yes and no SimpleTextButton views under a
 * ConstraintLayout root. bind looks them up in the order bottom text, head text, no, yes, and
 * casts the root between the second and third lookup. It throws a NullPointerException naming the
 * first missing ID.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.SimpleTextButton;

public final class ConsentBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView consentTextBottom;

    @NonNull
    public final AppCompatTextView consentTextHead;

    @NonNull
    public final SimpleTextButton noConsent;

    @NonNull
    public final SimpleTextButton yesConsent;

    /**
     * root is the same ConstraintLayout as rootView, since bind passes the cast root twice.
     */
    private ConsentBinding(@NonNull ConstraintLayout rootView,
                           @NonNull AppCompatTextView consentTextBottom,
                           @NonNull AppCompatTextView consentTextHead, @NonNull ConstraintLayout root,
                           @NonNull SimpleTextButton noConsent, @NonNull SimpleTextButton yesConsent) {
        this.rootView = rootView;
        this.consentTextBottom = consentTextBottom;
        this.consentTextHead = consentTextHead;
        this.noConsent = noConsent;
        this.yesConsent = yesConsent;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConsentBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress so the code after the labeled block can name it; a
        // break skips every later lookup.
        int id;
        missingId:
        {
            id = R.id.consentTextBottom;
            AppCompatTextView consentTextBottom = ViewBindings.findChildViewById(rootView, id);
            if (consentTextBottom == null) break missingId;

            id = R.id.consentTextHead;
            AppCompatTextView consentTextHead = ViewBindings.findChildViewById(rootView, id);
            if (consentTextHead == null) break missingId;

            // A root that is not a ConstraintLayout throws ClassCastException here, but only after
            // both text views are found; a missing text view is reported first.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.noConsent;
            SimpleTextButton noConsent = ViewBindings.findChildViewById(rootView, id);
            if (noConsent == null) break missingId;

            id = R.id.yesConsent;
            SimpleTextButton yesConsent = ViewBindings.findChildViewById(rootView, id);
            if (yesConsent == null) break missingId;

            return new ConsentBinding((ConstraintLayout) rootView, consentTextBottom,
                    consentTextHead, root, noConsent, yesConsent);
        }
        // getResourceName turns the numeric ID into its package:id/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
