/*
 * Shows the user's custom workouts as cards in a list tab, read from the database by a background
 * load task and kept in the adapter's in-memory list. Clicking a card, its start button or its
 * menu records the row in mAdapterPosition and opens an activity or dialog for a result. In
 * onActivityResult, results are wrapped as Task objects and handed to the current load task
 * through scheduleChildTask. When each task runs, it reads and changes the list through
 * mAdapterPosition. Update, insert and delete tasks write the database and then notify the
 * adapter, and changes that affect history ask the history tab to refresh.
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

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.HistoryActivity;
import com.dalroza.zasovin.workout.controller.activity.PreviewActivity;
import com.dalroza.zasovin.workout.controller.activity.WorkoutSettingsActivity;
import com.dalroza.zasovin.workout.controller.dialog.WorkoutDeleteDialogFragment;
import com.dalroza.zasovin.workout.controller.top.ListTabFragment;
import com.dalroza.zasovin.workout.model.workout.AbstractWorkout;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.model.workout.CustomWorkoutData;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;
import com.dalroza.zasovin.workout.util.ParentTask;
import com.dalroza.zasovin.workout.util.Task;
import com.dalroza.zasovin.workout.util.Util;
import com.dalroza.zasovin.workout.widget.SensitiveCard;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WorkoutListFragment extends ListTabFragment {
    public static final int TAB_POSITION = 0;

    /**
     * Request codes used to tell apart the results arriving in onActivityResult;
     * REQUEST_DELETE_WORKOUT is public and is the code the delete dialog is registered with
     * through setTargetFragment.
     */
    private static final int REQUEST_CHANGE_WORKOUT = 0;
    private static final int REQUEST_NEW_WORKOUT = 1;
    private static final int REQUEST_START_WORKOUT = 2;
    private static final int REQUEST_CLEAR_HISTORY = 4;
    public static final int REQUEST_DELETE_WORKOUT = 3;

    /**
     * Bundle key under which mAdapterPosition survives recreation, so a result that arrives after
     * the fragment is rebuilt still finds its row.
     */
    private static final String OUT_STATE_ADAPTER_POSITION = "WorkoutListFragment.OUT_STATE_ADAPTER_POSITION";

    private static final String WORKOUT_DELETE_DIALOG = "workout_delete_dialog";
    /**
     * Intent extra under which a returning settings activity places the edited or new
     * CustomWorkoutData.
     */
    public static final String EXTRA_RESULT_WORKOUT = "WorkoutListFragment.extra_result_workout";

    private WorkoutAdapter mAdapter;
    private RecyclerView mRecycler;
    /**
     * Adapter index of the row the user last acted on; it is shared by the click handlers,
     * onActivityResult and the delete and update tasks, which all locate their row by it rather
     * than by id.
     */
    private int mAdapterPosition;
    /**
     * The most recent load task; later result work is scheduled on it, and onUpdateTab replaces
     * it.
     */
    private ParentTask<Void, Void, List<CustomWorkout>> mLoadTask;

    public WorkoutListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mAdapterPosition = savedInstanceState.getInt(OUT_STATE_ADAPTER_POSITION);
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Kept so the background tasks can scroll to the row they changed.
        mRecycler = getRecyclerView();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load does not clear, since it fills the adapter list created in
        // onSetUpRecyclerView.
        mLoadTask = new LoadWorkoutsTask(false);
        mLoadTask.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(OUT_STATE_ADAPTER_POSITION, mAdapterPosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHANGE_WORKOUT:
                if (resultCode == Activity.RESULT_OK) {
                    // The activity reached with REQUEST_CHANGE_WORKOUT returns the edited fields,
                    // not a whole CustomWorkout; UpdateWorkoutTask copies them onto the list entry
                    // at mAdapterPosition.
                    final CustomWorkoutData workoutData =
                            data.getParcelableExtra(EXTRA_RESULT_WORKOUT);
                    Task t = new Task() {
                        @Override
                        public void execute() {
                            UpdateWorkoutTask worker = new UpdateWorkoutTask();
                            worker.execute(workoutData);
                        }
                    };
                    mLoadTask.scheduleChildTask(t);
                }
                break;
            case REQUEST_NEW_WORKOUT:
                if (resultCode == Activity.RESULT_OK) {
                    final CustomWorkoutData workoutData =
                            data.getParcelableExtra(EXTRA_RESULT_WORKOUT);

                    Task t = new Task() {
                        @Override
                        public void execute() {
                            InsertWorkoutTask insertTask = new InsertWorkoutTask();
                            insertTask.execute(workoutData);
                        }
                    };
                    mLoadTask.scheduleChildTask(t);
                }
                break;
            // A started workout can change what the card shows, such as its next scheduled date,
            // so the row's object is re-read from the database and rebound.
            case REQUEST_START_WORKOUT:
                if (resultCode == Activity.RESULT_OK) {
                    Task t = new Task() {
                        @Override
                        public void execute() {
                            CustomWorkout w =
                                    mAdapter.mData.get(mAdapterPosition);
                            try {
                                getCustomWorkoutDao().refresh(w);
                                mAdapter.notifyItemChanged(mAdapterPosition);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mLoadTask.scheduleChildTask(t);
                }
                // Runs whatever the result code is, so the history tab refreshes even when the
                // workout screen is left without RESULT_OK.
                notifyTab(HistoryFragment.TAB_POSITION);
                break;
            case REQUEST_DELETE_WORKOUT:
                if (resultCode == Activity.RESULT_OK) {
                    // The id is taken when the task runs, once the load has filled the list with
                    // the row at mAdapterPosition. The delete task removes the row by the same
                    // position.
                    Task task = new Task() {
                        @Override
                        public void execute() {
                            DeleteWorkoutTask dwt = new DeleteWorkoutTask();
                            dwt.execute(mAdapter.mData.get(mAdapterPosition).getId());
                        }
                    };
                    mLoadTask.scheduleChildTask(task);
                }
                break;
            // The history screen for one workout is started with this code from the card menu;
            // RESULT_OK means its history changed, so only the history tab is refreshed.
            case REQUEST_CLEAR_HISTORY:
                if (resultCode == Activity.RESULT_OK) {
                    notifyTab(HistoryFragment.TAB_POSITION);
                }
                break;
        }
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.your_workouts;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.workout_list_menu;
    }

    @Override
    protected Toolbar.OnMenuItemClickListener getOnMenuItemClickListener() {
        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result;
                switch (item.getItemId()) {
                    // The add action opens the settings screen with no "workout_id" extra, and its
                    // result comes back as REQUEST_NEW_WORKOUT.
                    case R.id.workout_list_menu_add:
                        startSettingsWorkoutActivity();
                        result = true;
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        };
    }

    /**
     * Refreshes by reloading the whole list; an unfinished load is cancelled first so two loads
     * don't both fill the adapter, and the new task clears the old rows before adding the fresh
     * ones.
     */
    @Override
    protected void onUpdateTab() {
        if (!mLoadTask.isFinished()) {
            mLoadTask.cancel(true);
        }
        mLoadTask = new LoadWorkoutsTask(true);
        mLoadTask.execute();
    }

    @Override
    protected void onUpdateTab(Bundle args) {
    }

    @Override
    protected void onSetUpRecyclerView(RecyclerView recyclerView) {
        // The list holds one vertical column of cards; the adapter starts empty and is filled when
        // a load finishes.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        mAdapter = new WorkoutAdapter(new ArrayList<CustomWorkout>());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSetUpEmptyView(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.workout_list_empty_view);
    }

    private class WorkoutAdapter extends RecyclerView.Adapter<WorkoutAdapter.WorkoutViewHolder> {
        class WorkoutViewHolder extends RecyclerView.ViewHolder {
            Toolbar mToolBar;
            SensitiveCard mCard;
            Button mStartButton;
            TextView mDateTextView;
            TextView mDateLabelTextView;

            public WorkoutViewHolder(View itemView) {
                super(itemView);
                mToolBar = (Toolbar) itemView.findViewById(R.id.actionToolbar);
                // Each card's own toolbar carries the per-workout history and delete actions.
                mToolBar.inflateMenu(R.menu.workout_list_item_menu);

                mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean result;

                        switch (item.getItemId()) {
                            case R.id.workout_list_item_menu_history:
                                result = true;
                                // getAdapterPosition is read at click time, so the right entry is
                                // used even after rows were inserted or removed since binding.
                                // History is keyed by the base workout's id, while settings and
                                // preview use the CustomWorkout's own id.
                                long workoutId = mData.get(getAdapterPosition())
                                        .getBaseWorkout()
                                        .getId();
                                Intent startIntent = new Intent(getActivity(),
                                        HistoryActivity.class);
                                startIntent.putExtra("WorkoutHistoryFragment_extra_workout_id",
                                        workoutId);
                                startActivityForResult(startIntent, REQUEST_CLEAR_HISTORY);
                                break;
                            case R.id.workout_list_item_menu_delete:
                                result = true;
                                // The position is stored before the dialog opens, since its
                                // confirmation comes back later through onActivityResult with
                                // REQUEST_DELETE_WORKOUT and is the only link to the row.
                                mAdapterPosition = getAdapterPosition();
                                FragmentManager fm = getFragmentManager();
                                WorkoutDeleteDialogFragment fragment =
                                        WorkoutDeleteDialogFragment.newInstance();
                                // getFragment() is used because inside this anonymous listener
                                // "this" is the listener, not the fragment.
                                fragment.setTargetFragment(getFragment(),
                                        REQUEST_DELETE_WORKOUT);
                                fragment.show(fm, WORKOUT_DELETE_DIALOG);
                                break;
                            default:
                                result = false;
                                break;
                        }
                        return result;
                    }
                });

                mCard = (SensitiveCard) itemView.findViewById(R.id.card_view);
                mCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // show workout settings
                        mAdapterPosition = getAdapterPosition();
                        Intent intent = new Intent(getActivity(), WorkoutSettingsActivity.class);
                        // Passing the id marks this as editing an existing workout, unlike the add
                        // action, which passes none.
                        intent.putExtra("workout_id",
                                mData.get(getAdapterPosition()).getId());
                        startActivityForResult(intent, REQUEST_CHANGE_WORKOUT);
                    }
                });

                mStartButton = (Button) itemView.findViewById(R.id.startButton);
                mStartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // show workout preview
                        mAdapterPosition = getAdapterPosition();
                        Intent startIntent = new Intent(getActivity(),
                                PreviewActivity.class);
                        // The preview screen gets the workout's id and the CUSTOM type constant;
                        // its result comes back as REQUEST_START_WORKOUT.
                        startIntent
                                .putExtra("WorkoutPreviewFragment.workout_id",
                                        mData.get(mAdapterPosition).getId())
                                .putExtra("WorkoutPreviewFragment.workout_type",
                                        AbstractWorkout.CUSTOM);
                        startActivityForResult(startIntent,
                                REQUEST_START_WORKOUT);
                    }

                });

                mDateTextView = (TextView) itemView
                        .findViewById(R.id.workout_list_shedule_textView);
                mDateLabelTextView = (TextView) itemView
                        .findViewById(R.id.dateLabelTextView);
            }
        }

        private Util.DateUtils mDateUtils;
        /**
         * The adapter's backing list; the fragment's tasks change it directly and then call the
         * matching notify method.
         */
        private List<CustomWorkout> mData;

        public WorkoutAdapter(List<CustomWorkout> data) {
            mData = data;
            mDateUtils = Util.DateUtils.getInstance();
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void onBindViewHolder(WorkoutViewHolder holder, int position) {
            CustomWorkout w = mData.get(position);

            holder.mToolBar.setTitle(w.getName());

            // getStringDate returns null when it has no date for the workout; that case clears
            // both texts.
            String date = mDateUtils
                    .getStringDate(w, getActivity());

            if (date == null) {
                // Both views are set on every bind, because holders are recycled and a row without
                // a date would otherwise show the date left by an earlier row.
                holder.mDateTextView.setText("");
                holder.mDateLabelTextView.setText("");
            } else {
                holder.mDateTextView.setText(date);
                holder.mDateLabelTextView.setText(R.string.next_workout);
            }
        }

        @Override
        public WorkoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.workout_list_item,
                    parent, false);
            return new WorkoutViewHolder(v);
        }
    }

    /**
     * Returns the fragment itself for code in anonymous classes, where "this" means the inner
     * object.
     */
    private Fragment getFragment() {
        return this;
    }

    /**
     * Removes a workout whose id is passed as the single parameter, taking the row at
     * mAdapterPosition off the screen before the database delete starts.
     */
    private class DeleteWorkoutTask extends AsyncTask<Long, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the list and the RecyclerView change
            // together there; the database delete then runs in the background.
            mAdapter.mData.remove(mAdapterPosition);

            // Scrolling to the removed index keeps the area where the row was in view while the
            // removal animates.
            mRecycler.scrollToPosition(mAdapterPosition);
            mAdapter.notifyItemRemoved(mAdapterPosition);
            // Deleting the last row leaves the list empty, so the empty view may need to show.
            updateEmptyView();
        }

        @Override
        protected Void doInBackground(Long... ids) {
            try {
                getCustomWorkoutDao().deleteById(ids[0]);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Deleting a workout changes what the history tab lists, so it is asked to refresh
            // after the delete.
            notifyTab(HistoryFragment.TAB_POSITION);
        }
    }

    /**
     * Applies edited CustomWorkoutData to the list entry at mAdapterPosition and saves it; null
     * data skips the write, but onPostExecute still rebinds the row.
     */
    private class UpdateWorkoutTask extends AsyncTask<CustomWorkoutData, Void, Void> {
        @Override
        protected Void doInBackground(CustomWorkoutData... workouts) {
            CustomWorkoutData workoutData = workouts[0];
            if (workoutData != null) {
                try {
                    CustomWorkout workoutDb =
                            mAdapter.mData.get(mAdapterPosition);
                    workoutDb.setData(workoutData);

                    CustomWorkoutDao dao = getCustomWorkoutDao();
                    dao.update(workoutDb);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mRecycler.scrollToPosition(mAdapterPosition);
            mAdapter.notifyItemChanged(mAdapterPosition);
        }
    }

    private class InsertWorkoutTask extends AsyncTask<CustomWorkoutData, Void, CustomWorkout> {
        @Override
        protected CustomWorkout doInBackground(CustomWorkoutData... workoutDataArray) {
            // The new workout is built from the returned data; both collections are assigned
            // before create so the new object holds empty collections for "exercises" and
            // "schedules".
            CustomWorkout workout = new CustomWorkout(workoutDataArray[0]);
            try {
                CustomWorkoutDao customWorkoutDao = getCustomWorkoutDao();
                customWorkoutDao.assignEmptyForeignCollection(workout, "exercises");

                getWorkoutDao().assignEmptyForeignCollection(workout.getBaseWorkout(), "schedules");

                customWorkoutDao.create(workout);
            } catch (SQLException e) {
                e.printStackTrace();
                // A null result tells onPostExecute that nothing was stored, so no row is added.
                workout = null;
            }

            return workout;
        }

        @Override
        protected void onPostExecute(CustomWorkout workout) {
            super.onPostExecute(workout);

            if (workout != null) {
                // workout is null in case of database error
                mAdapter.mData.add(workout);

                mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                mRecycler.scrollToPosition(mAdapter.getItemCount() - 1);

                // The first workout added to an empty list must hide the empty view.
                updateEmptyView();
            }
        }
    }

    /**
     * Reads every custom workout in the background and puts them into the adapter. The flag
     * chooses between appending to the list and replacing it.
     */
    private class LoadWorkoutsTask extends ParentTask<Void, Void, List<CustomWorkout>> {

        private boolean mShouldClearBeforeFill;

        LoadWorkoutsTask(boolean shouldClearBeforeFill) {
            mShouldClearBeforeFill = shouldClearBeforeFill;
        }

        @Override
        protected List<CustomWorkout> doInBackground(Void... params) {
            List<CustomWorkout> data;
            try {
                CustomWorkoutDao dao = getCustomWorkoutDao();
                data = dao.queryForAll();
                // A cancelled load returns null, so onExecuted leaves the list untouched instead
                // of adding stale rows.
                if (isCancelled()) {
                    data = null;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                data = null;
            }
            return data;
        }

        @Override
        protected void onExecuted(List<CustomWorkout> result) {
            // A null result covers both a database error and cancellation, and in either case the
            // displayed list stays as it was.
            if (result != null) {
                // Example: on a refresh with 3 old rows and 5 loaded ones,
                // notifyItemRangeRemoved(0, 3) runs first, then notifyItemRangeInserted(0, 5), so
                // the adapter's announced positions match the list.
                if (mShouldClearBeforeFill) {
                    int count = mAdapter.mData.size();
                    mAdapter.mData.clear();
                    mAdapter.notifyItemRangeRemoved(0, count);
                }

                mAdapter.mData.addAll(result);
                mAdapter.notifyItemRangeInserted(0, result.size());
                updateEmptyView();
            }
        }
    }

    /**
     * Factory for the tab; the fragment takes no arguments.
     */
    public static WorkoutListFragment newInstance() {
        WorkoutListFragment fragment = new WorkoutListFragment();
        return fragment;
    }

    private void startSettingsWorkoutActivity() {
        // Opens the settings screen for a new workout; the created data returns through
        // REQUEST_NEW_WORKOUT and is stored by InsertWorkoutTask.
        Intent startIntent = new Intent(getActivity(), WorkoutSettingsActivity.class);
        startActivityForResult(startIntent,
                REQUEST_NEW_WORKOUT);
    }
}
