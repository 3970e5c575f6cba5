/*
 * Runs the preference screen built from R.xml.preferences and reacts to changes while the screen
 * is visible. Between onResume and onPause it listens to the shared preferences. When a value
 * changes it refreshes that preference's summary, and it also reschedules or cancels reminders or
 * shows a restart dialog depending on which key changed. onDisplayPreferenceDialog replaces the
 * default dialogs with the app's own edit-text and list dialogs.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.preference.ApplicationPreferences;
import com.dalroza.zasovin.workout.preference.EditTextPreferenceDialogFragment;
import com.dalroza.zasovin.workout.preference.ListPreferenceDialogFragment;
import com.dalroza.zasovin.workout.preference.PreferenceDialogFragment;
import com.dalroza.zasovin.workout.preference.TimestampPreference;
import com.dalroza.zasovin.workout.util.ReminderManager;
import com.dalroza.zasovin.workout.util.ThemeProvider;
import com.dalroza.zasovin.workout.util.Util;

import java.util.Calendar;

public class PreferencesFragment extends PreferenceFragmentCompat
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		ApplicationPreferences {
	public static final String DIALOG_TAG = "PreferencesFragment.DIALOG";

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed. Changes made while the screen is paused do not update
		// summaries or reminders here.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		boolean handled = false;
		// Tries the callback fragment first, then the activity. The app's own dialog is used only
		// if neither handles the preference.
		if (getCallbackFragment() instanceof OnPreferenceDisplayDialogCallback) {
			handled = ((OnPreferenceDisplayDialogCallback) getCallbackFragment())
					.onPreferenceDisplayDialog(this, preference);
		}

		if (!handled && getActivity() instanceof OnPreferenceDisplayDialogCallback) {
			handled = ((OnPreferenceDisplayDialogCallback) getActivity())
					.onPreferenceDisplayDialog(this, preference);
		}

		// The tag check stops a second dialog from opening while one with DIALOG_TAG is already
		// shown, for example after a double tap.
		if (!handled && getFragmentManager().findFragmentByTag(DIALOG_TAG) == null) {
			PreferenceDialogFragment f;
			if (preference instanceof EditTextPreference) {
				f = EditTextPreferenceDialogFragment.newInstance(preference.getKey());
			} else if (preference instanceof ListPreference) {
				f = ListPreferenceDialogFragment.newInstance(preference.getKey());
			} else {
				// Only edit-text and list preferences get a dialog here; any other preference that
				// asks for one causes a crash.
				throw new IllegalArgumentException("Tried to display dialog for unknown " +
						"preference type. Did you forget to override onDisplayPreferenceDialog" +
						"()?");
			}
			// Gives the dialog a reference back to this fragment, which it receives along with the
			// preference key.
			f.setTargetFragment(this, 0);
			f.show(getFragmentManager(), DIALOG_TAG);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The keys must match the ones in R.xml.preferences. Keys not listed here are ignored.
		switch (key) {
			case "pref_timer_type":
				ListPreference pref = (ListPreference) findPreference(key);
				pref.setSummary(pref.getEntry());
				break;
			case "pref_history_records":
				EditTextPreference editTextPreference = (EditTextPreference) findPreference(key);
				editTextPreference.setSummary(editTextPreference.getText());
				break;
			case "pref_reminders_time":
				TimestampPreference timestampPreference = (TimestampPreference) findPreference(key);
				long timestamp = timestampPreference.getTimestamp();
				// The reminder is rescheduled from the full stored timestamp as soon as the time
				// changes.
				String newSummary = timestampPreference.composeSummary();
				Calendar wrappedTime = Util.TimeUtils.wrapIntoCalendar(timestamp);
				ReminderManager reminderManager = new ReminderManager(getActivity());
				reminderManager.setUp(wrappedTime);
				timestampPreference.setSummary(newSummary);
				break;
			case "pref_reminders":
				SwitchPreferenceCompat switchPref = (SwitchPreferenceCompat)
						findPreference(key);
				// A switch shares one scope across its cases, so this case reuses the variables
				// declared in the pref_reminders_time case.
				reminderManager = new ReminderManager(getActivity());
				if (switchPref.isChecked()) {
					timestampPreference = (TimestampPreference) findPreference("pref_reminders_time");
					timestamp = timestampPreference.getTimestamp();
					// When reminders are switched on, only the hour and minute of the stored time
					// are used to build the Calendar for scheduling. The boot receiver is enabled
					// alongside, and both are undone when the switch is turned off.
					int hour = Util.TimeUtils.getHourFromTimeStamp(timestamp);
					int minute = Util.TimeUtils.getMinuteFromTimeStamp(timestamp);
					wrappedTime = Util.TimeUtils.wrapIntoCalendar(hour, minute);
					reminderManager.setUp(wrappedTime);
					reminderManager.enableBootReceiver();
				} else {
					reminderManager.remove();
					reminderManager.disableBootReceiver();
				}
				break;
			case "pref_theme":
				ListPreference themePref = (ListPreference) findPreference(key);
				themePref.setSummary(themePref.getEntry());

				// The dialog's background uses the current theme's primary_light color, and its
				// text asks the user to restart the app.
				ThemeProvider themeProvider = ThemeProvider.get();
				int backgroundColor = themeProvider.getThemedColor("primary_light");
				new MaterialDialog.Builder(getActivity())
						.content(R.string.restart_app).positiveText(R.string.ok)
						.backgroundColor(backgroundColor).show();
				break;
			default:
				break;
		}
	}

	public static PreferencesFragment newInstance() {
		return new PreferencesFragment();
	}
}
