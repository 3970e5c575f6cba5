/*
 * Search result for a custom exercise. It keeps the whole exercise and parcels it after the base
 * label. It opens ExerciseSettingsActivity with the exercise as an extra, either directly or from
 * the fragment in the activity's fragment container, so that fragment receives the result.
 * Exercises have no start action, so the start methods do nothing and getStartIntent returns null.
 */
package com.dalroza.zasovin.workout.search.result;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.ExerciseSettingsActivity;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;

public final class CustomExerciseSearchResult extends BaseSearchResult {

    /**
     * Request code passed to startActivityForResult; it differs from the workout and program codes
     * in the sibling result classes.
     */
    public static final int REQUEST_VIEW_EXERCISE = 5;

    private CustomExercise mExercise;

    public CustomExerciseSearchResult(CustomExercise exercise,
                                      Context context,
                                      String label) {
        super(context, label);
        mExercise = exercise;
    }

    public CustomExerciseSearchResult(Parcel parcel) {
        super(parcel);
        // Read after the label because writeToParcel writes super's label first.
        mExercise = parcel.readParcelable(CustomExercise.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mExercise, 0);
    }

    @Override
    public void view() {
        getContext().startActivity(getViewIntent());
    }

    @Override
    public void viewForResult() {
        // Requires the context to be an AppCompatActivity; the cast throws otherwise.
        AppCompatActivity activity = (AppCompatActivity) getContext();
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        // If the container holds no fragment, nothing is launched.
        if (fragment != null) {
            fragment.startActivityForResult(getViewIntent(), REQUEST_VIEW_EXERCISE);
        }
    }

    @Override
    public String getName() {
        return mExercise.getName();
    }

    @Override
    public long getId() {
        return mExercise.getId();
    }

    private Intent getViewIntent() {
        Intent i = new Intent(getContext(), ExerciseSettingsActivity.class);
        // Passes the full exercise object rather than an id, which works because CustomExercise is
        // Parcelable, as writeToParcel requires.
        i.putExtra("com.dalroza.zasovin.workout.exercise", mExercise);
        return i;
    }

    @Override
    public Intent getStartIntent() {
        return null;
    }

    @Override
    public void start() {

    }

    @Override
    public void startForResult() {

    }

    public static final Creator<CustomExerciseSearchResult> CREATOR = new Creator<CustomExerciseSearchResult>() {
        @Override
        public CustomExerciseSearchResult createFromParcel(Parcel source) {
            return new CustomExerciseSearchResult(source);
        }

        @Override
        public CustomExerciseSearchResult[] newArray(int size) {
            return new CustomExerciseSearchResult[size];
        }
    };
}
