/*
 * Gives typed references to two GenericView children of an already inflated LinearLayout. bind
 * looks up buttonA, then buttonB, and returns a binding only when both exist; otherwise it throws
 * with the resource name of the missing id.
 */
package ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.GenericView;

/**
 * Binds the gallery tab bar: buttonA jumps to the basic section, buttonB to the premium section.
 */
public final class TabBarBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final GenericView buttonA;

    @NonNull
    public final GenericView buttonB;

    private TabBarBinding(@NonNull LinearLayout rootView, @NonNull GenericView buttonA,
                          @NonNull GenericView buttonB) {
        this.rootView = rootView;
        this.buttonA = buttonA;
        this.buttonB = buttonB;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TabBarBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.buttonA;
            // findChildViewById is generic, so a view with this id that is not a GenericView fails
            // with ClassCastException at this assignment rather than giving null.
            GenericView buttonA = ViewBindings.findChildViewById(rootView, id);
            if (buttonA == null) break missingId;

            id = R.id.buttonB;
            GenericView buttonB = ViewBindings.findChildViewById(rootView, id);
            if (buttonB == null) break missingId;

            // The root itself must be a LinearLayout for this cast.
            return new TabBarBinding((LinearLayout) rootView, buttonA, buttonB);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
