/*
 * Gives typed access to the many views of the fireworks popup layout, so callers avoid two dozen
 * separate lookups. inflate builds the layout and hands its root to bind. bind searches beneath
 * the root for every required child in one fixed sequence, then either builds the binding or
 * throws naming the first ID it did not find. The digit at the end of each slot field is what
 * links the parts of one slot, so callers can index layoutN, thumbN, yesN and noN together.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.ImageButtonView;
import com.drasania.fire.customs.SpaceBarView;

/**
 * Binds the fireworks popup: the number and speed bars, five firework slots (area, thumbnail and
 * on/off marks) and the close button. All children are required.
 */
public final class FireworksPopupBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * qmiSpaceBar and qmfSpaceBar share the SpaceBarView type and are told apart only by their IDs
     * and their argument order.
     */
    @NonNull
    public final SpaceBarView qmiSpaceBar;

    @NonNull
    public final SpaceBarView qmfSpaceBar;

    /**
     * layout0 through layout4 are the containers of the five slots; each index matches the thumb,
     * yes and no fields with the same digit.
     */
    @NonNull
    public final RelativeLayout layout0;

    @NonNull
    public final RelativeLayout layout1;

    @NonNull
    public final RelativeLayout layout2;

    @NonNull
    public final RelativeLayout layout3;

    @NonNull
    public final RelativeLayout layout4;

    /**
     * thumb0 through thumb4 are the slot images, in the same index order as the layouts.
     */
    @NonNull
    public final AppCompatImageView thumb0;

    @NonNull
    public final AppCompatImageView thumb1;

    @NonNull
    public final AppCompatImageView thumb2;

    @NonNull
    public final AppCompatImageView thumb3;

    @NonNull
    public final AppCompatImageView thumb4;

    /**
     * The yes and no fields, digits 0 to 4, are the two marks of each slot; for any digit n, yesN
     * and noN belong to the same slot as layoutN.
     */
    @NonNull
    public final AppCompatImageView yes0;

    @NonNull
    public final AppCompatImageView yes1;

    @NonNull
    public final AppCompatImageView yes2;

    @NonNull
    public final AppCompatImageView yes3;

    @NonNull
    public final AppCompatImageView yes4;

    @NonNull
    public final AppCompatImageView no0;

    @NonNull
    public final AppCompatImageView no1;

    @NonNull
    public final AppCompatImageView no2;

    @NonNull
    public final AppCompatImageView no3;

    @NonNull
    public final AppCompatImageView no4;

    /**
     * The only ImageButtonView here, and it is looked up last.
     */
    @NonNull
    public final ImageButtonView closeButton;

    /**
     * Fifteen parameters are AppCompatImageView and five are RelativeLayout, all passed by
     * position. A call that shifted them, for example thumb1 in the place of yes1, would compile
     * and quietly bind the wrong view to a field, so the call in bind must keep this exact order.
     */
    private FireworksPopupBinding(@NonNull LinearLayout rootView,
            @NonNull SpaceBarView qmiSpaceBar,
            @NonNull SpaceBarView qmfSpaceBar,
            @NonNull RelativeLayout layout0,
            @NonNull RelativeLayout layout1,
            @NonNull RelativeLayout layout2,
            @NonNull RelativeLayout layout3,
            @NonNull RelativeLayout layout4,
            @NonNull AppCompatImageView thumb0,
            @NonNull AppCompatImageView thumb1,
            @NonNull AppCompatImageView thumb2,
            @NonNull AppCompatImageView thumb3,
            @NonNull AppCompatImageView thumb4,
            @NonNull AppCompatImageView yes0,
            @NonNull AppCompatImageView yes1,
            @NonNull AppCompatImageView yes2,
            @NonNull AppCompatImageView yes3,
            @NonNull AppCompatImageView yes4,
            @NonNull AppCompatImageView no0,
            @NonNull AppCompatImageView no1,
            @NonNull AppCompatImageView no2,
            @NonNull AppCompatImageView no3,
            @NonNull AppCompatImageView no4,
            @NonNull ImageButtonView closeButton) {
        this.rootView = rootView;
        this.qmiSpaceBar = qmiSpaceBar;
        this.qmfSpaceBar = qmfSpaceBar;
        this.layout0 = layout0;
        this.layout1 = layout1;
        this.layout2 = layout2;
        this.layout3 = layout3;
        this.layout4 = layout4;
        this.thumb0 = thumb0;
        this.thumb1 = thumb1;
        this.thumb2 = thumb2;
        this.thumb3 = thumb3;
        this.thumb4 = thumb4;
        this.yes0 = yes0;
        this.yes1 = yes1;
        this.yes2 = yes2;
        this.yes3 = yes3;
        this.yes4 = yes4;
        this.no0 = no0;
        this.no1 = no1;
        this.no2 = no2;
        this.no3 = no3;
        this.no4 = no4;
        this.closeButton = closeButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FireworksPopupBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a binding whose root is detached and has no layout parameters from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FireworksPopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach. A given parent only supplies layout parameters,
        // and addView below attaches the root only when the caller requests it, before bind runs.
        View root = inflater.inflate(R.layout.fireworks_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FireworksPopupBinding bind(@NonNull View rootView) {
        int id;
        // The sequence is the two bars, then layouts, thumbs, yes marks and no marks (each from 0
        // to 4), then the close button, and the first null breaks out. For example, if both thumb3
        // and no1 are missing, thumb3 is checked first, so id is R.id.thumb3 at the break and only
        // that name appears in the message.
        missingId:
        {
            id = R.id.qmiSpaceBar;
            SpaceBarView qmiSpaceBar = ViewBindings.findChildViewById(rootView, id);
            if (qmiSpaceBar == null) break missingId;

            id = R.id.qmfSpaceBar;
            SpaceBarView qmfSpaceBar = ViewBindings.findChildViewById(rootView, id);
            if (qmfSpaceBar == null) break missingId;

            id = R.id.layout0;
            RelativeLayout layout0 = ViewBindings.findChildViewById(rootView, id);
            if (layout0 == null) break missingId;

            id = R.id.layout1;
            RelativeLayout layout1 = ViewBindings.findChildViewById(rootView, id);
            if (layout1 == null) break missingId;

            id = R.id.layout2;
            RelativeLayout layout2 = ViewBindings.findChildViewById(rootView, id);
            if (layout2 == null) break missingId;

            id = R.id.layout3;
            RelativeLayout layout3 = ViewBindings.findChildViewById(rootView, id);
            if (layout3 == null) break missingId;

            id = R.id.layout4;
            RelativeLayout layout4 = ViewBindings.findChildViewById(rootView, id);
            if (layout4 == null) break missingId;

            id = R.id.thumb0;
            AppCompatImageView thumb0 = ViewBindings.findChildViewById(rootView, id);
            if (thumb0 == null) break missingId;

            id = R.id.thumb1;
            AppCompatImageView thumb1 = ViewBindings.findChildViewById(rootView, id);
            if (thumb1 == null) break missingId;

            id = R.id.thumb2;
            AppCompatImageView thumb2 = ViewBindings.findChildViewById(rootView, id);
            if (thumb2 == null) break missingId;

            id = R.id.thumb3;
            AppCompatImageView thumb3 = ViewBindings.findChildViewById(rootView, id);
            if (thumb3 == null) break missingId;

            id = R.id.thumb4;
            AppCompatImageView thumb4 = ViewBindings.findChildViewById(rootView, id);
            if (thumb4 == null) break missingId;

            id = R.id.yes0;
            AppCompatImageView yes0 = ViewBindings.findChildViewById(rootView, id);
            if (yes0 == null) break missingId;

            id = R.id.yes1;
            AppCompatImageView yes1 = ViewBindings.findChildViewById(rootView, id);
            if (yes1 == null) break missingId;

            id = R.id.yes2;
            AppCompatImageView yes2 = ViewBindings.findChildViewById(rootView, id);
            if (yes2 == null) break missingId;

            id = R.id.yes3;
            AppCompatImageView yes3 = ViewBindings.findChildViewById(rootView, id);
            if (yes3 == null) break missingId;

            id = R.id.yes4;
            AppCompatImageView yes4 = ViewBindings.findChildViewById(rootView, id);
            if (yes4 == null) break missingId;

            id = R.id.no0;
            AppCompatImageView no0 = ViewBindings.findChildViewById(rootView, id);
            if (no0 == null) break missingId;

            id = R.id.no1;
            AppCompatImageView no1 = ViewBindings.findChildViewById(rootView, id);
            if (no1 == null) break missingId;

            id = R.id.no2;
            AppCompatImageView no2 = ViewBindings.findChildViewById(rootView, id);
            if (no2 == null) break missingId;

            id = R.id.no3;
            AppCompatImageView no3 = ViewBindings.findChildViewById(rootView, id);
            if (no3 == null) break missingId;

            id = R.id.no4;
            AppCompatImageView no4 = ViewBindings.findChildViewById(rootView, id);
            if (no4 == null) break missingId;

            id = R.id.closeButton;
            ImageButtonView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) break missingId;

            // Reached only when all twenty-three lookups succeed. The root is cast to LinearLayout
            // only at this point, so a missing child is always reported before a wrong root type.
            return new FireworksPopupBinding((LinearLayout) rootView, qmiSpaceBar, qmfSpaceBar,
                    layout0, layout1, layout2, layout3, layout4,
                    thumb0, thumb1, thumb2, thumb3, thumb4, yes0, yes1, yes2, yes3, yes4,
                    no0, no1, no2, no3, no4, closeButton);
        }
        // getResourceName maps the failing numeric ID to its resource name, so the exception shows
        // which view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
