/*
 * Ties a LinearLayout rating layout to typed references for an image, five star buttons and two
 * text buttons. inflate builds the layout from rate_us and hands its root to bind; bind can also
 * be called on a root inflated elsewhere. Each child is looked up in declaration order. The first
 * missing one aborts with an exception naming it, so every field of a returned binding is set.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.ImageButtonView;
import com.drasania.fire.customs.SimpleTextButton;

/**
 * Binds the rate-us dialog: the star picture, five star buttons and the comment and exit buttons.
 * All children are required.
 */
public final class RateUsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * A plain ImageView rather than a button type; bind only needs the view with this id to be
     * assignable to ImageView.
     */
    @NonNull
    public final ImageView starImage;

    /**
     * The five stars are separate fields, not an array, and bind looks up and checks each one on
     * its own in the order 1 to 5.
     */
    @NonNull
    public final ImageButtonView star1;

    @NonNull
    public final ImageButtonView star2;

    @NonNull
    public final ImageButtonView star3;

    @NonNull
    public final ImageButtonView star4;

    @NonNull
    public final ImageButtonView star5;

    @NonNull
    public final SimpleTextButton commentRate;

    @NonNull
    public final SimpleTextButton exitRate;

    private RateUsBinding(@NonNull LinearLayout rootView, @NonNull ImageView starImage,
                          @NonNull ImageButtonView star1, @NonNull ImageButtonView star2,
                          @NonNull ImageButtonView star3, @NonNull ImageButtonView star4,
                          @NonNull ImageButtonView star5, @NonNull SimpleTextButton commentRate,
                          @NonNull SimpleTextButton exitRate) {
        this.rootView = rootView;
        this.starImage = starImage;
        this.star1 = star1;
        this.star2 = star2;
        this.star3 = star3;
        this.star4 = star4;
        this.star5 = star5;
        this.commentRate = commentRate;
        this.exitRate = exitRate;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RateUsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RateUsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by addView below instead of by the inflater, so root is always
        // the layout's own LinearLayout; parent, when non-null, only supplies layout params.
        View root = inflater.inflate(R.layout.rate_us, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RateUsBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.starImage;
            ImageView starImage = ViewBindings.findChildViewById(rootView, id);
            if (starImage == null) break missingId;

            // Example: if star1 to star3 exist but star4 does not, the break happens with id still
            // set to R.id.star4, so the exception names star4 and star5 is never looked up.
            id = R.id.star1;
            ImageButtonView star1 = ViewBindings.findChildViewById(rootView, id);
            if (star1 == null) break missingId;

            id = R.id.star2;
            ImageButtonView star2 = ViewBindings.findChildViewById(rootView, id);
            if (star2 == null) break missingId;

            id = R.id.star3;
            ImageButtonView star3 = ViewBindings.findChildViewById(rootView, id);
            if (star3 == null) break missingId;

            id = R.id.star4;
            ImageButtonView star4 = ViewBindings.findChildViewById(rootView, id);
            if (star4 == null) break missingId;

            id = R.id.star5;
            ImageButtonView star5 = ViewBindings.findChildViewById(rootView, id);
            if (star5 == null) break missingId;

            id = R.id.commentRate;
            SimpleTextButton commentRate = ViewBindings.findChildViewById(rootView, id);
            if (commentRate == null) break missingId;

            id = R.id.exitRate;
            SimpleTextButton exitRate = ViewBindings.findChildViewById(rootView, id);
            if (exitRate == null) break missingId;

            // Only reached after all eight lookups returned non-null; a root that is not a
            // LinearLayout fails this cast.
            return new RateUsBinding((LinearLayout) rootView, starImage, star1, star2, star3, star4,
                    star5, commentRate, exitRate);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
