/*
 * Sets each theme offered in the settings as the "pref_theme" preference, then opens every screen
 * with the intent extras it needs. For each screen it checks the theme's colorPrimaryLight
 * attribute and the colours and attribute resources that ThemeProvider reports. MainPageActivity
 * comes last, because once it is destroyed ThemeProvider.get() must return null. The test ends by
 * showing that a provider initialised from the preferences rejects an unknown colour key.
 */
package com.dalroza.zasovin.workout.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.PreferenceManager;
import android.util.TypedValue;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.AboutPageActivity;
import com.dalroza.zasovin.workout.controller.activity.FeedbackPageActivity;
import com.dalroza.zasovin.workout.controller.activity.HelpPageActivity;
import com.dalroza.zasovin.workout.controller.activity.HistoryActivity;
import com.dalroza.zasovin.workout.controller.activity.LicensesPageActivity;
import com.dalroza.zasovin.workout.controller.activity.MainPageActivity;
import com.dalroza.zasovin.workout.controller.activity.PreferencesActivity;
import com.dalroza.zasovin.workout.controller.activity.PreviewActivity;
import com.dalroza.zasovin.workout.controller.activity.ProcessActivity;
import com.dalroza.zasovin.workout.controller.activity.ProgramSettingsActivity;
import com.dalroza.zasovin.workout.controller.activity.TodayTrainingActivity;
import com.dalroza.zasovin.workout.controller.activity.VersionsPageActivity;
import com.dalroza.zasovin.workout.controller.activity.WorkoutSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ThemeProviderTest extends AppTest {

    /**
     * Colour keys; each one maps to the colour resource named theme prefix plus key.
     */
    private static final String[] COLOUR_KEYS = {"primary", "primary_dark", "primary_thick",
            "primary_middle", "primary_light", "primary_super_light", "accent", "accent_light",
            "accent_super_light"};

    /**
     * Each theme the settings offer opens every screen in its own colours, and the provider that
     * the main screen releases on its way out reads the theme, its colour keys and its attributes.
     */
    @Test
    public void everyOfferedThemeOpensTheScreensInItsOwnColours() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Waits until five programs are stored, so that screens which take a program id get one
        // that exists.
        idleUntil(() -> db().getProgramDao().countOf() == 5);
        long program = db().getProgramDao().queryForAll().get(0).getId();
        // The array order matters: MainPageActivity must be last for the null check after the
        // inner loop.
        Intent[] screens = {
                new Intent(app, PreferencesActivity.class), new Intent(app, HelpPageActivity.class),
                new Intent(app, AboutPageActivity.class), new Intent(app, FeedbackPageActivity.class),
                new Intent(app, VersionsPageActivity.class), new Intent(app, LicensesPageActivity.class),
                new Intent(app, TodayTrainingActivity.class), new Intent(app, HistoryActivity.class),
                new Intent(app, WorkoutSettingsActivity.class),
                new Intent(app, ProgramSettingsActivity.class)
                        .putExtra("ProgramSettingsFragment.EXTRA_PROGRAM_ID", program),
                new Intent(app, PreviewActivity.class).putExtra("WorkoutPreviewFragment.workout_id", program)
                        .putExtra("WorkoutPreviewFragment.workout_type", 2),
                new Intent(app, ProcessActivity.class).putExtra("WorkoutProcessFragment.extra_workout_id", program)
                        .putExtra("WorkoutPreviewFragment.workout_type", 2),
                new Intent(app, MainPageActivity.class)};

        String[] themes = app.getResources().getStringArray(R.array.pref_theme_values);
        // The settings must offer exactly four themes.
        assertEquals(4, themes.length);
        for (String theme : themes) {
            // commit writes the theme synchronously, so the activity built next already reads it.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_theme", theme).commit();
            // A value such as "x_theme" becomes the colour name prefix "x_".
            String prefix = theme.replace("_theme", "_");
            for (Intent screen : screens) {
                Class<? extends Activity> cls = Class.forName(screen.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // setup runs the activity through create, start and resume.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, screen).setup();
                Activity activity = controller.get();
                TypedValue value = new TypedValue();
                // The resolved attribute must equal the theme's own primary_light colour, checked
                // on every screen.
                activity.getTheme().resolveAttribute(R.attr.colorPrimaryLight, value, true);
                assertEquals(theme + " " + cls.getSimpleName(), colour(prefix + "primary_light"), value.data);

                // The provider that the open screen is using.
                ThemeProvider provider = ThemeProvider.get();
                for (String key : COLOUR_KEYS)
                    assertEquals(theme + " " + key, colour(prefix + key), provider.getThemedColor(key));
                // These attribute names resolve to the same resources in every theme.
                assertEquals(R.drawable.list_selector, provider.getThemedAttributeResId("preference_selector"));
                assertEquals(R.style.ToolbarSubtitleTextAppearance,
                        provider.getThemedAttributeResId("toolbar_subtitle_text_appearance"));
                assertEquals(R.drawable.list_selector, provider.getThemedAttributeResId("image_button_background_light"));
                // Tearing each screen down lets the next one build fresh; tearing down the main
                // screen releases the provider.
                controller.pause().stop().destroy();
            }
            // The main screen, last, released the provider as it does when the app closes.
            assertNull(ThemeProvider.get());
        }
        try {
            // "primary_lite" is not one of the colour keys, so getThemedColor must throw
            // IllegalArgumentException.
            ThemeProvider.initialize(PreferenceManager.getDefaultSharedPreferences(app)).getThemedColor("primary_lite");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Finds a colour resource by its name. getIdentifier returns 0 for an unknown name, and
     * getColor then throws Resources.NotFoundException.
     */
    private static int colour(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getColor(app.getResources().getIdentifier(name, "color", app.getPackageName()));
    }
}
