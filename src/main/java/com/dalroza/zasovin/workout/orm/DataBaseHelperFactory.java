/*
 * Keeps one shared DataBaseHelper obtained from OpenHelperManager, so callers reuse it until
 * closeHelper releases it and clears the cache.
 */
package com.dalroza.zasovin.workout.orm;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DataBaseHelperFactory {
    private static DataBaseHelper sHelper;

    public static DataBaseHelper getHelper(Context c) {
        if (sHelper == null) {
            // Uses the application context so the cached helper is not tied to a short-lived
            // context.
            sHelper = OpenHelperManager.getHelper(c.getApplicationContext(), DataBaseHelper.class);
        }
        return sHelper;
    }

    /**
     * Returns null until getHelper(Context) has run, and again after closeHelper.
     */
    public static DataBaseHelper getHelper() {
        return sHelper;
    }
    public static void closeHelper(){
        OpenHelperManager.releaseHelper();
        // Cleared so the next getHelper(Context) obtains a fresh helper.
        sHelper= null;

    }
}
