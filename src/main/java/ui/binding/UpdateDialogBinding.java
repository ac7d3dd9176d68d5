/*
 * Binds a LinearLayout dialog layout to one TextView and two GenericView buttons. The layout is
 * either inflated from update_dialog by inflate or supplied to bind directly. bind returns a
 * binding only after finding all three children in the order later, message, update. The first one
 * missing ends binding with an exception carrying its resource name.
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
import com.drasania.fire.customs.GenericView;

/**
 * Binds the update dialog: the message and the update and later buttons. All children are
 * required.
 */
public final class UpdateDialogBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final GenericView later;

    @NonNull
    public final TextView message;

    @NonNull
    public final GenericView update;

    private UpdateDialogBinding(@NonNull LinearLayout rootView, @NonNull GenericView later,
                                @NonNull TextView message, @NonNull GenericView update) {
        this.rootView = rootView;
        this.later = later;
        this.message = message;
        this.update = update;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating without a parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UpdateDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is never left to the inflater, so this always returns the dialog's
        // LinearLayout. The addView below does the attaching and needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.update_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UpdateDialogBinding bind(@NonNull View rootView) {
        int id;
        // The order of lookups decides which id is reported when several children are missing:
        // only the first absent one is named.
        missingId:
        {
            id = R.id.later;
            GenericView later = ViewBindings.findChildViewById(rootView, id);
            if (later == null) break missingId;

            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) break missingId;

            id = R.id.update;
            GenericView update = ViewBindings.findChildViewById(rootView, id);
            if (update == null) break missingId;

            return new UpdateDialogBinding((LinearLayout) rootView, later, message, update);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
