/*
 * Process-wide holder of the chosen color theme: it reads the theme key from preferences once,
 * applies the matching style to a context, and caches colors and resource ids read from that
 * theme's attributes. initialize must run before get returns an instance, and applyTheme must run
 * before the getters return anything but 0, because the cache is filled on the first applyTheme
 * only. Later applyTheme calls set the style but keep the first cached values, so a theme change
 * reaches the getters only after release and a new initialize.
 */
package com.dalroza.zasovin.workout.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;

import com.dalroza.zasovin.workout.R;

public class ThemeProvider {

    public static final String SUMMER = "summer_theme";
    public static final String WINTER = "winter_theme";
    public static final String AUTUMN = "autumn_theme";
    public static final String SPRING = "spring_theme";

    private static ThemeProvider sInstance;
    private String mCurrentTheme;
    private boolean mAttrsInitialized = false;
    private int mPrimary;
    private int mPrimaryDark;
    private int mPrimaryThick;
    private int mPrimaryMiddle;
    private int mPrimaryLight;
    private int mPrimarySuperLight;
    private int mAccent;
    private int mAccentLight;
    private int mAccentSuperLight;
    private int mToolbarSubtitleTAResId;
    private int mPreferenceSelectorResId;
    private int mImageButtonBackgroundLightResId;

    private ThemeProvider(SharedPreferences userPreferences) {
        // Falls back to the summer theme when no theme key was saved.
        mCurrentTheme = userPreferences.getString("pref_theme", SUMMER);
    }

    /**
     * Later calls return the existing instance and ignore the preferences passed in.
     */
    public static ThemeProvider initialize(SharedPreferences userPreferences) {
        if (sInstance == null)
            sInstance = new ThemeProvider(userPreferences);
        return sInstance;
    }

    /**
     * Returns null before initialize and after release.
     */
    public static ThemeProvider get() {
        return sInstance;
    }

    public void applyTheme(Context context) {
        apply(context);
        // The flag makes attributes be read once per instance, from the first context themed.
        if (!mAttrsInitialized) {
            initAttrs(context);
            mAttrsInitialized = true;
        }
    }

    /**
     * Applies the given style resource directly, bypassing the stored theme key.
     */
    public void applyTheme(Context context, int theme) {
        context.setTheme(theme);
        if (!mAttrsInitialized) {
            initAttrs(context);
            mAttrsInitialized = true;
        }
    }

    private void apply(Context context) {
        // An unknown key matches no case and leaves the context's theme unchanged.
        switch (mCurrentTheme) {
            case SUMMER:
                context.setTheme(R.style.SummerTheme);
                break;
            case WINTER:
                context.setTheme(R.style.WinterTheme);
                break;
            case AUTUMN:
                context.setTheme(R.style.AutumnTheme);
                break;
            case SPRING:
                context.setTheme(R.style.SpringTheme);
                break;
        }
    }

    private void initAttrs(Context context) {
        // The order of this array fixes the indices read below, so adding or moving an attribute
        // needs the same change in the assignments.
        TypedArray ta =
                context.getTheme().obtainStyledAttributes(new int[]{
                        R.attr.colorPrimary,
                        R.attr.colorPrimaryDark,
                        R.attr.colorPrimaryThick,
                        R.attr.colorPrimaryMiddle,
                        R.attr.colorPrimaryLight,
                        R.attr.colorPrimarySuperLight,
                        R.attr.colorAccent,
                        R.attr.colorAccentLight,
                        R.attr.colorAccentSuperLight,
                        R.attr.preferenceBackgroundDrawable,
                        R.attr.toolbarSubtitleTextAppearance,
                        R.attr.imageButtonBackgroundPressedSuperLight
                });
        try {
            int attrIndex = 0;
            // A missing attribute yields 0, both for colors and for resource ids.
            mPrimary = ta.getColor(attrIndex++, 0);
            mPrimaryDark = ta.getColor(attrIndex++, 0);
            mPrimaryThick = ta.getColor(attrIndex++, 0);
            mPrimaryMiddle = ta.getColor(attrIndex++, 0);
            mPrimaryLight = ta.getColor(attrIndex++, 0);
            mPrimarySuperLight = ta.getColor(attrIndex++, 0);
            mAccent = ta.getColor(attrIndex++, 0);
            mAccentLight = ta.getColor(attrIndex++, 0);
            mAccentSuperLight = ta.getColor(attrIndex++, 0);
            mPreferenceSelectorResId = ta.getResourceId(attrIndex++, 0);
            mToolbarSubtitleTAResId = ta.getResourceId(attrIndex++, 0);
            mImageButtonBackgroundLightResId = ta.getResourceId(attrIndex, 0);
        } finally {
            // Recycling in finally returns the TypedArray to the system pool even if a read
            // throws.
            ta.recycle();
        }
    }

    public static final String PRIMARY = "primary";
    public static final String PRIMARY_DARK = "primary_dark";
    public static final String PRIMARY_THICK = "primary_thick";
    public static final String PRIMARY_MIDDLE = "primary_middle";
    public static final String PRIMARY_LIGHT = "primary_light";
    public static final String PRIMARY_SUPER_LIGHT = "primary_super_light";
    public static final String ACCENT = "accent";
    public static final String ACCENT_LIGHT = "accent_light";
    public static final String ACCENT_SUPER_LIGHT = "accent_super_light";

    /**
     * Unknown keys throw IllegalArgumentException, and a null key throws NullPointerException from
     * the string switch.
     */
    public int getThemedColor(String key) {
        switch (key) {
            case PRIMARY:
                return mPrimary;
            case PRIMARY_DARK:
                return mPrimaryDark;
            case PRIMARY_THICK:
                return mPrimaryThick;
            case PRIMARY_MIDDLE:
                return mPrimaryMiddle;
            case PRIMARY_LIGHT:
                return mPrimaryLight;
            case PRIMARY_SUPER_LIGHT:
                return mPrimarySuperLight;
            case ACCENT:
                return mAccent;
            case ACCENT_LIGHT:
                return mAccentLight;
            case ACCENT_SUPER_LIGHT:
                return mAccentSuperLight;
            default:
                throw new IllegalArgumentException("Illegal color key");
        }
    }

    public static final String PREFERENCE_SELECTOR = "preference_selector";
    public static final String TOOLBAR_SUBTITLE_TEXT_APPEARANCE = "toolbar_subtitle_text_appearance";
    public static final String IMAGE_BUTTON_BACKGROUND_LIGHT = "image_button_background_light";

    /**
     * Same lookup scheme as getThemedColor, for the three cached resource ids; unknown keys throw
     * IllegalArgumentException.
     */
    public int getThemedAttributeResId(String key) {
        switch (key) {
            case PREFERENCE_SELECTOR:
                return mPreferenceSelectorResId;
            case TOOLBAR_SUBTITLE_TEXT_APPEARANCE:
                return mToolbarSubtitleTAResId;
            case IMAGE_BUTTON_BACKGROUND_LIGHT:
                return mImageButtonBackgroundLightResId;
            default:
                throw new IllegalArgumentException("Illegal attribute key");
        }
    }

    /**
     * After release this instance must not be passed to applyTheme(Context), since switching on
     * the null theme throws NullPointerException; the next initialize builds a fresh instance.
     */
    public void release() {
        mCurrentTheme = null;
        sInstance = null;
    }
}
