package com.dalroza.zasovin.workout.preference;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.DialogPreference;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.workout.controller.dialog.ThemedDialogFragment;

/**
 * The dialog fragment which interacts with the {@link android.support.v7.preference.DialogPreference} and probably contains
 * some non-base UI controls and holds instructions or any additional information too.
 * <p/>
 * To use this class you need at least an instance of {@link android.support.v7.preference.DialogPreference}, which
 * is targeted by this dialog. The target fragment should implement the {@link android.support.v7.preference.DialogPreference.TargetFragment}
 * interface.
 */
public abstract class PreferenceDialogFragment extends ThemedDialogFragment {

  /**
   * Argument holding the key of the preference. Each subclass's newInstance sets it.
   */
  protected static final String ARG_KEY = "arg_key";

  private DialogPreference mPreference;

  public PreferenceDialogFragment() {
  }

  /**
   * Shortcut to retrieve the target preference of this dialog fragment.
   *
   * @return The target preference related to this dialog fragment.
   */
  public DialogPreference getPreference() {
    return mPreference;
  }

  /**
   * Resolves the target preference from the target fragment by the key passed in the arguments.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A target fragment must be set before showing. If none is set, or it is not a TargetFragment,
    // onCreate throws.
    Fragment rawFragment = getTargetFragment();

    if (!(rawFragment instanceof DialogPreference.TargetFragment)) {
      throw new IllegalStateException(
          "Target fragment must implement TargetFragment interface");
    }

    DialogPreference.TargetFragment fragment =
        (DialogPreference.TargetFragment) rawFragment;

    String key = getArguments().getString(ARG_KEY);
    // If no preference has this key, mPreference is null and the later builder calls fail.
    mPreference = (DialogPreference) fragment.findPreference(key);
  }

  /**
   * Only the positive and negative buttons call onDialogClosed. A dialog dismissed any other way
   * never reports a result.
   */
  @Override protected void onPrepareBuilder(MaterialDialog.Builder builder) {

    builder.icon(mPreference.getDialogIcon())
        .positiveText(mPreference.getPositiveButtonText())
        .negativeText(mPreference.getNegativeButtonText())
        .callback(new MaterialDialog.ButtonCallback() {
          @Override public void onPositive(MaterialDialog dialog) {
            super.onPositive(dialog);
            onDialogClosed(true);
          }

          @Override public void onNegative(MaterialDialog dialog) {
            super.onNegative(dialog);
            onDialogClosed(false);
          }
        });

    if (hasTitle()) {
      builder.title(mPreference.getDialogTitle());
    }

    // The view is bound before it is handed to the builder, so subclasses hold their widgets by
    // the time onDialogClosed runs. Without a custom view, the preference's dialog message is
    // shown instead.
    View contentView = onCreateDialogView(getContext());

    if (contentView != null) {
      onBindDialogView(contentView);
      builder.customView(contentView, hasLargeContentView());
    } else {
      builder.content(mPreference.getDialogMessage());
    }
  }

  /**
   * Creates custom view for the dialog's content. By default it inflates
   * {@link android.support.v7.preference.DialogPreference#getDialogLayoutResource()} and returns
   * {@code null} if that resource is '0'.
   *
   * @param context The context in which view should be created.
   * @return The view created or {@code null}.
   */
  protected View onCreateDialogView(Context context) {
    int resId = mPreference.getDialogLayoutResource();

    if (resId != 0) {
      return LayoutInflater.from(context).inflate(resId, null);
    }

    return null;
  }

  /**
   * Prepares dialog's view. Since view is initialized at this point, you can get references to them
   * and init them.
   *
   * @param view The dialog's root view.
   */
  protected void onBindDialogView(View view) {
  }

  /**
   * Whether the content view created in {@link #onCreateDialogView(Context)} should fill all
   * possible space available within the window or not.
   *
   * @return True if content view should fill dialog window or false otherwise.
   */
  protected boolean hasLargeContentView() {
    return false;
  }

  /**
   * Checks if the dialog for this preference has title on top or not.
   *
   * @return If the dialog has title on top of the content view, it returns {@code true} or {@code
   * false} otherwise.
   */
  protected boolean hasTitle() {
    return true;
  }

  /**
   * Called when dialog has been closed.
   *
   * @param positiveResult Whether the positive result has pressed or not.
   */
  protected abstract void onDialogClosed(boolean positiveResult);
}
