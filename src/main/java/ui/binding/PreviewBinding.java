/*
 * Gives typed access to the preview screen layout. Two of its children are included sub-layouts,
 * each wrapped in its own binding, and the other two are plain views. bind finds each child
 * beneath the root in a fixed order, building each nested binding as soon as its container is
 * found. It then returns the combined binding or throws naming the first missing ID.
 */
package ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.CardRelativeLayout;
import com.drasania.fire.customs.SimpleTextButton;

/**
 * Binds the preview screen: the toolbar and the settings bar as nested bindings, the retry button
 * and the card that holds the preview. All children are required.
 */
public final class PreviewBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    /**
     * This field and settingsBar hold nested bindings rather than views, so callers reach the
     * toolbar and settings children through them.
     */
    @NonNull
    public final PreviewToolbarBinding previewTBar;

    @NonNull
    public final SettingsBarBinding settingsBar;

    @NonNull
    public final SimpleTextButton retryButton;

    @NonNull
    public final CardRelativeLayout previewCard;

    private PreviewBinding(@NonNull RelativeLayout rootView,
                           @NonNull PreviewToolbarBinding previewTBar,
                           @NonNull SettingsBarBinding settingsBar,
                           @NonNull SimpleTextButton retryButton,
                           @NonNull CardRelativeLayout previewCard) {
        this.rootView = rootView;
        this.previewTBar = previewTBar;
        this.settingsBar = settingsBar;
        this.retryButton = retryButton;
        this.previewCard = previewCard;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * There is no inflate method, so the caller must inflate the layout and pass its root in.
     */
    @NonNull
    public static PreviewBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.previewTBar;
            View previewTBar = ViewBindings.findChildViewById(rootView, id);
            if (previewTBar == null) break missingId;
            // The nested bind runs straight away, before the later IDs are checked, so any
            // exception it throws comes before a missing retryButton or previewCard could be
            // reported.
            PreviewToolbarBinding binding_previewTBar = PreviewToolbarBinding.bind(previewTBar);

            id = R.id.settingsBar;
            View settingsBar = ViewBindings.findChildViewById(rootView, id);
            if (settingsBar == null) break missingId;
            // Same pattern as the toolbar: the view found by ID becomes the root of the nested
            // binding.
            SettingsBarBinding binding_settingsBar = SettingsBarBinding.bind(settingsBar);

            id = R.id.retryButton;
            SimpleTextButton retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) break missingId;

            id = R.id.previewCard;
            CardRelativeLayout previewCard = ViewBindings.findChildViewById(rootView, id);
            if (previewCard == null) break missingId;

            // The root is cast to RelativeLayout only after all four children are found, so
            // missing children are reported before a wrong root type.
            return new PreviewBinding((RelativeLayout) rootView, binding_previewTBar,
                    binding_settingsBar, retryButton, previewCard);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
