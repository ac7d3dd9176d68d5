/*
 * Binds a card layout whose root is a CardRelativeLayout and exposes the image and like views
 * under it. bind casts the root first, then looks up image, like and premiumStar in that order. It
 * throws a NullPointerException naming the first of them that is missing.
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

public final class CardBinding implements ViewBinding {

    @NonNull
    private final CardRelativeLayout rootView;

    @NonNull
    public final CardRelativeLayout cardLayout;

    @NonNull
    public final ImageView image;

    @NonNull
    public final ImageButtonView like;

    /**
     * rootView and cardLayout are always the same object, because bind passes the cast root for
     * both.
     */
    private CardBinding(@NonNull CardRelativeLayout rootView,
                        @NonNull CardRelativeLayout cardLayout, @NonNull ImageView image,
                        @NonNull ImageButtonView like, @NonNull ImageView premiumStar) {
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
    public static CardBinding bind(@NonNull View rootView) {
        // The cast comes before any lookup, so a root of another type throws ClassCastException
        // even when every child exists.
        CardRelativeLayout cardLayout = (CardRelativeLayout) rootView;

        int id;
        missingId:
        {
            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) break missingId;

            id = R.id.like;
            ImageButtonView like = ViewBindings.findChildViewById(rootView, id);
            if (like == null) break missingId;

            // premiumStar must be present for bind to succeed.
            id = R.id.premiumStar;
            ImageView premiumStar = ViewBindings.findChildViewById(rootView, id);
            if (premiumStar == null) break missingId;

            return new CardBinding((CardRelativeLayout) rootView, cardLayout, image, like,
                    premiumStar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
