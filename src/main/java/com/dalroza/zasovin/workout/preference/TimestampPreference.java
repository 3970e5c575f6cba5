package com.dalroza.zasovin.workout.preference;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import com.dalroza.zasovin.workout.util.Util.TimeUtils;

/**
 * Stores a time of day as a long timestamp; until one is chosen it reads as today's 9:00. Its
 * dialog is TimestampPreferenceDialogFragment, shown by PreferencesActivity.
 */
public class TimestampPreference extends DialogPreference {

  public TimestampPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public long getTimestamp() {
    return getPersistedLong(TimeUtils.getTimeStamp(ApplicationPreferences.REMINDERS_HOUR_DEFAULT,
        ApplicationPreferences.REMINDERS_MINUTE_DEFAULT));
  }

  void setTimestamp(long timestamp) {
    persistLong(timestamp);
  }

  @Override
  public CharSequence getSummary() {
    return composeSummary();
  }

  /**
   * The stored time as "HH:MM".
   */
  public String composeSummary() {
    long time = getTimestamp();
    return TimeUtils.hourToStringWithZero(TimeUtils.getHourFromTimeStamp(time)) + ":"
        + TimeUtils.minuteToString(TimeUtils.getMinuteFromTimeStamp(time));
  }
}
