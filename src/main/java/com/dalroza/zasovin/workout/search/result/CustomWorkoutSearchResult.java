/*
 * Search result for a custom workout, with its id and name kept by WorkoutSearchResult. Viewing
 * opens WorkoutSettingsActivity with the id, and starting opens PreviewActivity with the id and
 * the CUSTOM type. Each action has a for-result variant that launches from the fragment in the
 * fragment container, so that fragment gets the result under its own request code.
 */
package com.dalroza.zasovin.workout.search.result;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.PreviewActivity;
import com.dalroza.zasovin.workout.controller.activity.WorkoutSettingsActivity;
import com.dalroza.zasovin.workout.model.workout.AbstractWorkout;

public final class CustomWorkoutSearchResult extends WorkoutSearchResult {

    /**
     * Request codes that let a fragment's onActivityResult tell a started workout from a viewed
     * one; they are distinct from the program and exercise codes.
     */
    public static final int REQUEST_START_WORKOUT = 1;
    public static final int REQUEST_VIEW_WORKOUT = 3;

    public CustomWorkoutSearchResult(AbstractWorkout workout, Context context, String label) {
        super(workout, context, label);
    }

    public CustomWorkoutSearchResult(Parcel parcel) {
        // Adds no fields, so the parcel carries only what WorkoutSearchResult writes.
        super(parcel);
    }

    @Override
    public void view() {
        getContext().startActivity(getViewIntent());
    }

    @Override
    public void viewForResult() {
        // Assumes the context is an AppCompatActivity; any other context makes this cast throw.
        AppCompatActivity activity = (AppCompatActivity) getContext();
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        // Without a fragment in the container, the view is silently skipped.
        if (fragment != null) {
            fragment.startActivityForResult(getViewIntent(), REQUEST_VIEW_WORKOUT);
        }
    }

    @Override
    public void start() {
        getContext().startActivity(getStartIntent());
    }

    @Override
    public void startForResult() {
        AppCompatActivity activity = (AppCompatActivity) getContext();
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        if (fragment != null) {
            fragment.startActivityForResult(getStartIntent(), REQUEST_START_WORKOUT);
        }
    }

    @Override
    public Intent getStartIntent() {
        Intent i = new Intent(getContext(), PreviewActivity.class);
        i.putExtra("WorkoutPreviewFragment.workout_id", getId());
        // CUSTOM is sent here and PROGRAM from ProgramSearchResult, under the same id key for
        // PreviewActivity.
        i.putExtra("WorkoutPreviewFragment.workout_type", AbstractWorkout.CUSTOM);
        return i;
    }

    private Intent getViewIntent() {
        Intent i = new Intent(getContext(), WorkoutSettingsActivity.class);
        // This key differs from the preview keys above, so the settings activity reads its id
        // under a separate name.
        i.putExtra("workout_id", getId());
        return i;
    }

    public static final Creator<CustomWorkoutSearchResult> CREATOR = new Creator<CustomWorkoutSearchResult>() {
        @Override
        public CustomWorkoutSearchResult createFromParcel(Parcel source) {
            return new CustomWorkoutSearchResult(source);
        }

        @Override
        public CustomWorkoutSearchResult[] newArray(int size) {
            return new CustomWorkoutSearchResult[size];
        }
    };
}
