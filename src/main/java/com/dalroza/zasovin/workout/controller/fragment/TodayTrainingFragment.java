/*
 * Lists the custom workouts and programs that are due today, lets the user start or view each one,
 * and tells the calling activity which tabs need reloading. On first creation,
 * FindRecentWorkoutsTask queries both DAOs in the background and fills RecentWorkoutsAdapter.
 * After recreation, the saved result list is restored instead. A row's start or view button stores
 * its index in mRequestedResultPosition before launching. onActivityResult and UpdateWorkoutTask
 * use that index to drop the row, change a program's day or save edited data. Changes are recorded
 * through addResultExtra, which gathers tab positions in one Intent that is set as the activity
 * result.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.top.DaoEnabledFragment;
import com.dalroza.zasovin.workout.model.workout.AbstractWorkout;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.model.workout.CustomWorkoutData;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;
import com.dalroza.zasovin.workout.search.result.BaseSearchResult;
import com.dalroza.zasovin.workout.search.result.CustomWorkoutSearchResult;
import com.dalroza.zasovin.workout.search.result.ProgramSearchResult;
import com.dalroza.zasovin.workout.search.result.SearchResult;
import com.dalroza.zasovin.workout.util.ParentTask;
import com.dalroza.zasovin.workout.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TodayTrainingFragment extends DaoEnabledFragment {
    /**
     * These keys only have to match between onSaveInstanceState and onCreate or onActivityCreated;
     * the prefix is joined to the suffix with no separator.
     */
    private static final String OUT_STATE_RESULTS_LIST = "com.dalroza.zasovin.workout.controller" +
            "out_state_results_list";
    private static final String OUT_STATE_REQUESTED_POSITION =
            "RecentWorkoutsFragment.OUT_STATE_REQUESTED_POSITION";
    private static final String OUT_STATE_RESULT_BUNDLE = "com.dalroza.zasovin.workout.controller" +
            "out_state_result_bundle";

    private FindRecentWorkoutsTask mRecentWorkoutsTask;
    private ListView mListView;
    private RecentWorkoutsAdapter mAdapter;
    /**
     * Adapter index of the row whose start or view button was pressed last. It is saved across
     * recreation because the result can arrive after the fragment is rebuilt. It assumes the list
     * has not shifted between the click and the result.
     */
    private int mRequestedResultPosition;
    private Intent mResultIntent;
    private Util.DateUtils mDateUtils;
    /**
     * Tab positions without duplicates; the same list object is placed in mResultIntent as its
     * extra.
     */
    private ArrayList<Integer> mInvalidatedTabs;
    /**
     * Localized day text plus a space; a program's zero-based current day is appended plus one, so
     * day 0 shows as the text followed by 1.
     */
    private String mLabelPart;
    private String mNoDateLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restored result intent is set again on the new activity, and its tab list is kept
        // for further marks, so invalidated tabs still reach the caller after the fragment is
        // recreated.
        if (savedInstanceState != null) {
            mRequestedResultPosition = savedInstanceState.getInt(OUT_STATE_REQUESTED_POSITION);
            mResultIntent = savedInstanceState.getParcelable(OUT_STATE_RESULT_BUNDLE);
            if (mResultIntent != null) {
                mInvalidatedTabs = mResultIntent.getIntegerArrayListExtra(
                        "com.dalroza.zasovin.workout.controllerextra_invalidated_tabs");
                getActivity().setResult(Activity.RESULT_OK, mResultIntent);
            }
        }
        mDateUtils = Util.DateUtils.getInstance();
        mNoDateLabel = getActivity().getString(R.string.no_date);
        mLabelPart = getActivity().getString(R.string.day) + " ";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recent_workouts_fragment, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.actionToolbar);
        toolbar.setTitle(mDateUtils.getStringToday());

        mListView = (ListView) v.findViewById(R.id.workoutsListView);
        TextView emptyView = (TextView) v.findViewById(android.R.id.empty);
        // The empty view shows whenever the adapter has no rows, including while the first load is
        // still running.
        mListView.setEmptyView(emptyView);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A Context cannot travel in a parcel, so each restored result is given the activity again
        // before its start or view action can run.
        if (savedInstanceState != null) {
            List<BaseSearchResult> results =
                    savedInstanceState.getParcelableArrayList(OUT_STATE_RESULTS_LIST);
            for (BaseSearchResult result : results) {
                result.setContext(getActivity());
            }
            mAdapter = new RecentWorkoutsAdapter(getActivity(), results);
            mListView.setAdapter(mAdapter);
        } else {
            // Fresh start: the task installs an empty adapter at once and appends the rows when
            // the queries finish.
            mRecentWorkoutsTask = new FindRecentWorkoutsTask();
            mRecentWorkoutsTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(OUT_STATE_REQUESTED_POSITION, mRequestedResultPosition);
        // The cast holds because the adapter's list is always an ArrayList: either the one made in
        // onPreExecute or the one returned by getParcelableArrayList. mAdapter is set on both
        // branches of onActivityCreated.
        outState.putParcelableArrayList(OUT_STATE_RESULTS_LIST,
                (ArrayList<BaseSearchResult>) mAdapter.mData);
        outState.putParcelable(OUT_STATE_RESULT_BUNDLE, mResultIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling makes the loops in doInBackground stop at their next isCancelled check and
        // return null.
        if (mRecentWorkoutsTask != null && !mRecentWorkoutsTask.isFinished()) {
            mRecentWorkoutsTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // On success the started row is removed and the workouts tab is marked. The history
            // tab is marked whatever the result code.
            case CustomWorkoutSearchResult.REQUEST_START_WORKOUT:
                if (resultCode == Activity.RESULT_OK) {
                    mAdapter.mData.remove(mRequestedResultPosition);
                    mAdapter.notifyDataSetChanged();
                    addResultExtra(WorkoutListFragment.TAB_POSITION);
                }

                addResultExtra(HistoryFragment.TAB_POSITION);
                break;

            case ProgramSearchResult.REQUEST_START_PROGRAM:
                if (resultCode == Activity.RESULT_OK) {
                    // The row is read before removal, because removing it shifts the later rows.
                    // Its id loads the program, changeCurrentDay is applied and the program is
                    // written back. An SQLException is only logged, and the row stays removed.
                    SearchResult result
                            = mAdapter.mData.get(mRequestedResultPosition);

                    mAdapter.mData.remove(mRequestedResultPosition);
                    mAdapter.notifyDataSetChanged();


                    try {
                        ProgramWorkout workout = getProgramWorkoutDao().queryForId(result.getId());
                        workout.changeCurrentDay();
                        getProgramWorkoutDao().update(workout);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    addResultExtra(ProgramListFragment.TAB_POSITION);
                }
                addResultExtra(HistoryFragment.TAB_POSITION);
                break;

            case CustomWorkoutSearchResult.REQUEST_VIEW_WORKOUT:
                if (resultCode == Activity.RESULT_OK) {
                    // The edited data is saved off the main thread; UpdateWorkoutTask then decides
                    // whether the row leaves today's list.
                    CustomWorkoutData workoutData = data.getParcelableExtra(
                            "WorkoutListFragment.extra_result_workout");
                    UpdateWorkoutTask task = new UpdateWorkoutTask();
                    task.execute(workoutData);
                    addResultExtra(WorkoutListFragment.TAB_POSITION);
                }
                break;

            case ProgramSearchResult.REQUEST_VIEW_PROGRAM:
                // This runs whatever the result code. The program is reread so that changes made
                // in the viewer count, and a failed query leaves the list and the result
                // untouched. The row goes when compareDates on the new next date and now is false,
                // a check similar to the load filter.
                SearchResult result = mAdapter.getItem(mRequestedResultPosition);
                AbstractWorkout workout;
                try {
                    workout = getProgramWorkoutDao().queryForId(result.getId());
                } catch (SQLException e) {
                    e.printStackTrace();
                    break;
                }

                Date nextDate = mDateUtils.getDate(workout);
                Date today = new Date();
                if (!mDateUtils.compareDates(nextDate, today)) {
                    mAdapter.mData.remove(mRequestedResultPosition);
                    mAdapter.notifyDataSetChanged();
                }
                addResultExtra(ProgramListFragment.TAB_POSITION);
                break;
        }
    }

    // Marks the given tab as needing a reload and publishes the list in the activity result.
    private void addResultExtra(int position) {
        if (mResultIntent == null) {
            mResultIntent = new Intent();
        }

        if (mInvalidatedTabs == null) {
            mInvalidatedTabs = new ArrayList<>(3);
        }

        // A position already recorded is ignored, so repeated results neither grow the list nor
        // set the activity result again.
        if (!mInvalidatedTabs.contains(position)) {
            mInvalidatedTabs.add(position);
            if (mResultIntent.hasExtra("com.dalroza.zasovin.workout.controllerextra_invalidated_tabs")) {
                mResultIntent.removeExtra("com.dalroza.zasovin.workout.controllerextra_invalidated_tabs");
            }
            // The extra is replaced with the full current list, and the intent is set again so the
            // activity's result always carries every marked tab.
            mResultIntent.putIntegerArrayListExtra("com.dalroza.zasovin.workout.controllerextra_invalidated_tabs",
                    mInvalidatedTabs);

            getActivity().setResult(Activity.RESULT_OK, mResultIntent);
        }
    }

    public static TodayTrainingFragment newInstance() {
        return new TodayTrainingFragment();
    }

    /**
     * ArrayAdapter keeps the list object it is given, so mData and the adapter's own list are the
     * same list. Removing from or adding to mData and then calling notifyDataSetChanged is how the
     * fragment edits rows, and getItem sees the change.
     */
    private class RecentWorkoutsAdapter extends ArrayAdapter<BaseSearchResult> {
        private List<BaseSearchResult> mData;

        public RecentWorkoutsAdapter(Context context, List<BaseSearchResult> data) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, data);
            this.mData = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecentWorkoutsViewHolder holder;
            if (convertView == null) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recent_workouts_list_item, parent, false);
                holder = new RecentWorkoutsViewHolder(itemView, position);
            } else {
                holder = (RecentWorkoutsViewHolder) convertView.getTag();
                // Click listeners are made once per row view, so a recycled view's holder gets the
                // new position, and the buttons act on the row now shown.
                holder.mAdapterPosition = position;
            }

            SearchResult item = getItem(position);
            holder.mNameTextView.setText(item.getName());
            holder.mLabelTextView.setText(item.getLabel());

            // For a recycled view this is convertView itself, since the holder was stored as that
            // view's tag.
            return holder.mItemView;
        }

        private class RecentWorkoutsViewHolder {
            View mItemView;
            int mAdapterPosition;

            TextView mNameTextView;
            TextView mLabelTextView;
            ImageButton mStartButton;
            ImageButton mViewButton;

            RecentWorkoutsViewHolder(View itemView, int position) {
                this.mItemView = itemView;
                this.mAdapterPosition = position;

                mNameTextView = (TextView) itemView.findViewById(R.id.searchResultNameTextView);
                mLabelTextView = (TextView) itemView.findViewById(R.id.searchResultLabelTextView);

                mStartButton = (ImageButton) itemView.findViewById(R.id.searchResultStartButton);
                mStartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index is stored before launching, so onActivityResult knows which
                        // row the result belongs to.
                        mRequestedResultPosition = mAdapterPosition;
                        getItem(mAdapterPosition).startForResult();
                    }
                });

                mViewButton = (ImageButton) itemView.findViewById(R.id.searchResultViewButton);
                mViewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mRequestedResultPosition = mAdapterPosition;
                        getItem(mAdapterPosition).viewForResult();
                    }
                });

                itemView.setTag(this);
            }
        }
    }

    /**
     * onPreExecute installs an empty adapter on the main thread, doInBackground builds the due
     * rows from both DAOs, and onExecuted appends them to that adapter.
     */
    private class FindRecentWorkoutsTask
            extends ParentTask<Void, Void, List<BaseSearchResult>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mAdapter = new RecentWorkoutsAdapter(getActivity(), new ArrayList<BaseSearchResult>());
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected List<BaseSearchResult> doInBackground(Void... voids) {
            List<BaseSearchResult> list = new ArrayList<>();
            List<CustomWorkout> workouts;
            List<ProgramWorkout> programs;

            try {
                // A failed query for custom workouts counts as none, and programs are still
                // loaded; a failed query for programs returns only the custom rows found.
                workouts = getCustomWorkoutDao().queryForAll();
            } catch (SQLException e) {
                workouts = new ArrayList<>();
            }
            Date today = mDateUtils.getToday();
            for (CustomWorkout workout : workouts) {

                // On cancel, null is returned instead of a partial list.
                if (isCancelled()) return null;

                // A workout is listed when compareDates holds for today and the date returned by
                // getDate for the workout.
                if (mDateUtils.compareDates(today, mDateUtils.getDate(workout))) {
                    Date date = workout.getLastDate();
                    String label = null;
                    // The label is the formatted last date, or the localized no-date text for a
                    // workout with no last date.
                    if (date != null) {
                        label = mDateUtils.format(date);
                    } else {
                        label = mNoDateLabel;
                    }
                    CustomWorkoutSearchResult result = new CustomWorkoutSearchResult(
                            workout, getActivity(), label);
                    list.add(result);
                }
            }

            try {
                programs = getProgramWorkoutDao().queryForAll();
            } catch (SQLException e) {
                return list;
            }

            for (ProgramWorkout workout : programs) {

                if (isCancelled()) return null;

                if (mDateUtils.compareDates(today, mDateUtils.getDate(workout))) {
                    // For example, a current day of 2 gives the day text followed by 3.
                    ProgramSearchResult result = new ProgramSearchResult(
                            workout, getActivity(),
                            mLabelPart + String.valueOf(workout.getCurrentDay() + 1));
                    list.add(result);
                }
            }

            return list;
        }

        @Override
        protected void onExecuted(List<BaseSearchResult> searchResults) {
            // The rows are appended to the list the adapter already holds, not set as a new list.
            mAdapter.mData.addAll(searchResults);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves edited custom workout data in the background. refresh reloads the stored row, and
     * onPostExecute then removes the row from today's list when the workout is no longer due. Null
     * data skips the work.
     */
    private class UpdateWorkoutTask extends AsyncTask<CustomWorkoutData, Void, CustomWorkout> {
        @Override
        protected CustomWorkout doInBackground(CustomWorkoutData... customWorkoutDatas) {
            CustomWorkoutData data = customWorkoutDatas[0];
            if (data == null) return null;

            CustomWorkout workout;
            // The row is read from the background thread, which relies on the list staying
            // unchanged until this runs.
            SearchResult result = mAdapter.getItem(mRequestedResultPosition);
            try {
                CustomWorkoutDao dao = getCustomWorkoutDao();
                workout = dao.queryForId(result.getId());
                workout.setData(data);
                dao.update(workout);
                // Reloading after the update means getDate in onPostExecute works on the stored
                // values.
                dao.refresh(workout);
            } catch (SQLException e) {
                e.printStackTrace();
                workout = null;
            }

            return workout;
        }

        @Override
        protected void onPostExecute(CustomWorkout customWorkout) {
            super.onPostExecute(customWorkout);
            // Missing data or a failed update keeps the row.
            if (customWorkout == null) return;

            // Same test as the program view result: the row goes when compareDates on the next
            // date and now is false.
            Date nextDate = mDateUtils.getDate(customWorkout);
            Date today = new Date();
            if (!mDateUtils.compareDates(nextDate, today)) {
                mAdapter.mData.remove(mRequestedResultPosition);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
