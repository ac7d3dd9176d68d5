/*
 * Gives typed references to four image buttons inside a LinearLayout that must already be inflated
 * as part of another layout, since there is no inflate factory here. bind checks the children in
 * the order fireworks, flashes, volume, resetAll. The constructor is private, so the only way to
 * get an instance is through that complete check.
 */
package ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.ImageButtonView;

/**
 * Binds the preview's settings bar: fireworks, flashes, sound and reset buttons.
 */
public final class SettingsBarBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButtonView fireworks;

    @NonNull
    public final ImageButtonView flashes;

    @NonNull
    public final ImageButtonView volume;

    @NonNull
    public final ImageButtonView resetAll;

    private SettingsBarBinding(@NonNull LinearLayout rootView, @NonNull ImageButtonView fireworks,
                               @NonNull ImageButtonView flashes, @NonNull ImageButtonView volume,
                               @NonNull ImageButtonView resetAll) {
        this.rootView = rootView;
        this.fireworks = fireworks;
        this.flashes = flashes;
        this.volume = volume;
        this.resetAll = resetAll;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsBarBinding bind(@NonNull View rootView) {
        // Each assignment to id happens before its lookup, so when a lookup returns null and
        // breaks out, id identifies exactly that child for the message below.
        int id;
        missingId:
        {
            id = R.id.fireworks;
            ImageButtonView fireworks = ViewBindings.findChildViewById(rootView, id);
            if (fireworks == null) break missingId;

            id = R.id.flashes;
            ImageButtonView flashes = ViewBindings.findChildViewById(rootView, id);
            if (flashes == null) break missingId;

            id = R.id.volume;
            ImageButtonView volume = ViewBindings.findChildViewById(rootView, id);
            if (volume == null) break missingId;

            id = R.id.resetAll;
            ImageButtonView resetAll = ViewBindings.findChildViewById(rootView, id);
            if (resetAll == null) break missingId;

            // The cast assumes the root itself is a LinearLayout; another root type throws
            // ClassCastException here.
            return new SettingsBarBinding((LinearLayout) rootView, fireworks, flashes, volume,
                    resetAll);
        }
        // Any missing child ends binding here with a NullPointerException that carries the
        // resource name of that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
