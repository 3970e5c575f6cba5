/*
 * Dialog fragment for picking a time of day for a TimestampPreference, shown without a title. On
 * bind it links a custom time picker to a switch that toggles AM and PM and to hour and minute
 * labels that follow time changes. It then loads the stored timestamp into the picker. On positive
 * close the picker's hour and minute are turned back into a timestamp and saved if the change
 * listener accepts it.
 */
package com.dalroza.zasovin.workout.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.util.Util.TimeUtils;
import com.dalroza.zasovin.workout.widget.TimePicker;

public class TimestampPreferenceDialogFragment extends PreferenceDialogFragment {

  private TimePicker mTimePicker;

  @SuppressLint("InflateParams") @Override protected View onCreateDialogView(Context context) {
    return LayoutInflater.from(context).inflate(R.layout.reminder_time_pref_view, null);
  }

  @Override protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);

    SwitchCompat switcher = (SwitchCompat) view.findViewById(R.id.switcher);
    final TextView hourTextView = (TextView) view.findViewById(R.id.hoursTextView);
    final TextView minuteTextView = (TextView) view.findViewById(R.id.minutesTextView);
    final TextView dayPartLabel = (TextView) view.findViewById(R.id.ampmLabel);

    switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        mTimePicker.setPm(checked);
        dayPartLabel.setText(checked ? "PM" : "AM");
      }
    });

    // Both listeners are set before the stored time is loaded, so change events from loading can
    // reach the labels.
    mTimePicker.setOnTimeChangeListener(new TimePicker.OnTimeChangeListener() {
      @Override public void onTimeChanged(int newHour, int newMinute) {
        hourTextView.setText(TimeUtils.hourToStringWithZero(newHour));
        minuteTextView.setText(TimeUtils.minuteToString(newMinute));
      }
    });

    long time = getTimestampPreference().getTimestamp();

    mTimePicker.setHour(TimeUtils.getHourFromTimeStamp(time));
    mTimePicker.setMinute(TimeUtils.getMinuteFromTimeStamp(time));
    // The switch is set from the picker's PM state rather than directly from the timestamp.
    switcher.setChecked(mTimePicker.isPM());
  }

  @Override protected void onDialogClosed(boolean positiveResult) {
    if (positiveResult) {
      // Only hour and minute go into the saved timestamp, and nothing is written on cancel.
      long time = TimeUtils.getTimeStamp(mTimePicker.getHour(),
          mTimePicker.getMinute());
      TimestampPreference pref = getTimestampPreference();

      if (pref.callChangeListener(time)) {
        pref.setTimestamp(time);
      }
    }
  }

  /**
   * Creates new instance of this fragment.
   *
   * @param key The key of the related preference. It is used to retrieve preference from the target
   * fragment.
   * @see android.support.v7.preference.DialogPreference.TargetFragment
   */
  public static TimestampPreferenceDialogFragment newInstance(String key) {
    Bundle args = new Bundle();
    args.putString(ARG_KEY, key);

    TimestampPreferenceDialogFragment fragment = new TimestampPreferenceDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private TimestampPreference getTimestampPreference() {
    return (TimestampPreference) getPreference();
  }

  /**
   * Returning false makes the base builder skip the preference's dialog title.
   */
  @Override protected boolean hasTitle() {
    return false;
  }
}
