/*
 * Binds a scrolling navigation menu of seven items, six NavItemView entries and one
 * PremiumNavItemView, and exposes each as a field. MainDrawerBinding calls bind on the view it
 * finds under menuItems; any ScrollView root holding these IDs works as well. Lookups run back,
 * favorites, info, more, premium, rate, share, and the first missing one is named in a
 * NullPointerException.
 */
package ui.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.NavItemView;
import com.drasania.fire.customs.PremiumNavItemView;

public final class NavMenuBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final NavItemView backNav;

    @NonNull
    public final NavItemView favoritesNav;

    @NonNull
    public final NavItemView infoNav;

    @NonNull
    public final NavItemView moreNav;

    @NonNull
    public final PremiumNavItemView premiumNav;

    @NonNull
    public final NavItemView rateNav;

    @NonNull
    public final NavItemView shareNav;

    /**
     * Parameters follow bind's lookup order. Six of them share the NavItemView type, so swapping
     * two compiles without error and binds the wrong item to a field.
     */
    private NavMenuBinding(@NonNull ScrollView rootView,
                           @NonNull NavItemView backNav, @NonNull NavItemView favoritesNav,
                           @NonNull NavItemView infoNav, @NonNull NavItemView moreNav,
                           @NonNull PremiumNavItemView premiumNav, @NonNull NavItemView rateNav,
                           @NonNull NavItemView shareNav) {
        this.rootView = rootView;
        this.backNav = backNav;
        this.favoritesNav = favoritesNav;
        this.infoNav = infoNav;
        this.moreNav = moreNav;
        this.premiumNav = premiumNav;
        this.rateNav = rateNav;
        this.shareNav = shareNav;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static NavMenuBinding bind(@NonNull View rootView) {
        // id holds the ID of the latest lookup, which is what the message after the block reports.
        int id;
        missingId:
        {
            id = R.id.backNav;
            NavItemView backNav = ViewBindings.findChildViewById(rootView, id);
            if (backNav == null) break missingId;

            id = R.id.favoritesNav;
            NavItemView favoritesNav = ViewBindings.findChildViewById(rootView, id);
            if (favoritesNav == null) break missingId;

            id = R.id.infoNav;
            NavItemView infoNav = ViewBindings.findChildViewById(rootView, id);
            if (infoNav == null) break missingId;

            id = R.id.moreNav;
            NavItemView moreNav = ViewBindings.findChildViewById(rootView, id);
            if (moreNav == null) break missingId;

            // Assigning the result to PremiumNavItemView checks the found view's class, so a plain
            // NavItemView under this ID throws ClassCastException instead of the missing-ID
            // exception.
            id = R.id.premiumNav;
            PremiumNavItemView premiumNav = ViewBindings.findChildViewById(rootView, id);
            if (premiumNav == null) break missingId;

            id = R.id.rateNav;
            NavItemView rateNav = ViewBindings.findChildViewById(rootView, id);
            if (rateNav == null) break missingId;

            id = R.id.shareNav;
            NavItemView shareNav = ViewBindings.findChildViewById(rootView, id);
            if (shareNav == null) break missingId;

            // The ScrollView cast happens only here, after all seven lookups succeed, so a wrong
            // root type is reported only when every item is found.
            return new NavMenuBinding((ScrollView) rootView, backNav, favoritesNav, infoNav,
                    moreNav, premiumNav, rateNav, shareNav);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
