/*
 * Static helpers that read single values from the current theme, build two-state color lists,
 * judge whether a color is dark, and show or hide the soft keyboard for a MaterialDialog's input
 * field. Each attribute reader obtains a one-entry TypedArray for the requested attribute, reads
 * index 0 with a fallback, and recycles the array in finally so it is released even if the read
 * throws. createColorStateList backs the color readers whenever the theme or resource holds a
 * plain color rather than a state list.
 */
package com.afollestad.materialdialogs.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorRes;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class ThemeUtils {

    /**
     * Scales the existing alpha instead of replacing it: an opaque color (alpha 255) with alpha
     * 0.4 gives round(102.0) = 102, while a color already at alpha 100 gives 40.
     */
    public static int withAlpha(int color, float alpha) {
        int baseAlpha = Math.round(Color.alpha(color) * alpha);
        // Embed new alpha back into color
        return Color.argb(baseAlpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * An unset attribute yields 0, which is fully transparent black.
     */
    public static int getColor(Context context, @AttrRes int attr) {
        return getColorWithDefault(context, attr, 0);
    }

    @SuppressWarnings("SameParameterValue")
    public static int getColorWithDefault(Context context, @AttrRes int attr, int defValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defValue);
        } finally {
            a.recycle();
        }
    }

    public static ColorStateList getColorStateListAttr(Context context, @AttrRes int attr, ColorStateList defaultColors) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});

        try {
            final TypedValue tv = a.peekValue(0);

            if (tv != null) {

                // A plain color value is expanded into disabled and enabled states; any other
                // value, such as a color state list resource, is loaded as it is.
                if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    return createColorStateList(context, tv.data);
                } else {
                    final ColorStateList stateList = a.getColorStateList(0);

                    if (stateList != null) {
                        return stateList;
                    }
                }
            }
        } finally {
            a.recycle();
        }

        // Reached when the attribute is unset or its value yields no list.
        return defaultColors;
    }

    public static ColorStateList resolveColorStateList(Context context, @ColorRes int res) {
        TypedValue value = new TypedValue();
        // Passing true follows references, so an aliased color resolves to its final value before
        // the type check.
        context.getResources().getValue(res, value, true);

        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return createColorStateList(context, value.data);
        } else {
            return context.getResources().getColorStateList(res);
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static String getStringAttr(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, value, true);
        // The cast assumes the attribute resolved to text; value.string is null when it did not.
        return (String) value.string;
    }

    /**
     * Uses the same integer codes that getGravityAttr decodes, so the default survives the round
     * trip: END becomes 2 and reads back as END.
     */
    private static int toGravityIndex(GravityEnum in) {
        switch (in) {
            case CENTER:
                return 1;
            case END:
                return 2;
            default:
                return 0;
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static GravityEnum getGravityAttr(Context context, @AttrRes int attr, GravityEnum defValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            final int index = a.getInt(0, toGravityIndex(defValue));
            // Any stored integer other than 1 or 2, including 0, yields START.
            switch (index) {
                case 1:
                    return GravityEnum.CENTER;
                case 2:
                    return GravityEnum.END;
            }
            return GravityEnum.START;
        } finally {
            a.recycle();
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static Drawable getDrawableAttr(Context context, @AttrRes int attrId) {
        return resolveDrawable(context, attrId, null);
    }

    private static Drawable resolveDrawable(Context context, @AttrRes int attrId, Drawable def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attrId});
        try {
            final Drawable d = a.getDrawable(0);
            // Returns def only when the theme has no drawable and a default was given; otherwise
            // it returns the theme's drawable, which may be null.
            if (d != null || def == null) return d;
            else return def;
        } finally {
            a.recycle();
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static int getDimensionPixelSizeAttr(Context context, @AttrRes int attr) {
        return resolveDimensionPixelSize(context, attr, -1);
    }

    @SuppressWarnings("SameParameterValue")
    private static int resolveDimensionPixelSize(Context context, @AttrRes int attr, int def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, def);
        } finally {
            a.recycle();
        }
    }

    public static boolean getBooleanAttrDefault(Context context, @AttrRes int attr, boolean def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, def);
        } finally {
            a.recycle();
        }
    }

    public static boolean getBooleanAttr(Context context, @AttrRes int attr) {
        return getBooleanAttrDefault(context, attr, false);
    }

    public static boolean isColorDark(int rgb) {
        // Weighted brightness with weights summing to 1: black gives darkness 1 and counts as
        // dark, white gives 0, and grey 128,128,128 gives 1 - 128/255 ≈ 0.498, just under 0.5, so
        // it counts as light.
        double darkness = 1 - (0.299 * Color.red(rgb) + 0.587 * Color.green(rgb) + 0.114 * Color.blue(rgb)) / 255;
        return darkness >= 0.5;
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable d) {
        // setBackground exists only from API 16; older versions use the deprecated call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(d);
        } else {
            view.setBackground(d);
        }
    }

    public static void showKeyboard(DialogInterface dialogInterface, final MaterialDialog.Builder builder) {
        // The cast requires dialogInterface to be a MaterialDialog, otherwise it throws
        // ClassCastException.
        final MaterialDialog dialog = (MaterialDialog) dialogInterface;
        if (dialog.getInputEditText() != null) {
            // Posting defers focus and the keyboard request to the view's message queue instead of
            // running them inside the current callback.
            dialog.getInputEditText().post(new Runnable() {
                @Override
                public void run() {
                    dialog.getInputEditText().requestFocus();
                    final InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(dialog.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    public static void hideKeyboard(DialogInterface dialogInterface, final MaterialDialog.Builder builder) {
        final MaterialDialog dialog = (MaterialDialog) dialogInterface;
        if (dialog.getInputEditText() != null) {
            dialog.getInputEditText().post(new Runnable() {
                @Override
                public void run() {
                    dialog.getInputEditText().requestFocus();
                    // hideSoftInputFromWindow needs the window token of a view in the dialog's
                    // window, and the input field supplies it.
                    final InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(dialog.getInputEditText().getWindowToken(), 0);
                }
            });
        }
    }

    public static ColorStateList createColorStateList(Context context, int darkColor) {
        // Fall back to the theme's primary text color when no color is given
        final int primaryTextColor = getColor(context, android.R.attr.textColorPrimary);
        // A color of 0 means none was given, so the theme's primary text color is used;
        // transparent black itself cannot be passed in.
        if (darkColor == 0) {
            darkColor = primaryTextColor;
        }

        // ColorStateList picks the first entry whose states match, and an empty state array
        // matches everything, so the disabled entry must come first or it would never be chosen.
        final int[][] states = new int[2][];
        final int[] colors = new int[2];
        int i = 0;

        // Disabled state
        states[i] = new int[]{-android.R.attr.state_enabled};
        colors[i] = withAlpha(darkColor, 0.4f); // 40% alpha of the color
        i++;

        // Default enabled state
        states[i] = new int[]{};
        colors[i] = darkColor;
        i++;

        return new ColorStateList(states, colors);
    }
}
