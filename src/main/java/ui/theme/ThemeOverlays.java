package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlays {
    /**
     * {@code android:theme} and the library's own theme attribute, read in that order.
     */
    private static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};

    /**
     * Attribute holding the style that becomes the wrapper's theme.
     */
    private static final int[] styleAttrs = {R.attr.materialThemeOverlay};

    /**
     * Lookup the {@code android:theme} attribute in {@code attrs}, falling back to the second
     * theme attribute. If neither is found, then 0 is returned.
     *
     * @return the theme overlay resource ID
     */
    private static int getThemeOverlayId(@NonNull Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
        int id = ta.getResourceId(0, 0);
        int id2 = ta.getResourceId(1, 0);
        // The values are read into locals first because the TypedArray must not be touched after
        // recycle.
        ta.recycle();
        // Index 0 is android:theme and index 1 is the library attribute. The first wins when both
        // are set: (3, 5) gives 3, (0, 5) gives 5, and (0, 0) gives 0.
        return id == 0 ? id2 : id;
    }

    /**
     * Lookup the style attribute in {@code attrs}, using the given default style.
     * If the attribute is not found, then 0 is returned.
     *
     * @return the style resource ID
     */
    private static int getStyleId(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int id = ta.getResourceId(0, 0);
        ta.recycle();
        return id;
    }

    /**
     * Creates a {@link Context} for the inflater to use when inflating this View.
     * The context will be themed by the Style or theme overlay found in {@code attrs}.
     */
    public static Context createThemedContext(@NonNull Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int styleId = getStyleId(context, attrs, defStyleAttr, defStyleRes);
        // If the context already carries exactly this style, no second wrapper with the same style
        // is stacked on top.
        boolean sameTheme = context instanceof ContextThemeWrapper &&
                ((ContextThemeWrapper) context).getThemeResId() == styleId;
        if (styleId != 0 && !sameTheme) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, styleId);
            // The overlay is read from the original attrs and applied with force=true, so its
            // values override those of the base style.
            int overlayId = getThemeOverlayId(context, attrs);
            if (overlayId != 0) {
                contextThemeWrapper.getTheme().applyStyle(overlayId, true);
            }
            return contextThemeWrapper;
        } else {
            // With no style found, or the style already applied, the caller's context is returned
            // unchanged.
            return context;
        }
    }

}
