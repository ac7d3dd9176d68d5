/*
 * Binds a card layout like CardBinding's with an extra newSign image, and also exposes premiumStar
 * as a field. bind casts the root to CardRelativeLayout first, then looks up image, like, newSign
 * and premiumStar in that order. The first missing one is named in a thrown NullPointerException.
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

public final class NewCardBinding implements ViewBinding {

    @NonNull
    private final CardRelativeLayout rootView;

    @NonNull
    public final CardRelativeLayout cardLayout;

    @NonNull
    public final ImageView image;

    @NonNull
    public final ImageButtonView like;

    @NonNull
    public final ImageView newSign;

    @NonNull
    public final ImageView premiumStar;

    /**
     * cardLayout is the cast root, so it and rootView are the same object. image, newSign and
     * premiumStar are all ImageView, so argument order matters and the compiler will not catch a
     * swap.
     */
    private NewCardBinding(@NonNull CardRelativeLayout rootView,
                           @NonNull CardRelativeLayout cardLayout, @NonNull ImageView image,
                           @NonNull ImageButtonView like, @NonNull ImageView newSign,
                           @NonNull ImageView premiumStar) {
        this.rootView = rootView;
        this.cardLayout = cardLayout;
        this.image = image;
        this.like = like;
        this.newSign = newSign;
        this.premiumStar = premiumStar;
    }

    @Override
    @NonNull
    public CardRelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NewCardBinding bind(@NonNull View rootView) {
        // A root that is not a CardRelativeLayout throws ClassCastException here, before any child
        // is checked.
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

            id = R.id.newSign;
            ImageView newSign = ViewBindings.findChildViewById(rootView, id);
            if (newSign == null) break missingId;

            id = R.id.premiumStar;
            ImageView premiumStar = ViewBindings.findChildViewById(rootView, id);
            if (premiumStar == null) break missingId;

            return new NewCardBinding((CardRelativeLayout) rootView, cardLayout, image, like,
                    newSign, premiumStar);
        }
        // This code is reached only through a break, so id names the first of the four IDs that
        // was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
