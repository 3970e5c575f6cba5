/*
 * Holds the string keys under which the app's settings are stored. The keys are grouped into
 * theme, history cleanup and recording, screen, timer, reminders and first start. It also holds
 * the default reminder hour and minute, which together read as 9:00.
 */
package com.dalroza.zasovin.workout.preference;

public interface ApplicationPreferences {

  String PREF_THEME = "pref_theme";
  String PREF_HISTORY_CLEAN = "pref_history";
  String PREF_HISTORY_CLEAN_BLOCK = "pref_history_clean_block";
  String PREF_HISTORY_WRITE = "pref_history_write";
  String PREF_HISTORY_RECORDS = "pref_history_records";

  String PREF_SCREEN = "pref_screen";

  String PREF_TIMER = "pref_timer";
  String PREF_TIMER_TYPE = "pref_timer_type";

  String PREF_REMINDERS = "pref_reminders";
  String PREF_REMINDERS_TIME = "pref_reminders_time";
  String PREF_REMINDERS_SOUND = "pref_reminders_sound";
  String PREF_REMINDERS_VIBRATE = "pref_reminders_vibration";
  String PREF_FIRST_START = "pref_first_start";

  int REMINDERS_HOUR_DEFAULT = 9;
  int REMINDERS_MINUTE_DEFAULT = 0;
}
