/*
 * Shows the app's licenses as a themed list whose rows display each license title; tapping a row
 * opens a dialog with that license's full text. getLicenses pairs two string-array resources by
 * index into License objects, and LicenseAdapter renders them with a view holder stored on each
 * recycled row. The theming needs the host activity to be a ThemedActivity, because
 * onActivityCreated casts it to one to get the ThemeProvider.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.dialog.LicenseDialogFragment;
import com.dalroza.zasovin.workout.controller.top.ThemedActivity;
import com.dalroza.zasovin.workout.util.ThemeProvider;

public class LicensesPageFragment extends ListFragment {
    /**
     * Tag used when showing the license dialog through the fragment manager.
     */
    private static final String LICENSE_DIALOG_TAG = "LicensePageFragment.license_dialog_tag";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built in onActivityCreated rather than onCreate because the adapter's constructor and
        // getResources both need an attached activity.
        LicenseAdapter adapter = new LicenseAdapter(getLicenses());
        setListAdapter(adapter);

        // Throws ClassCastException if the host activity is not a ThemedActivity.
        ThemeProvider themeProvider = ((ThemedActivity) getActivity()).getThemeProvider();
        int selectorResId = themeProvider.getThemedAttributeResId("preference_selector");
        int colorHint = themeProvider.getThemedColor("primary_super_light");

        ListView listView = getListView();
        listView.setSelector(selectorResId);
        // The cache color hint is taken from the same theme, so scrolling uses the list's themed
        // background color.
        listView.setCacheColorHint(colorHint);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Every adapter item is a License, so the cast holds; its body, not its title, becomes the
        // dialog text.
        License license = (License) l.getItemAtPosition(position);
        FragmentManager fm = getFragmentManager();
        LicenseDialogFragment.newInstance(license.body).show(fm, LICENSE_DIALOG_TAG);
    }

    public static LicensesPageFragment newInstance() {
        return new LicensesPageFragment();
    }

    /**
     * Pairs the two arrays by index. The bodies array must have at least as many entries as
     * titles, or the loop throws ArrayIndexOutOfBoundsException. Extra bodies are ignored; for
     * example, 3 titles and 4 bodies give 3 licenses.
     */
    private License[] getLicenses() {
        String[] titles = getResources().getStringArray(R.array.licenses_titles);
        String[] bodies = getResources().getStringArray(R.array.licenses_bodies);
        License[] licenses = new License[titles.length];
        for (int i = 0; i < titles.length; i++) {
            License license = new License(titles[i], bodies[i]);
            licenses[i] = license;
        }
        return licenses;
    }

    private class LicenseAdapter extends ArrayAdapter<License> {
        public LicenseAdapter(License[] objects) {
            // The layout id 0 is never used, because getView inflates its own layout.
            super(getActivity(), 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LicenseViewHolder viewHolder;
            // A null convertView means a new row: it is inflated and gets a holder. A recycled row
            // already carries its holder as its tag, so no views are looked up again.
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.license_list_item, parent, false);
                viewHolder = new LicenseViewHolder(convertView);
            } else {
                viewHolder = (LicenseViewHolder) convertView.getTag();
            }

            License license = getItem(position);
            viewHolder.titleTextView.setText(license.title);
            return convertView;
        }

        private class LicenseViewHolder {
            TextView titleTextView;

            LicenseViewHolder(View itemView) {
                // The root of license_list_item must itself be a TextView for this cast to work.
                // Setting the tag here is what lets getView recover the holder later.
                titleTextView = (TextView) itemView;
                itemView.setTag(this);
            }
        }
    }

    private class License {
        String title;
        String body;

        License(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
