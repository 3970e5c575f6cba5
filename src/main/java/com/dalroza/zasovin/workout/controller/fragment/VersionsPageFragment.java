/*
 * Shows a list of version entries, pairing each title from one string array with the body at the
 * same index in another. The list's selector and cache colour hint come from the host activity's
 * theme provider. A view holder stored in each row's tag lets recycled rows skip the findViewById
 * lookups.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.top.ThemedActivity;
import com.dalroza.zasovin.workout.util.ThemeProvider;

public class VersionsPageFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        VersionAdapter adapter = new VersionAdapter(getVersions());
        setListAdapter(adapter);

        // The host must be a ThemedActivity, or this cast throws ClassCastException.
        ThemeProvider provider = ((ThemedActivity) getActivity()).getThemeProvider();
        int selector = provider.getThemedAttributeResId("preference_selector");
        // The cache colour hint is set to this theme colour so the list's scrolling cache draws on
        // a matching background.
        int cacheColor = provider.getThemedColor("primary_super_light");

        ListView listView = getListView();
        listView.setSelector(selector);
        listView.setCacheColorHint(cacheColor);
    }

    private Version[] getVersions() {
        String[] titles = getResources().getStringArray(R.array.versions_titles);
        String[] bodies = getResources().getStringArray(R.array.version_bodies);
        // The count comes from the titles array. The bodies array needs at least as many entries,
        // or bodies[i] throws ArrayIndexOutOfBoundsException, and extra bodies are ignored.
        Version[] versions = new Version[titles.length];
        for (int i = 0; i < versions.length; i++) {
            Version version = new Version(titles[i], bodies[i]);
            versions[i] = version;
        }

        return versions;
    }

    private class VersionAdapter extends ArrayAdapter<Version> {

        public VersionAdapter(Version[] objects) {
            // Resource id 0 is passed because getView inflates the row itself; getActivity means
            // the adapter must be built while the fragment is attached.
            super(getActivity(), 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VersionViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.version_list_item, parent, false);
                viewHolder = new VersionViewHolder(convertView);
            } else {
                viewHolder = (VersionViewHolder) convertView.getTag();
            }

            Version version = getItem(position);
            viewHolder.titleTextView.setText(version.title);
            viewHolder.bodyTextView.setText(version.body);

            return convertView;
        }

        private class VersionViewHolder {
            TextView titleTextView;
            TextView bodyTextView;

            VersionViewHolder(View itemView) {
                // The row layout has to provide views with the platform ids title and content, or
                // these lookups return null.
                titleTextView = (TextView) itemView.findViewById(android.R.id.title);
                bodyTextView = (TextView) itemView.findViewById(android.R.id.content);
                itemView.setTag(this);
            }
        }
    }

    private class Version {
        String title;
        String body;

        Version(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }

    public static VersionsPageFragment newInstance() {
        return new VersionsPageFragment();
    }
}
