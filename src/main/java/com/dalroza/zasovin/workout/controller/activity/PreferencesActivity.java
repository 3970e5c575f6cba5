/*
 * Hosts the preferences screen and shows a custom dialog for timestamp preferences. The tag check
 * keeps a second dialog from opening while one is already shown, and returning false leaves every
 * other preference type to PreferenceFragmentCompat's own dialog handling.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.dalroza.zasovin.workout.controller.fragment.PreferencesFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;
import com.dalroza.zasovin.workout.preference.TimestampPreference;
import com.dalroza.zasovin.workout.preference.TimestampPreferenceDialogFragment;

public class PreferencesActivity extends AbstractActivity
        implements PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

    @Override
    protected Fragment createFragment() {
        return PreferencesFragment.newInstance();
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat preferenceFragmentCompat, Preference preference) {
        boolean handled = false;

        FragmentManager fragmentManager = preferenceFragmentCompat.getFragmentManager();
        String tag = "PreferencesFragment.DIALOG";
        // An existing fragment under this tag means a dialog is already open, so nothing more is
        // shown.
        if(fragmentManager.findFragmentByTag(tag) == null) {
            DialogFragment dialogFragment = null;
            if(preference instanceof TimestampPreference) {
                dialogFragment = TimestampPreferenceDialogFragment.newInstance(preference.getKey());

                // The preference fragment becomes the dialog's target so the dialog can reach the
                // preference by its key.
                dialogFragment.setTargetFragment(preferenceFragmentCompat, 0);
                dialogFragment.show(fragmentManager, tag);
                handled = true;
            }
        }

        return handled;
    }

}
