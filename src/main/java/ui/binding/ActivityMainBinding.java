/*
 * Binds the views of the activity_main layout to final fields so callers reach them without
 * repeated lookups. inflate builds the view tree from that layout and hands it to bind. bind looks
 * up each required child in a fixed order, casts the root to ConstraintLayout and builds the
 * binding through the private constructor. If a lookup returns null, bind throws a
 * NullPointerException naming the first missing ID, so a layout that drops or renames one of these
 * IDs fails at bind time.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.ImageButtonView;

public final class ActivityMainBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout adContainer;

    @NonNull
    public final AppCompatTextView adDiciture;

    @NonNull
    public final ImageButtonView adFreeMain;

    @NonNull
    public final ImageButtonView button;

    @NonNull
    public final ImageButtonView infoMain;

    /**
     * Arguments come in bind's lookup order, and root and rootView are the same ConstraintLayout.
     */
    private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout adContainer,
                                @NonNull AppCompatTextView adDiciture, @NonNull ImageButtonView adFreeMain,
                                @NonNull ScrollView adSpaceLimit, @NonNull ConstraintLayout root,
                                @NonNull ImageButtonView button, @NonNull ImageButtonView infoMain,
                                @NonNull LinearLayout toolbar) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.adDiciture = adDiciture;
        this.adFreeMain = adFreeMain;
        this.button = button;
        this.infoMain = infoMain;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is passed as false here, so the inflater uses parent only to build layout
        // params. Attaching happens in the next step, which needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before its lookup, so breaking out of this block leaves id holding the
        // ID that was not found; no later IDs are checked.
        missingId:
        {
            id = R.id.adContainer;
            LinearLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) break missingId;

            id = R.id.adDiciture;
            AppCompatTextView adDiciture = ViewBindings.findChildViewById(rootView, id);
            if (adDiciture == null) break missingId;

            id = R.id.adFreeMain;
            ImageButtonView adFreeMain = ViewBindings.findChildViewById(rootView, id);
            if (adFreeMain == null) break missingId;

            id = R.id.adSpaceLimit;
            ScrollView adSpaceLimit = ViewBindings.findChildViewById(rootView, id);
            if (adSpaceLimit == null) break missingId;

            // This cast runs only after four lookups, so a root that is not a ConstraintLayout
            // throws ClassCastException only when adContainer, adDiciture, adFreeMain and
            // adSpaceLimit all exist.
            ConstraintLayout root = (ConstraintLayout) rootView;

            id = R.id.button;
            ImageButtonView button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) break missingId;

            id = R.id.infoMain;
            ImageButtonView infoMain = ViewBindings.findChildViewById(rootView, id);
            if (infoMain == null) break missingId;

            id = R.id.toolbar;
            LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;

            return new ActivityMainBinding((ConstraintLayout) rootView, adContainer, adDiciture,
                    adFreeMain, adSpaceLimit, root, button, infoMain, toolbar);
        }
        // getResourceName returns the package:type/entry form, so a missing adContainer gives a
        // message ending in ":id/adContainer".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
