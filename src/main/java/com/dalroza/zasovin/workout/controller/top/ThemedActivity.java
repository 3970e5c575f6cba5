/*
 * Base activity that reads the default shared preferences, initializes a ThemeProvider from them,
 * and applies its theme before super.onCreate, so the theme is in place before the activity's
 * views are created. The provider is held in a static field shared by all subclasses. Each
 * onCreate replaces it, and releaseThemeProvider releases and clears it, after which
 * getThemeProvider returns null until another themed activity is created.
 */
package com.dalroza.zasovin.workout.controller.top;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;

import com.dalroza.zasovin.workout.util.ThemeProvider;

public abstract class ThemedActivity extends AppCompatActivity {

    private static ThemeProvider sThemeProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sThemeProvider = ThemeProvider.initialize(sharedPreferences);
        sThemeProvider.applyTheme(this);
        super.onCreate(savedInstanceState);
    }

    public final ThemeProvider getThemeProvider() {
        return sThemeProvider;
    }

    protected final void releaseThemeProvider() {
        sThemeProvider.release();
        sThemeProvider = null;
    }

}
