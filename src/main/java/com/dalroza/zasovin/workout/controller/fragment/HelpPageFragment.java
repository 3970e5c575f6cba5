/*
 * Shows a list of help chapters, each row pairing a title with a description taken from two
 * parallel string-array resources, and reports a tapped row's position to the hosting activity.
 * The host must implement Callbacks; it is captured in onAttach and released in onDetach, so
 * clicks only reach it while the fragment is attached. The adapter and the list styling are set up
 * in onActivityCreated, once the activity and its ThemedActivity theme provider are available.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class HelpPageFragment extends ListFragment {

    /**
     * Contract the host activity must fulfil; the position it receives is the index into the help
     * chapter resource arrays.
     */
    public interface Callbacks {
        void onHelpChapterSelected(int position);
    }

    private Callbacks mHost;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException at attach time if the activity does not implement
        // Callbacks.
        mHost = (Callbacks)activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HelpAdapter adapter = new HelpAdapter(getHelpChapters());
        setListAdapter(adapter);

        // Assumes the host is a ThemedActivity; the selector and cache colour hint come from its
        // current theme rather than fixed resources.
        ThemeProvider themeProvider = ((ThemedActivity)getActivity()).getThemeProvider();

        int selectorResId = themeProvider.getThemedAttributeResId("preference_selector");
        int colorHint = themeProvider.getThemedColor("primary_super_light");

        ListView listView = getListView();
        listView.setSelector(selectorResId);
        listView.setCacheColorHint(colorHint);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Position equals the chapter's index in the titles array, because the adapter keeps the
        // array order.
        mHost.onHelpChapterSelected(position);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so the fragment holds no reference to the activity after detaching.
        mHost = null;
    }

    /**
     * Pairs titles[i] with descriptions[i]; the titles array sets the count, so descriptions needs
     * at least as many entries or this throws ArrayIndexOutOfBoundsException, and extra
     * descriptions are ignored.
     */
    private HelpChapter[] getHelpChapters() {
        String[] titles = getResources()
                .getStringArray(R.array.help_chapters_titles);
        String[] descriptions = getResources()
                .getStringArray(R.array.help_chapters_descriptions);

        HelpChapter[] data = new HelpChapter[titles.length];
        for(int i = 0; i < titles.length; ++i) {
            HelpChapter helpChapter = new HelpChapter(titles[i], descriptions[i]);
            data[i] = helpChapter;
        }

        return data;
    }

    public static HelpPageFragment newInstance() {
        return new HelpPageFragment();
    }

    private class HelpChapter {
        String title;
        String description;

        HelpChapter(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    private class HelpAdapter extends ArrayAdapter<HelpChapter> {

        public HelpAdapter(HelpChapter[] data) {
            // Resource id 0 is passed because getView below inflates its own row layout instead of
            // using ArrayAdapter's default view creation.
            super(getActivity(), 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HelpChapterViewHolder viewHolder = null;

            // A fresh row is inflated and gets a new holder; a recycled row gets its holder back
            // from the tag that the holder's constructor stored.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.help_page_item, parent, false);

                viewHolder = new HelpChapterViewHolder(convertView);
            } else {
                viewHolder = (HelpChapterViewHolder) convertView.getTag();
            }

            HelpChapter helpChapter = getItem(position);

            viewHolder.titleTextView.setText(helpChapter.title);
            viewHolder.descriptionTextView.setText(helpChapter.description);


            return convertView;
        }

        private class HelpChapterViewHolder {
            TextView titleTextView;
            TextView descriptionTextView;

            HelpChapterViewHolder(View itemView) {
                titleTextView = (TextView)itemView
                        .findViewById(R.id.helpChapterTitleTextView);
                descriptionTextView = (TextView)itemView
                        .findViewById(R.id.helpChapterDescriptionTextView);

                // Storing the holder as the view's tag is what lets the recycled-row branch in
                // getView retrieve it.
                itemView.setTag(this);
            }
        }
    }
}
