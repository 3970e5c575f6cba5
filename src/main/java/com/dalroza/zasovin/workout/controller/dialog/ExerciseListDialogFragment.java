package com.dalroza.zasovin.workout.controller.dialog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.fragment.WorkoutSettingsFragment;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.orm.DataBaseHelperFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog-based class for asking user to choose from a list of exercises. The data
 * is retrieved from local database.
 * This result will have 'exercises' extra with
 * an {@link ArrayList} of {@link CustomExercise} as a value.
 * The list is a multiple selection list.
 */
public class ExerciseListDialogFragment extends ThemedDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * List of chosen exercises.
     */
    private List<CustomExercise> mChosenExercises;

    @Override
    protected void onPrepareBuilder(MaterialDialog.Builder builder) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog_view, null, false);
        // Set up list
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Multiple choice lets several rows show as checked; the chosen exercises themselves are
        // tracked by clicks in mChosenExercises.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ExerciseAdapter(getUniqueExercises()));
        // Set up empty text view
        TextView emptyTextView = (TextView) view.findViewById(android.R.id.empty);
        listView.setEmptyView(emptyTextView);
        listView.setOnItemClickListener(this);
        // Set up dialog
        builder.customView(view, false)
                .title(R.string.add_exercise_from_list_button)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel_button)
                .callback(new MaterialDialog.ButtonCallback(){
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // mChosenExercises stays null until the first click, so pressing OK
                        // without picking anything sends a null list.
                        sendResult(Activity.RESULT_OK, mChosenExercises);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        sendResult(Activity.RESULT_CANCELED, null);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is created lazily on the first click.
        if (mChosenExercises == null) {
            mChosenExercises = new ArrayList<>();
        }
        // Get item at pos
        CustomExercise customExercise = (CustomExercise) parent.getItemAtPosition(position);
        // Membership goes by CustomExercise.equals. A second click on an item removes it, and
        // resetId is called only when an exercise is added.
        if (mChosenExercises.contains(customExercise)) {
            // Item is already included, remove it
            mChosenExercises.remove(customExercise);
        } else {
            // New exercise is being picked up
            customExercise.resetId();
            // Add it to chosen exercises
            mChosenExercises.add(customExercise);
        }
    }

    /**
     * Queries database for all unique exercises.
     */
    private List<CustomExercise> getUniqueExercises() {
        List<CustomExercise> uniqueExercises = new ArrayList<>();
        try {
            uniqueExercises = DataBaseHelperFactory.getHelper(getActivity())
                    .getCustomExerciseDao().getUniqueExercises();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return uniqueExercises;
    }

    /**
     * Forwards result to target fragment.
     * @param result result to pass back
     * @param exercises list of exercises
     */
    private void sendResult(int result, List<CustomExercise> exercises) {
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            Intent data = null;
            if (result == Activity.RESULT_OK) {
                data = new Intent();
                // The list built in onItemClick is an ArrayList, so the cast holds; the raw type
                // sends it through the Serializable overload of putExtra.
                data.putExtra("exercises", (ArrayList)exercises);
            }
            // REQUEST_ADD_EXERCISES_FROM_LIST is sent to the target; cancelling sends null data.
            fragment.onActivityResult(WorkoutSettingsFragment.REQUEST_ADD_EXERCISES_FROM_LIST, result, data);
        }
    }

    /**
     * Factory method that is called for dialog instance creation.
     * @return new dialog instance of this class
     */
    public static ExerciseListDialogFragment newInstance() {
        return new ExerciseListDialogFragment();
    }

    /**
     * Array adapter for class of data this list uses.
     */
    private class ExerciseAdapter extends ArrayAdapter<CustomExercise> {
        List<CustomExercise> mData;

        public ExerciseAdapter(List<CustomExercise> objects) {
            // The resource id is 0 because getView inflates its own row layout.
            super(getActivity(), 0, objects);
            mData = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExerciseViewHolder holder;
            // Rows are recycled. A new view gets a holder, which stores itself as the view's tag;
            // a recycled view hands its holder back through getTag.
            if (convertView == null) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.exercise_list_multiple_selection_item, parent, false);
                holder = new ExerciseViewHolder(itemView);
            } else {
                holder = (ExerciseViewHolder) convertView.getTag();
            }
            // Get exercise and fill with it
            CustomExercise ex = getItem(position);
            holder.mNameTextView.setText(ex.getName());
            // Characteristics read as (approaches-between-after): for example 3, 60 and 120 show
            // as "(3-60-120)".
            holder.mDescriptionTextView.setText(ex.getDescription());
            // Calculate characteristics and show 'em
            holder.mCharTextView.setText("(" + String.valueOf(ex.getApproaches()) + "-" + String.valueOf(ex.getBetween()) + "-" + String.valueOf(ex.getAfter()) + ")");
            return holder.mItemView;
        }

        class ExerciseViewHolder {
            View mItemView;
            TextView mNameTextView;
            TextView mDescriptionTextView;
            TextView mCharTextView;

            public ExerciseViewHolder(View itemView) {
                mItemView = itemView;
                mNameTextView = (TextView) itemView.findViewById(R.id.exerciseNameTextView);
                mDescriptionTextView = (TextView) itemView.findViewById(R.id.exerciseDescriptionTextView);
                mCharTextView = (TextView) itemView.findViewById(R.id.exerciseCharTextView);
                itemView.setTag(this);
            }
        }
    }
}
