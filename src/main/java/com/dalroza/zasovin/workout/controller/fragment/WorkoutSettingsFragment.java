/*
 * Lets the user edit one workout: its name, the weekdays it is scheduled on, and its list of
 * exercises. onCreate loads the workout by id, from the arguments or from saved state, and builds
 * a new one when no row matches. onCreateView then binds the name field, seven weekday toggle
 * buttons and a RecyclerView to that shared mWorkout. Exercises are created or edited in
 * ExerciseSettingsActivity or picked in a list dialog, and the results are merged back in
 * onActivityResult. Confirming from the menu needs a non-empty name and returns the workout to the
 * host activity as its result.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.ExerciseSettingsActivity;
import com.dalroza.zasovin.workout.controller.dialog.ExerciseListDialogFragment;
import com.dalroza.zasovin.workout.controller.top.DaoEnabledFragment;
import com.dalroza.zasovin.workout.controller.top.ThemedActivity;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.model.exercise.Exercise;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.model.workout.CustomWorkoutData;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;
import com.dalroza.zasovin.workout.util.ThemeProvider;
import com.dalroza.zasovin.workout.widget.DividerItemDecoration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkoutSettingsFragment extends DaoEnabledFragment
{
    /**
     * Argument key for the workout id; newInstance writes it and onCreate reads it when there is
     * no saved state.
     */
    public static final String EXTRA_WORKOUT_ID = "workout_id";
    /**
     * Extra key under which onActivityResult reads the list of exercises picked for
     * REQUEST_ADD_EXERCISES_FROM_LIST.
     */
    public static final String EXTRA_EXERCISES = "exercises";

    /**
     * Keys for saved state, so the id and the unsaved temp exercises and schedule survive
     * recreation.
     */
    private static final String OUT_STATE_WORKOUT_ID = "workout_id_key";
    private static final String OUT_STATE_TEMP_EXERCISES = "temp_exercises_out_state";
    private static final String OUT_STATE_TEMP_SHEDULE = "temp_shedule_out_state";

    private static final String EXERCISE_UNIQUE_LIST_DIALOG = "dialog_add_from_list";

    /**
     * Request codes that tell onActivityResult which flow a result belongs to.
     */
    private static final int REQUEST_NEW_EXERCISE = 0;
    private static final int REQUEST_CHANGE_EXERCISE = 1;
    public static final int REQUEST_ADD_EXERCISES_FROM_LIST = 2;

    /**
     * The workout being edited, shared by the name field, the weekday buttons and the adapter.
     */
    private CustomWorkout mWorkout;
    
    private TextWatcher mNameFieldWatcher;
    private TextInputLayout mNameField;
    private EditText mNameEditText;
    private RecyclerView mRecycler;
    private ExercisesAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Saved state takes priority over the arguments, so a recreated fragment reloads the same
        // workout id and then reapplies the temp lists it saved.
        CustomWorkoutDao dao = getCustomWorkoutDao();
        long workoutId;
        List<CustomExercise> restoredExercises = null;
        List<Schedule> restoredSchedule = null;

        if(savedInstanceState != null) {
            workoutId = savedInstanceState.getLong(OUT_STATE_WORKOUT_ID);
            restoredExercises = savedInstanceState.getParcelableArrayList(OUT_STATE_TEMP_EXERCISES);
            restoredSchedule = savedInstanceState.getParcelableArrayList(OUT_STATE_TEMP_SHEDULE);
        } else
            workoutId = getArguments().getLong(EXTRA_WORKOUT_ID);
        
        try {
             mWorkout = dao.queryForId(workoutId);
            // No row for the id, for example when creating a new workout, so a fresh workout from
            // the DAO is used instead.
            if(mWorkout == null)
                mWorkout = dao.newWorkout();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On a first creation both lists are null, so whatever is passed here is null.
        mWorkout.setTempExercises(restoredExercises);
        mWorkout.setTempSchedule(restoredSchedule);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors onCreate: the id lets the workout be queried again and the two temp lists are
        // restored on top of it.
        outState.putLong(OUT_STATE_WORKOUT_ID, mWorkout.getId());
        outState.putParcelableArrayList(OUT_STATE_TEMP_EXERCISES, (ArrayList<? extends Parcelable>) mWorkout.getTempExercises());
        outState.putParcelableArrayList(OUT_STATE_TEMP_SHEDULE, (ArrayList<? extends Parcelable>) mWorkout.getTempSchedule());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.workout_settings_fragment, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.actionToolbar);
        toolbar.setTitle(R.string.workout);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        mNameField = (TextInputLayout) view.findViewById(R.id.workoutNameField);
        mNameEditText = mNameField.getEditText();
        mNameEditText.setText(mWorkout.getName());

        Button b = (Button) view.findViewById(R.id.mondayButton);
        b.setTag(Calendar.MONDAY);
        b.setOnClickListener(new onWeekDayButtonClickListener());

        b = (Button) view.findViewById(R.id.tuesdayButton);
        b.setTag(Calendar.TUESDAY);
        b.setOnClickListener(new onWeekDayButtonClickListener());

        b = (Button) view.findViewById(R.id.wednsdayButton);
        b.setTag(Calendar.WEDNESDAY);
        b.setOnClickListener(new onWeekDayButtonClickListener());

        b = (Button) view.findViewById(R.id.thusdayButton);
        b.setTag(Calendar.THURSDAY);
        b.setOnClickListener(new onWeekDayButtonClickListener());

        b = (Button) view.findViewById(R.id.fridayButton);
        b.setTag(Calendar.FRIDAY);
        b.setOnClickListener(new onWeekDayButtonClickListener());

        b = (Button) view.findViewById(R.id.sutardayButton);
        b.setTag(Calendar.SATURDAY);
        b.setOnClickListener(new onWeekDayButtonClickListener());

        b = (Button) view.findViewById(R.id.sundayButton);
        b.setTag(Calendar.SUNDAY);
        b.setOnClickListener(new onWeekDayButtonClickListener());

        // Pre-select a button for each scheduled day. findViewWithTag compares by equals, so the
        // schedule day must match the Integer tag set above.
        for (Schedule s : mWorkout.getShedule())
        {
            b = (Button) view.findViewWithTag(s.getDay());
            b.setSelected(true);
        }

        ImageButton imageButton = (ImageButton) view.findViewById(R.id.addExercisesFromListButton);
        imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ExerciseListDialogFragment dialog = ExerciseListDialogFragment.newInstance();
                // The dialog targets this fragment with REQUEST_ADD_EXERCISES_FROM_LIST, and the
                // chosen exercises are handled in onActivityResult under that code.
                dialog.setTargetFragment(WorkoutSettingsFragment.this, REQUEST_ADD_EXERCISES_FROM_LIST);
                dialog.show(fm, EXERCISE_UNIQUE_LIST_DIALOG);
            }
        });

         imageButton = (ImageButton) view.findViewById(R.id.addExerciseButton);
        imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A blank exercise with a blank base exercise is sent for editing; it is added to
                // the workout only if the activity returns RESULT_OK.
                CustomExercise exercise = new CustomExercise();
                exercise.setBaseExercise(new Exercise());

                Intent intent = new Intent(getActivity(), ExerciseSettingsActivity.class);
                intent.putExtra("com.dalroza.zasovin.workout.exercise", exercise);
                startActivityForResult(intent, REQUEST_NEW_EXERCISE);
            }
        });

        mRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        ThemeProvider themeProvider = ((ThemedActivity) getActivity()).getThemeProvider();
        int decorColor = themeProvider.getThemedColor("primary_light");
        mRecycler.addItemDecoration(new DividerItemDecoration(2, decorColor));
        // The adapter reads the list returned by getExercises, so later additions through mWorkout
        // only show once the matching notify call is made.
        mAdapter = new ExercisesAdapter(mWorkout.getExercises());
        mRecycler.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The watcher is created once and reused, so onStop removes the same instance it added. It
        // is attached after onCreateView has filled in the name, so that setText does not trigger
        // it.
        if(mNameFieldWatcher == null)
            mNameFieldWatcher = new InputFieldWatcher();
        mNameEditText.addTextChangedListener(mNameFieldWatcher);
    }

    @Override
    public void onStop() {
        super.onStop();
        mNameEditText.removeTextChangedListener(mNameFieldWatcher);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.workout_settings_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        String name;
        switch (item.getItemId())
        {
            case R.id.workout_settings_menu_ok:
            {
                // An empty name shows an error on the field and keeps the screen open. Otherwise
                // the name is stored and the workout is sent back.
                name = mNameEditText.getText().toString();
                if(name.isEmpty()) {
                    mNameField.setError(getString(R.string.enter_workout_name));
                } else {
                    mWorkout.setName(name);
                    sendResult();
                }
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        List<CustomExercise> exercises;

        switch (requestCode) {
            case REQUEST_NEW_EXERCISE: {
                if (resultCode == Activity.RESULT_OK) {
                    CustomExercise createdExercise = data.getParcelableExtra("com.dalroza.zasovin.workout.exercise");
                    // The insert is reported at the last index, getItemCount() - 1, after the add,
                    // which assumes addExercise appends to the list the adapter reads.
                    mWorkout.addExercise(createdExercise);
                    mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
                    mRecycler.scrollToPosition(mAdapter.getItemCount() - 1);
                }
                break;
            }
            case REQUEST_CHANGE_EXERCISE: {
                if (resultCode == Activity.RESULT_OK) {
                    CustomExercise changedExercise = data.getParcelableExtra("com.dalroza.zasovin.workout.exercise");
                    // The position comes back from ExerciseSettingsActivity, which received it
                    // from the item click; when the extra is missing it defaults to 0.
                    int position = data.getIntExtra("com.dalroza.zasovin.workout.exercise_pos", 0);
                    mWorkout.changeExercise(changedExercise, position);
                    mAdapter.notifyItemChanged(position);
                    mRecycler.scrollToPosition(position);
                }
            }
            case REQUEST_ADD_EXERCISES_FROM_LIST:{
                if (resultCode == Activity.RESULT_OK) {
                    exercises = data.getParcelableArrayListExtra(EXTRA_EXERCISES);
                    if(exercises != null && ! exercises.isEmpty()) {
                        // The insert range starts at the old count. For example, with 3 items and
                        // 2 picked, items 3 and 4 are reported and the list scrolls to 4.
                        int startPos = mAdapter.getItemCount();
                        int count = exercises.size();
                        for (CustomExercise ex : exercises)
                            mWorkout.addExercise(ex);
                        mAdapter.notifyItemRangeInserted(startPos, count);
                        mRecycler.scrollToPosition(mAdapter.getItemCount()-1);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Wraps the workout in CustomWorkoutData as the RESULT_OK payload and finishes the host
     * activity.
     */
    private void sendResult()
    {
        Intent intent = new Intent();
        intent.putExtra("WorkoutListFragment.extra_result_workout", new CustomWorkoutData(mWorkout));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Factory method: the id travels in the arguments bundle, which onCreate reads when there is
     * no saved state.
     */
    public static WorkoutSettingsFragment newInstance(long workoutId) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_WORKOUT_ID, workoutId);
        WorkoutSettingsFragment fragment = new WorkoutSettingsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private class InputFieldWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clears the name error only when the change replaced no characters. Typing a letter
            // (before 0, count 1) clears it, but deleting (before 1) leaves it.
            if(before == 0)
                mNameField.setError(null);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Shows exercise names. The delete button edits mData directly, and a row tap opens the
     * exercise for editing under REQUEST_CHANGE_EXERCISE.
     */
    private class ExercisesAdapter extends RecyclerView.Adapter<ExercisesAdapter.ExercisesViewHolder>
    {
        private List<CustomExercise> mData;

        public ExercisesAdapter(List<CustomExercise> data) {
            mData = data;
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void onBindViewHolder(ExercisesViewHolder viewHolder, int position) {
            CustomExercise item = mData.get(position);
            viewHolder.mNameTextView.setText(item.getName());
        }

        @Override
        public ExercisesViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exercise_list_item, parent, false);
            return new ExercisesViewHolder(itemView);
        }

        class ExercisesViewHolder extends RecyclerView.ViewHolder
        {
            TextView mNameTextView;
            ImageButton mDeleteButton;

            public ExercisesViewHolder(View itemView)
            {
                super(itemView);
                mNameTextView = (TextView) itemView.findViewById(R.id.exerciseListItemName);
                mDeleteButton = (ImageButton) itemView.findViewById(R.id.exerciseListItemDeleteButton);
                mDeleteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // The current adapter position is used so that deletions made earlier in
                        // the list are taken into account.
                        int position = getAdapterPosition();
                        mData.remove(position);
                        notifyItemRemoved(position);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int position = getAdapterPosition();
                        CustomExercise item =  mData.get(position);
                        Intent intent = new Intent(getActivity(), ExerciseSettingsActivity.class);
                        intent.putExtra("com.dalroza.zasovin.workout.exercise", item);
                        // The position is sent with the exercise so that the result can replace
                        // the same row in onActivityResult.
                        intent.putExtra("com.dalroza.zasovin.workout.exercise_pos", position);
                        startActivityForResult(intent, REQUEST_CHANGE_EXERCISE);
                    }
                });
            }

        }

    }

    /**
     * Toggles a weekday. The button's selected state and the workout schedule change together,
     * keyed by the Calendar day stored in the tag.
     */
    private class onWeekDayButtonClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Button b = (Button) v;
            if(b.isSelected()) {
                b.setSelected(false);
                mWorkout.deleteSchedule((Integer) b.getTag());
            } else {
                b.setSelected(true);
                mWorkout.addSchedule(new Schedule((Integer) b.getTag()));
            }

        }
    }
}
