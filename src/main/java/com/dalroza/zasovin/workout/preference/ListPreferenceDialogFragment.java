/*
 * Dialog fragment that lets the user pick one entry of a ListPreference from a single-choice list.
 * On bind it fills the list with the preference's entries through the inner adapter and checks the
 * row matching the stored value. On close it maps the checked row to the entry value at the same
 * index and stores it if the change listener accepts it. The entries and entry values arrays must
 * therefore line up by index. newInstance supplies the key the base class uses to find the
 * preference.
 */
package com.dalroza.zasovin.workout.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroza.zasovin.workout.R;

public class ListPreferenceDialogFragment extends PreferenceDialogFragment {

  private ListView mListView;

  public ListPreferenceDialogFragment() {
  }

  @SuppressLint("InflateParams") @Override
  protected View onCreateDialogView(Context context) {
    return LayoutInflater.from(context).inflate(R.layout.list_dialog_view, null);
  }

  @Override protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    // Hides the empty-state view, since the list is populated right after.
    view.findViewById(android.R.id.empty).setVisibility(View.GONE);
    ListPreference lp = getListPreference();

    mListView = (ListView) view.findViewById(android.R.id.list);
    mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

    CharSequence[] values = lp.getEntries();
    SimpleAdapter adapter = new SimpleAdapter(values);
    mListView.setAdapter(adapter);

    // Returns -1 when no entry value equals the stored value, which is why onDialogClosed checks
    // for a negative position.
    int checkedItem = lp.findIndexOfValue(lp.getValue());

    mListView.setItemChecked(checkedItem, true);
  }

  @Override protected void onDialogClosed(boolean positiveResult) {
    ListPreference lp = getListPreference();
    int checkedItem = mListView.getCheckedItemPosition();

    // Nothing is saved on cancel, with no checked row, or when the preference has no entry values
    // to index.
    if (positiveResult && checkedItem >= 0 && lp.getEntryValues() != null) {
      String valueAsString = lp.getEntryValues()[checkedItem].toString();

      if (lp.callChangeListener(valueAsString)) {
        lp.setValue(valueAsString);
      }
    }
  }

  private ListPreference getListPreference() {
    return (ListPreference) getPreference();
  }

  /**
   * Creates new instance of this fragment.
   *
   * @param key The key of the related preference. It is used to retrive the preference from the
   * target fragment.
   * @see android.support.v7.preference.DialogPreference.TargetFragment
   */
  public static ListPreferenceDialogFragment newInstance(String key) {

    Bundle args = new Bundle();
    args.putString(ARG_KEY, key);

    ListPreferenceDialogFragment fragment = new ListPreferenceDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Simple adapter for use with a {@link ListView} in a {@link ListPreferenceDialogFragment}.
   */
  private class SimpleAdapter extends ArrayAdapter<CharSequence> {

    /**
     * Passes 0 as the layout resource because getView inflates its own row layout and never falls
     * back to the ArrayAdapter default.
     */
    public SimpleAdapter(CharSequence[] items) {
      super(getActivity(), 0, items);
    }

    /**
     * Caches the row's text view and stores itself as the row view's tag, so recycled rows skip
     * findViewById.
     */
    private class SimpleViewHolder {
      TextView itemTextView;
      View itemView;

      SimpleViewHolder(View view) {
        itemTextView = (TextView) view.findViewById(R.id.text);
        itemView = view;
        itemView.setTag(this);
      }
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

      SimpleViewHolder viewHolder;
      // A null convertView means there is no row to recycle, so a new one is inflated; otherwise
      // the holder comes back from the row's tag.
      if (convertView == null) {
        View view = LayoutInflater.from(getContext())
            .inflate(R.layout.simple_list_item, parent, false);
        viewHolder = new SimpleViewHolder(view);
      } else {
        viewHolder = (SimpleViewHolder) convertView.getTag();
      }

      viewHolder.itemTextView.setText(getItem(position));

      return viewHolder.itemView;
    }
  }
}
