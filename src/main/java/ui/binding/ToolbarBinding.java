/*
 * Gives typed references to two image buttons in an already inflated RelativeLayout toolbar. bind
 * checks menuMain before moreMain and creates the binding only when both are present; the private
 * constructor means every instance has passed that check.
 */
package ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.ImageButtonView;

/**
 * Binds the gallery toolbar: the menu button that opens the drawer and the more button.
 */
public final class ToolbarBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButtonView menuMain;

    @NonNull
    public final ImageButtonView moreMain;

    private ToolbarBinding(@NonNull RelativeLayout rootView, @NonNull ImageButtonView menuMain,
                           @NonNull ImageButtonView moreMain) {
        this.rootView = rootView;
        this.menuMain = menuMain;
        this.moreMain = moreMain;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it identifies the child that was not found,
        // which is used to build the exception message.
        int id;
        missingId:
        {
            id = R.id.menuMain;
            ImageButtonView menuMain = ViewBindings.findChildViewById(rootView, id);
            if (menuMain == null) break missingId;

            id = R.id.moreMain;
            ImageButtonView moreMain = ViewBindings.findChildViewById(rootView, id);
            if (moreMain == null) break missingId;

            // Casts the root to RelativeLayout, the type getRoot returns; any other root type
            // throws here.
            return new ToolbarBinding((RelativeLayout) rootView, menuMain, moreMain);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
