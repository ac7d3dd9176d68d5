/*
 * Binds the main drawer layout, whose root is a MyDrawerLayout, and wraps three sub-layouts in
 * their own binding types. bind casts the root, then walks the IDs in order. For mainToolbar,
 * menuItems and tabBar it finds the sub-layout's root view and passes it to that type's bind
 * before moving to the next ID, so a failure in a nested bind surfaces before later outer IDs are
 * checked. A missing outer ID throws a NullPointerException naming it.
 */
package ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.drasania.fire.R;
import com.drasania.fire.activities.MyDrawerLayout;

public final class MainDrawerBinding implements ViewBinding {

    @NonNull
    private final MyDrawerLayout rootView;

    /**
     * This binding is built from the view with ID mainToolbar, not from an ID named toolbar.
     */
    @NonNull
    public final ToolbarBinding toolbar;

    @NonNull
    public final NavMenuBinding menuItems;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TabBarBinding tabBar;

    /**
     * rootView and root receive the same cast object, and bind requires navView and totalLayout to
     * be found before it calls this constructor.
     */
    private MainDrawerBinding(@NonNull MyDrawerLayout rootView, @NonNull MyDrawerLayout root,
                              @NonNull ToolbarBinding toolbar, @NonNull NavMenuBinding menuItems,
                              @NonNull NavigationView navView,
                              @NonNull RecyclerView recyclerView, @NonNull TabBarBinding tabBar,
                              @NonNull RelativeLayout totalLayout) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.menuItems = menuItems;
        this.recyclerView = recyclerView;
        this.tabBar = tabBar;
    }

    @Override
    @NonNull
    public MyDrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainDrawerBinding bind(@NonNull View rootView) {
        // The cast comes before any lookup, so a root of another type throws ClassCastException
        // instead of the missing-ID exception.
        MyDrawerLayout root = (MyDrawerLayout) rootView;
        int id;
        missingId:
        {
            id = R.id.mainToolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);
            id = R.id.menuItems;
            View menuItems = ViewBindings.findChildViewById(rootView, id);
            if (menuItems == null) break missingId;
            // NavMenuBinding.bind casts this view to ScrollView only after finding all seven of
            // its items, so the view under menuItems must be a ScrollView.
            NavMenuBinding binding_menuItems = NavMenuBinding.bind(menuItems);
            id = R.id.nav_view;
            NavigationView navView = ViewBindings.findChildViewById(rootView, id);
            if (navView == null) break missingId;

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) break missingId;

            id = R.id.tabBar;
            View tab_bar = ViewBindings.findChildViewById(rootView, id);
            if (tab_bar == null) break missingId;
            TabBarBinding binding_tabBar = TabBarBinding.bind(tab_bar);

            id = R.id.totalLayout;
            RelativeLayout myTotalLayout = ViewBindings.findChildViewById(rootView, id);
            if (myTotalLayout == null) break missingId;

            return new MainDrawerBinding(root, root, binding_toolbar, binding_menuItems, navView, recyclerView, binding_tabBar, myTotalLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
