/*
 * Gives typed access to a card view that has already been inflated, so callers reach its image and
 * like button without repeated lookups. bind treats the passed view as the card itself, searches
 * beneath it for both children, and either returns a binding that holds them or throws naming the
 * first ID it could not find.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.CardRelativeLayout;
import com.drasania.fire.customs.ImageButtonView;

/**
 * Binds a basic card whose root view is itself the card layout. The image and like button are
 * required.
 */
public final class BasicCardBinding implements ViewBinding {

    /**
     * Holds the same object as cardLayout, because bind passes the one root view for both; getRoot
     * hands it out to meet the ViewBinding contract.
     */
    @NonNull
    private final CardRelativeLayout rootView;

    @NonNull
    public final CardRelativeLayout cardLayout;

    @NonNull
    public final ImageView image;

    @NonNull
    public final ImageButtonView like;

    private BasicCardBinding(@NonNull CardRelativeLayout rootView,
                             @NonNull CardRelativeLayout cardLayout, @NonNull ImageView image,
                             @NonNull ImageButtonView like) {
        this.rootView = rootView;
        this.cardLayout = cardLayout;
        this.image = image;
        this.like = like;
    }

    @Override
    @NonNull
    public CardRelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BasicCardBinding bind(@NonNull View rootView) {
        // This cast runs before any lookup, so a root of some other type fails with
        // ClassCastException rather than with the missing-view message below.
        CardRelativeLayout cardLayout = (CardRelativeLayout) rootView;

        int id;
        // Any failed lookup breaks straight out of the labeled block, and id still holds the ID
        // that failed. For example, if image is found but like is not, id equals R.id.like when
        // the block is left, and the message names that ID.
        missingId:
        {
            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) break missingId;

            id = R.id.like;
            ImageButtonView like = ViewBindings.findChildViewById(rootView, id);
            if (like == null) break missingId;

            return new BasicCardBinding((CardRelativeLayout) rootView, cardLayout, image, like);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
