/*
 * Shows one stored History record: a toolbar with the workout name and date, the duration, a list
 * of its notes, and the last note if it has one. The record id comes from the arguments set by
 * newInstance, or from saved state after recreation. The record is loaded through the History DAO
 * in onCreate, and onCreateView relies on mHistory and mAdapter already being set. NotesAdapter
 * binds each Note into a note_list_item row through a view holder.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.top.DaoEnabledFragment;
import com.dalroza.zasovin.workout.controller.top.ThemedActivity;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.Note;
import com.dalroza.zasovin.workout.util.Util;
import com.dalroza.zasovin.workout.widget.DividerItemDecoration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HistoryDetailsFragment extends DaoEnabledFragment {

    /**
     * Argument key for the record id; the history list also puts the id into its intent under this
     * key.
     */
    public static final String EXTRA_HISTORY_ID = "HistoryDetailsFragment.EXTRA_HISTORY_ID";
    private static final String OUT_STATE_HISTORY_ID = "HistoryDetailsFragment.OUT_STATE_HISTORY_ID";

    private History mHistory;
    /**
     * The id is kept apart from the loaded record so it can be written to saved state and the
     * record queried again on recreation.
     */
    private long mHistoryId;

    private NotesAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over arguments; without saved state, the fragment must have
        // been built by newInstance, since getArguments() is dereferenced.
        if(savedInstanceState != null) {
            mHistoryId = savedInstanceState.getLong(OUT_STATE_HISTORY_ID);
        } else {
            mHistoryId = getArguments().getLong(EXTRA_HISTORY_ID);
        }

        try {
            // Queried on the calling thread during onCreate, so the data is present before
            // onCreateView reads it; an SQLException is only logged.
            mHistory = getHistoryDao().queryForId(mHistoryId);
            // The notes collection is copied into an ArrayList so the adapter can read rows by
            // index in onBindViewHolder.
            List<Note> notes = new ArrayList<>(mHistory.getNotes());
            mAdapter = new NotesAdapter(notes);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history_details_fragment, container, false);

        // The toolbar is filled in before being made the support action bar at the end of
        // setUpToolbar.
        Toolbar toolbar = (Toolbar)v.findViewById(R.id.actionToolbar);
        setUpToolbar(toolbar);

        TextView durationTextView = (TextView)v.findViewById(R.id.durationTextView);
        durationTextView.setText(mHistory.getDuration());

        RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.notesRecycler);
        setUpRecyclerView(recyclerView);

        // Runs after the other views are set up, and only changes the last-note view when there is
        // text to show.
        setUpLastNoteView(v);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(OUT_STATE_HISTORY_ID, mHistoryId);
    }

    private void setUpRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        int dividerColor = ((ThemedActivity)getActivity())
                .getThemeProvider().getThemedColor("primary_light");

        DividerItemDecoration decor = new DividerItemDecoration(1,
                dividerColor, 48, true, true);

        recyclerView.addItemDecoration(decor);


        // The adapter was created in onCreate from the loaded record's notes.
        recyclerView.setAdapter(mAdapter);
    }

    private void setUpToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.history);
        toolbar.setSubtitle(mHistory.getWorkout().getName());

        // A separate TextView is used for the date because a Toolbar has only one subtitle, which
        // already holds the workout name.
        TextView dateTextView = new TextView(getActivity());

        int subtitleTAResId = ((ThemedActivity)getActivity()).getThemeProvider()
                .getThemedAttributeResId("toolbar_subtitle_text_appearance");

        dateTextView.setTextAppearance(getActivity(), subtitleTAResId);

        // Gravity.END places the date at the trailing edge of the toolbar, apart from the title
        // and subtitle.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Gravity.END);
        dateTextView.setLayoutParams(lp);

        // Only the date is shown here via format, whereas the history list uses formatWithTime.
        Util.DateUtils dateUtils = Util.DateUtils.getInstance();
        dateTextView.setText(dateUtils.format(mHistory.getDate()));

        toolbar.addView(dateTextView);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
    }

    private void setUpLastNoteView(View rootView) {
        String lastNote = mHistory.getLastNote();

        // With a null or empty note the layout's default visibility for the view is left
        // unchanged.
        if (lastNote != null && !lastNote.isEmpty()) {
            TextView lastNoteTextView = (TextView) rootView.findViewById(R.id.lastNoteTextView);

            lastNoteTextView.setVisibility(View.VISIBLE);
            lastNoteTextView.setText(lastNote);
        }
    }

    /**
     * Builds the arguments that onCreate reads when there is no saved state.
     */
    public static HistoryDetailsFragment newInstance(long historyId) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_HISTORY_ID, historyId);

        HistoryDetailsFragment fragment = new HistoryDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {

        /**
         * The list built in onCreate; its order is the order rows are shown in.
         */
        private List<Note> mData;

        public NotesAdapter(List<Note> data) {
            mData = data;
        }

        @Override
        public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView =
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.note_list_item, viewGroup, false);

            return new NoteViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(NoteViewHolder noteViewHolder, int position) {
            // Position indexes straight into the copied note list.
            Note note = mData.get(position);

            noteViewHolder.mLabel.setText(note.getAppropriateExerciseName());
            noteViewHolder.mTimeLabel.setText(note.getTimeLabel());
            noteViewHolder.mNote.setText(note.getNote());
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Caches the three text views once per inflated row so binding does no view lookups.
         */
        class NoteViewHolder extends RecyclerView.ViewHolder {

            TextView mLabel;
            TextView mTimeLabel;
            TextView mNote;

            public NoteViewHolder(View itemView) {
                super(itemView);

                mLabel = (TextView)itemView.findViewById(R.id.labelTextView);
                mTimeLabel = (TextView)itemView.findViewById(R.id.timeLabelTextView);
                mNote = (TextView)itemView.findViewById(R.id.noteTextView);
            }
        }
    }

}
