/*
 * Dialog fragment that edits the text of an EditTextPreference through the shared preference
 * dialog flow. The base class resolves the preference, onBindDialogView loads its current text
 * into the field and applies the input setup, and onDialogClosed writes the new text back. Create
 * it with newInstance so the key argument the base class reads is present.
 */
package com.dalroza.zasovin.workout.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalroza.zasovin.workout.R;

public class EditTextPreferenceDialogFragment extends PreferenceDialogFragment {

  private EditText mEditText;

  public EditTextPreferenceDialogFragment() {
  }

  @SuppressLint("InflateParams") @Override protected View onCreateDialogView(Context context) {
    return LayoutInflater.from(context).inflate(R.layout.pref_edittext_view, null);
  }

  @Override protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    mEditText = (EditText) view.findViewById(R.id.editText);
    mEditText.setText(getEditTextPreference().getText());
    onSetUpEditText(mEditText);
  }

  @Override protected void onDialogClosed(boolean positiveResult) {
    EditTextPreference pref = getEditTextPreference();
    String text = mEditText.getText().toString();
    // Empty text is dropped even on the positive button, and a value is stored only when the
    // change listener accepts it.
    if (positiveResult && !text.isEmpty()) {
      if (pref.callChangeListener(text)) {
        pref.setText(text);
      }
    }
  }

  /**
   * The default setup caps input at four characters with a number keyboard, so values reach at
   * most 9999; subclasses may override it.
   */
  protected void onSetUpEditText(EditText editText) {
    editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
  }

  public static EditTextPreferenceDialogFragment newInstance(String key) {
    Bundle args = new Bundle();
    args.putString(ARG_KEY, key);

    EditTextPreferenceDialogFragment fragment = new EditTextPreferenceDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private EditTextPreference getEditTextPreference() {
    return (EditTextPreference) getPreference();
  }
}
