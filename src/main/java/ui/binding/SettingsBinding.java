/*
 * Binds the activity_settings layout: three SpaceBarView controls, five numbered firework slots
 * each with an image, an area and two marker views, a reset button, a scroll view, a small toolbar
 * and a sound checkbox. inflate builds the tree from that layout and passes it to bind, which
 * makes 29 lookups in a fixed order and calls the private constructor with the results. The root
 * is taken as a plain View and is also exposed as the root field. The first lookup that returns
 * null ends bind with a NullPointerException naming that ID.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drasania.fire.R;
import com.drasania.fire.customs.CheckBoxView;
import com.drasania.fire.customs.ImageButtonView;
import com.drasania.fire.customs.SmallToolbarView;
import com.drasania.fire.customs.SpaceBarView;

public final class SettingsBinding implements ViewBinding {

    /**
     * This is typed as plain View, so bind accepts any root without a cast.
     */
    @NonNull
    private final View rootView;

    /**
     * Like every field here, this is assigned once in the constructor from what bind found. If the
     * view under fireworksNr is not a SpaceBarView, bind throws ClassCastException.
     */
    @NonNull
    public final SpaceBarView fireworksNr;

    @NonNull
    public final SpaceBarView fireworksSpeed;

    @NonNull
    public final SpaceBarView flashes;

    /**
     * Each slot N uses four IDs, fwN, fwNArea, fwNNoUse and fwNUse, looked up in that order for N
     * from 0 to 4. That makes 20 of bind's 29 lookups.
     */
    @NonNull
    public final AppCompatImageView fw0;

    @NonNull
    public final RelativeLayout fw0Area;

    /**
     * This field is typed as plain View, so any view class in the layout satisfies the lookup.
     * fw0NoUse and fw0Use share that type, so only argument order tells them apart.
     */
    @NonNull
    public final View fw0NoUse;

    @NonNull
    public final View fw0Use;

    @NonNull
    public final AppCompatImageView fw1;

    @NonNull
    public final RelativeLayout fw1Area;

    @NonNull
    public final View fw1NoUse;

    @NonNull
    public final View fw1Use;

    @NonNull
    public final AppCompatImageView fw2;

    @NonNull
    public final RelativeLayout fw2Area;

    @NonNull
    public final View fw2NoUse;

    @NonNull
    public final View fw2Use;

    @NonNull
    public final AppCompatImageView fw3;

    @NonNull
    public final RelativeLayout fw3Area;

    @NonNull
    public final View fw3NoUse;

    @NonNull
    public final View fw3Use;

    @NonNull
    public final AppCompatImageView fw4;

    @NonNull
    public final RelativeLayout fw4Area;

    @NonNull
    public final View fw4NoUse;

    @NonNull
    public final View fw4Use;

    @NonNull
    public final ImageButtonView resetSettings;

    /**
     * This is the same object as rootView and getRoot(); bind sets it from rootView without a
     * lookup.
     */
    @NonNull
    public final View root;

    @NonNull
    public final ScrollView scrollButtons;

    @NonNull
    public final SmallToolbarView settingsToolbar;

    @NonNull
    public final CheckBoxView soundCheckBox;

    /**
     * Parameters follow the lookup order in bind. buttonsLayout and tBar are checked there
     * but not kept in fields.
     */
    private SettingsBinding(@NonNull View rootView, @NonNull LinearLayout buttonsLayout,
                            @NonNull SpaceBarView fireworksNr,
                            @NonNull SpaceBarView fireworksSpeed,
                            @NonNull SpaceBarView flashes, @NonNull AppCompatImageView fw0,
                            @NonNull RelativeLayout fw0Area, @NonNull View fw0NoUse,
                            @NonNull View fw0Use, @NonNull AppCompatImageView fw1,
                            @NonNull RelativeLayout fw1Area, @NonNull View fw1NoUse,
                            @NonNull View fw1Use, @NonNull AppCompatImageView fw2,
                            @NonNull RelativeLayout fw2Area, @NonNull View fw2NoUse,
                            @NonNull View fw2Use, @NonNull AppCompatImageView fw3,
                            @NonNull RelativeLayout fw3Area, @NonNull View fw3NoUse,
                            @NonNull View fw3Use, @NonNull AppCompatImageView fw4,
                            @NonNull RelativeLayout fw4Area, @NonNull View fw4NoUse,
                            @NonNull View fw4Use, @NonNull ImageButtonView resetSettings,
                            @NonNull ScrollView scrollButtons, @NonNull View root,
                            @NonNull SmallToolbarView settingsToolbar,
                            @NonNull CheckBoxView soundCheckBox, @NonNull RelativeLayout tBar) {
        // The body only assigns fields. Nothing is checked again here, because bind has already
        // rejected every null before calling.
        this.rootView = rootView;
        this.fireworksNr = fireworksNr;
        this.fireworksSpeed = fireworksSpeed;
        this.flashes = flashes;
        this.fw0 = fw0;
        this.fw0Area = fw0Area;
        this.fw0NoUse = fw0NoUse;
        this.fw0Use = fw0Use;
        this.fw1 = fw1;
        this.fw1Area = fw1Area;
        this.fw1NoUse = fw1NoUse;
        this.fw1Use = fw1Use;
        this.fw2 = fw2;
        this.fw2Area = fw2Area;
        this.fw2NoUse = fw2NoUse;
        this.fw2Use = fw2Use;
        this.fw3 = fw3;
        this.fw3Area = fw3Area;
        this.fw3NoUse = fw3NoUse;
        this.fw3Use = fw3Use;
        this.fw4 = fw4;
        this.fw4Area = fw4Area;
        this.fw4NoUse = fw4NoUse;
        this.fw4Use = fw4Use;
        this.resetSettings = resetSettings;
        this.root = root;
        this.scrollButtons = scrollButtons;
        this.settingsToolbar = settingsToolbar;
        this.soundCheckBox = soundCheckBox;
    }

    /**
     * Returns the view that was passed to bind, whether it came from inflate or from a caller.
     */
    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Overload with no parent: the inflated root gets no layout params from a parent and is not
     * attached.
     */
    @NonNull
    public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is false here, so parent, if given, only supplies layout params. The view
        // is added in the next step, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attaching, so if bind fails, the view has already been added to
        // parent.
        return bind(root);
    }

    /**
     * Accepts a tree from inflate or one inflated elsewhere; rootView must contain all 29 IDs
     * below it.
     */
    @NonNull
    public static SettingsBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block: each null lookup breaks out with id still set to that lookup's ID, and a
        // full pass returns from inside. The code after the block therefore runs only on failure.
        missingId:
        {
            // Lookups run in this order, and when several IDs are missing only the first is
            // reported. For example, a layout lacking both flashes and tBar reports flashes.
            id = R.id.buttonsLayout;
            LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonsLayout == null) break missingId;

            id = R.id.fireworksNr;
            SpaceBarView fireworksNr = ViewBindings.findChildViewById(rootView, id);
            if (fireworksNr == null) break missingId;

            id = R.id.fireworksSpeed;
            SpaceBarView fireworksSpeed = ViewBindings.findChildViewById(rootView, id);
            if (fireworksSpeed == null) break missingId;

            id = R.id.flashes;
            SpaceBarView flashes = ViewBindings.findChildViewById(rootView, id);
            if (flashes == null) break missingId;

            // Assigning the result to AppCompatImageView checks the found view's class, so a view
            // of another type under fw0 throws ClassCastException, not the missing-ID exception.
            id = R.id.fw0;
            AppCompatImageView fw0 = ViewBindings.findChildViewById(rootView, id);
            if (fw0 == null) break missingId;

            id = R.id.fw0Area;
            RelativeLayout fw0Area = ViewBindings.findChildViewById(rootView, id);
            if (fw0Area == null) break missingId;

            id = R.id.fw0NoUse;
            View fw0NoUse = ViewBindings.findChildViewById(rootView, id);
            if (fw0NoUse == null) break missingId;

            id = R.id.fw0Use;
            View fw0Use = ViewBindings.findChildViewById(rootView, id);
            if (fw0Use == null) break missingId;

            id = R.id.fw1;
            AppCompatImageView fw1 = ViewBindings.findChildViewById(rootView, id);
            if (fw1 == null) break missingId;

            id = R.id.fw1Area;
            RelativeLayout fw1Area = ViewBindings.findChildViewById(rootView, id);
            if (fw1Area == null) break missingId;

            id = R.id.fw1NoUse;
            View fw1NoUse = ViewBindings.findChildViewById(rootView, id);
            if (fw1NoUse == null) break missingId;

            id = R.id.fw1Use;
            View fw1Use = ViewBindings.findChildViewById(rootView, id);
            if (fw1Use == null) break missingId;

            id = R.id.fw2;
            AppCompatImageView fw2 = ViewBindings.findChildViewById(rootView, id);
            if (fw2 == null) break missingId;

            id = R.id.fw2Area;
            RelativeLayout fw2Area = ViewBindings.findChildViewById(rootView, id);
            if (fw2Area == null) break missingId;

            id = R.id.fw2NoUse;
            View fw2NoUse = ViewBindings.findChildViewById(rootView, id);
            if (fw2NoUse == null) break missingId;

            id = R.id.fw2Use;
            View fw2Use = ViewBindings.findChildViewById(rootView, id);
            if (fw2Use == null) break missingId;

            id = R.id.fw3;
            AppCompatImageView fw3 = ViewBindings.findChildViewById(rootView, id);
            if (fw3 == null) break missingId;

            id = R.id.fw3Area;
            RelativeLayout fw3Area = ViewBindings.findChildViewById(rootView, id);
            if (fw3Area == null) break missingId;

            id = R.id.fw3NoUse;
            View fw3NoUse = ViewBindings.findChildViewById(rootView, id);
            if (fw3NoUse == null) break missingId;

            id = R.id.fw3Use;
            View fw3Use = ViewBindings.findChildViewById(rootView, id);
            if (fw3Use == null) break missingId;

            id = R.id.fw4;
            AppCompatImageView fw4 = ViewBindings.findChildViewById(rootView, id);
            if (fw4 == null) break missingId;

            id = R.id.fw4Area;
            RelativeLayout fw4Area = ViewBindings.findChildViewById(rootView, id);
            if (fw4Area == null) break missingId;

            id = R.id.fw4NoUse;
            View fw4NoUse = ViewBindings.findChildViewById(rootView, id);
            if (fw4NoUse == null) break missingId;

            id = R.id.fw4Use;
            View fw4Use = ViewBindings.findChildViewById(rootView, id);
            if (fw4Use == null) break missingId;

            id = R.id.resetSettings;
            ImageButtonView resetSettings = ViewBindings.findChildViewById(rootView, id);
            if (resetSettings == null) break missingId;

            id = R.id.scrollButtons;
            ScrollView scrollButtons = ViewBindings.findChildViewById(rootView, id);
            if (scrollButtons == null) break missingId;

            // Unlike the other bindings, no cast happens here, so bind has no ClassCastException
            // path for the root.
            View root = rootView;

            id = R.id.settingsToolbar;
            SmallToolbarView settingsToolbar = ViewBindings.findChildViewById(rootView, id);
            if (settingsToolbar == null) break missingId;

            id = R.id.soundCheckBox;
            CheckBoxView soundCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (soundCheckBox == null) break missingId;

            // tBar is the 29th and last lookup, so reaching the return means every required ID
            // resolved to a non-null view.
            id = R.id.tBar;
            RelativeLayout tBar = ViewBindings.findChildViewById(rootView, id);
            if (tBar == null) break missingId;

            // Arguments follow the constructor's parameter order, with scrollButtons before root.
            // Several positions share a type, such as the ten View-typed NoUse and Use markers, so
            // reordering them compiles but binds the wrong views.
            return new SettingsBinding(rootView, buttonsLayout, fireworksNr, fireworksSpeed,
                    flashes, fw0, fw0Area, fw0NoUse, fw0Use, fw1, fw1Area, fw1NoUse, fw1Use, fw2,
                    fw2Area, fw2NoUse, fw2Use, fw3, fw3Area, fw3NoUse, fw3Use, fw4, fw4Area,
                    fw4NoUse, fw4Use, resetSettings, scrollButtons, root, settingsToolbar,
                    soundCheckBox, tBar);
        }
        // For example, a layout without soundCheckBox yields a message ending in
        // ":id/soundCheckBox".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
