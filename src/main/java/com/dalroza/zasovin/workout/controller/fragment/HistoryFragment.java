/*
 * Tab listing stored workout History records: every record, or only one workout's records when
 * built with a non-zero workout id. LoadHistoryTask queries and sorts the records off the UI
 * thread and adds them to the adapter's list; it is started in onActivityCreated and restarted
 * from onUpdateTab. The clear menu item opens ClearHistoryDialogFragment targeted at this
 * fragment, and an OK result leads to DeleteHistoryTask, which deletes the shown records and
 * empties the list. mAdapter is created in onSetUpRecyclerView, and onActivityResult and both
 * tasks use its list.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.HistoryDetailsActivity;
import com.dalroza.zasovin.workout.controller.dialog.ClearHistoryDialogFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;
import com.dalroza.zasovin.workout.controller.top.ListTabFragment;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.workout.Workout;
import com.dalroza.zasovin.workout.util.ParentTask;
import com.dalroza.zasovin.workout.util.Task;
import com.dalroza.zasovin.workout.util.ThemeProvider;
import com.dalroza.zasovin.workout.util.Util;
import com.dalroza.zasovin.workout.widget.DividerItemDecoration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryFragment extends ListTabFragment {

    /**
     * Fragment manager tag for the confirmation dialog.
     */
    private static final String CLEAR_HISTORY_DIALOG = "WorkoutHistoryFragment_clear_history_dialog";

    /**
     * Request code given to the clear dialog and checked in onActivityResult.
     */
    public static final int REQUEST_CLEAR = 0;

    public static final String EXTRA_WORKOUT_ID = "WorkoutHistoryFragment_extra_workout_id";
    private static final String OUT_STATE_WORKOUT_ID = "WorkoutHistoryFragment_out_state_workout_id";

    public static final int TAB_POSITION = 2;

    /**
     * Zero means "all workouts"; both setUpToolBar and LoadHistoryTask branch on it.
     */
    private long mWorkoutId;

    private HistoryAdapter mAdapter;
    /**
     * The most recently started load; onUpdateTab replaces it, and a confirmed clear is scheduled
     * on it.
     */
    private ParentTask<Long, Void, List<History>> mLoadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset so that a missing argument means all history.
        mWorkoutId = 0;

        // Saved state wins over arguments, so the workout filter survives recreation.
        if(savedInstanceState != null) {
            mWorkoutId = savedInstanceState.getLong(OUT_STATE_WORKOUT_ID);
        } else if(getArguments() != null && getArguments().containsKey(EXTRA_WORKOUT_ID)) {
            mWorkoutId = getArguments().getLong(EXTRA_WORKOUT_ID);
        }
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class builds the tab layout, which contains the tabToolbar view used here.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        Toolbar toolbar = (Toolbar)v.findViewById(R.id.tabToolbar);
        setUpToolBar(toolbar);

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // False because the adapter list is still empty on the first load, so nothing needs
        // removing.
        mLoadTask = new LoadHistoryTask(false);
        mLoadTask.execute(mWorkoutId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(OUT_STATE_WORKOUT_ID, mWorkoutId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The clear only runs after a confirmed dialog and when rows are shown; an empty list
        // starts no delete.
        if(requestCode == REQUEST_CLEAR && resultCode == Activity.RESULT_OK && mAdapter.getItemCount() != 0) {
            // DeleteHistoryTask is created inside execute, so it copies the adapter's list when
            // the scheduled task actually runs, not when the dialog returns.
            Task task = new Task() {
                @Override
                public void execute() {
                    DeleteHistoryTask deleteHistoryTask = new DeleteHistoryTask();
                    deleteHistoryTask.execute();
                }
            };

            // Handed to the current load task through scheduleChildTask instead of being started
            // here.
            mLoadTask.scheduleChildTask(task);

        }
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.workout_history;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.history_menu;
    }

    @Override
    protected Toolbar.OnMenuItemClickListener getOnMenuItemClickListener() {
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the clear item is marked handled; other items return false.
                boolean handled = false;

                if(item.getItemId() == R.id.history_fragment_menu_clear) {
                    FragmentManager fm = getFragmentManager();
                    ClearHistoryDialogFragment dialog = ClearHistoryDialogFragment.newInstance();

                    // Targeting this fragment with REQUEST_CLEAR ties the dialog to the check in
                    // onActivityResult.
                    dialog.setTargetFragment(getFragment(), REQUEST_CLEAR);
                    dialog.show(fm, CLEAR_HISTORY_DIALOG);

                    handled = true;
                }

                return handled;
            }
        };
    }

    @Override
    protected void onUpdateTab() {
        // A running load is cancelled before a new one starts, so two loads do not both append to
        // the list.
        if(!mLoadTask.isFinished())
            mLoadTask.cancel(true);

        // True so the current rows are removed before the fresh ones are inserted; otherwise a
        // refresh would duplicate every row.
        mLoadTask = new LoadHistoryTask(true);
        mLoadTask.execute(mWorkoutId);
    }

    @Override
    protected void onUpdateTab(Bundle args) {
        //nothing
    }

    @Override
    protected void onSetUpRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The list starts scrolled to the first, top item.
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);

        int dividerColor = ((AbstractActivity)getActivity())
                .getThemeProvider().getThemedColor("primary_light");

        DividerItemDecoration decor = new DividerItemDecoration(2,
                dividerColor, 10, true, true);

        recyclerView.addItemDecoration(decor);

        // The adapter starts empty and the load task fills its list.
        mAdapter = new HistoryAdapter(new ArrayList<History>());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSetUpEmptyView(ViewStub viewStub) {
        // Supplies the layout for the base class's empty-state stub.
        viewStub.setLayoutResource(R.layout.history_list_empty_view);
    }

    private Fragment getFragment() {
        // Returns the fragment itself, needed inside the anonymous menu listener where this is the
        // listener.
        return this;
    }

    private void setUpToolBar(Toolbar toolbar) {
        // With no workout filter the subtitle is left unset; otherwise the workout is queried on
        // the UI thread and an SQLException only leaves the subtitle empty.
        if(mWorkoutId != 0) {
            try {
                Workout workout = getWorkoutDao().queryForId(mWorkoutId);

                toolbar.setSubtitle(workout.getName());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        private List<History> mDataSet;
        /**
         * One shared date formatter is reused for every bound row.
         */
        private Util.DateUtils mDateUtils = Util.DateUtils.getInstance();

        public HistoryAdapter(List<History> data) {
            mDataSet = data;
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder viewHolder, int position) {
            History history = mDataSet.get(position);

            viewHolder.mDateTextView.setText(mDateUtils.formatWithTime(history.getDate()));
            viewHolder.mNameTextView.setText(history.getWorkout().getName());

            // Both branches set text and colour because holders are recycled; a reused row would
            // otherwise keep the accent colour of an ended entry.
            if(history.isEnded()) {
                viewHolder.mStatusTextView.setText(R.string.successfully_ended);

                ThemeProvider themeProvider = ((AbstractActivity)getActivity()).getThemeProvider();
                viewHolder.mStatusTextView.setTextColor(themeProvider.getThemedColor("accent"));
            } else {
                viewHolder.mStatusTextView.setText(R.string.interrupted);
                viewHolder.mStatusTextView.setTextColor(getResources()
                        .getColor(R.color.secondary_text_default_material_light));
            }
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.workout_history_list_item, parent, false);

            HistoryViewHolder holder = new HistoryViewHolder(itemView);

            return holder;
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder {

            TextView mNameTextView;
            TextView mDateTextView;
            TextView mStatusTextView;
            Button mDetailsButton;

            public HistoryViewHolder(View itemView) {
                super(itemView);

                mNameTextView =
                        (TextView)itemView.findViewById(R.id.workoutNameTextView);
                mDateTextView =
                        (TextView)itemView.findViewById(R.id.dateTextView);
                mStatusTextView =
                        (TextView)itemView.findViewById(R.id.statusTextView);
                mDetailsButton =
                        (Button)itemView.findViewById(R.id.historyDetailsButton);
                // The listener is attached once per holder, not on every bind.
                mDetailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter position is read at click time, not captured at bind time,
                        // so it stays correct after rows move. A row being removed has none.
                        if(getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        // The record id is passed under the key HistoryDetailsFragment reads.
                        long id = mDataSet.get(getAdapterPosition()).getId();
                        Intent intent = new Intent(getActivity(), HistoryDetailsActivity.class);
                        intent.putExtra(HistoryDetailsFragment.EXTRA_HISTORY_ID, id);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Loads the records for mWorkoutId in doInBackground and appends them to the adapter in
     * onExecuted; the flag chooses whether existing rows are removed first.
     */
    private class LoadHistoryTask extends ParentTask<Long, Void, List<History>> {

        private boolean mClearHistoryBeforeFill;

        LoadHistoryTask(boolean clearHistoryBeforeFill) {
           mClearHistoryBeforeFill = clearHistoryBeforeFill;
        }

        @Override
        protected List<History> doInBackground(Long... ids) {
            // Only the first parameter is read: the workout id, where 0 selects every record.
            long id = ids[0];
            List<History> loadedHistory = null;

            if (!isCancelled()) {
                try {
                    Dao<Workout, Long> workoutDao = getWorkoutDao();

                    // A workout's history collection is copied into an ArrayList so it can be
                    // sorted; the all-records path sorts the list returned by queryForAll.
                    if (id != 0) {
                        Workout workout = workoutDao.queryForId(id);

                        loadedHistory = new ArrayList<>(workout.getHistory());

                        // Cancellation is checked between steps so that a load superseded by
                        // onUpdateTab stops early with null.
                        if(isCancelled())
                            return null;
                    } else {
                        Dao<History, Long> historyDao = getHistoryDao();
                        loadedHistory = historyDao.queryForAll();
                    }

                    if(isCancelled())
                        return null;

                    // Sorted by History's natural ordering.
                    Collections.sort(loadedHistory);

                } catch (SQLException e) {
                    // On an SQLException loadedHistory may stay null, and onExecuted then changes
                    // nothing.
                    e.printStackTrace();
                }
            }

            // A final cancellation check so that a superseded load never delivers data.
            return isCancelled() ? null : loadedHistory;
        }

        @Override
        protected void onExecuted(List<History> histories) {
            if(histories != null) {
                if(mClearHistoryBeforeFill) {
                    // The count is read before clear so the removal notice covers every old row;
                    // for example 3 old and 5 new rows give a removal of 0–2 and then an insertion
                    // of 0–4.
                    int count = mAdapter.mDataSet.size();
                    mAdapter.mDataSet.clear();
                    mAdapter.notifyItemRangeRemoved(0, count);
                }

                mAdapter.mDataSet.addAll(histories);
                // Inserting at 0 matches the list only because it is empty here: cleared just
                // above, or still empty on the first load.
                mAdapter.notifyItemRangeInserted(0, histories.size());

                updateEmptyView();
            }
        }
    }

    /**
     * Deletes in the background every record shown when the task was created, then empties the
     * list on the UI thread.
     */
    private class DeleteHistoryTask extends AsyncTask<Void, Void, Void> {

        // Copied on the UI thread when the task is made, so the background loop never reads the
        // list that the UI thread clears and refills.
        private List<History> mHistories = new ArrayList<>(mAdapter.mDataSet);

        @Override
        protected Void doInBackground(Void... voids) {
            Dao<History, Long> historyDao = getHistoryDao();

            try {
                for(History history : mHistories) {
                    // Records are deleted one by one; an SQLException ends the loop, and
                    // onPostExecute still clears the list.
                    historyDao.delete(history);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Counted before clearing so the removal notice covers all former rows.
            int count = mAdapter.mDataSet.size();

            mAdapter.mDataSet.clear();

            mAdapter.notifyItemRangeRemoved(0, count);

            // RESULT_OK is set on the host activity only in single-workout mode.
            if(mWorkoutId != 0) {
                getActivity().setResult(Activity.RESULT_OK);
            }

            updateEmptyView();
        }
    }

    /**
     * No arguments, so onCreate leaves mWorkoutId at 0 and all history is listed.
     */
    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * Limits the list to one workout; passing 0 behaves like the no-argument form.
     */
    public static HistoryFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_WORKOUT_ID, id);

        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);

        return fragment;
    }
}
