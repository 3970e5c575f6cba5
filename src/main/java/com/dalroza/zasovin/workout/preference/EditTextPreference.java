package com.dalroza.zasovin.workout.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support EditTextPreference under this package's name, so that the XML can declare it and
 * EditTextPreferenceDialogFragment can cast to it.
 */
public class EditTextPreference extends android.support.v7.preference.EditTextPreference {

  public EditTextPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public CharSequence getSummary() {
    return getText();
  }
}
