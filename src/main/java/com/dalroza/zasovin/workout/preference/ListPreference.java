package com.dalroza.zasovin.workout.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support ListPreference under this package's name, so that the XML can declare it and
 * ListPreferenceDialogFragment can cast to it.
 */
public class ListPreference extends android.support.v7.preference.ListPreference {

  public ListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
