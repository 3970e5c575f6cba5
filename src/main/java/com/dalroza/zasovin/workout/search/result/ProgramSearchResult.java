/*
 * Search result for a program workout, storing its id and name through WorkoutSearchResult.
 * Viewing opens ProgramSettingsActivity with the id, and starting opens PreviewActivity with the
 * id and the PROGRAM type. The for-result variants launch from the fragment in the fragment
 * container, so that fragment receives the result with a program-specific request code.
 */
package com.dalroza.zasovin.workout.search.result;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.PreviewActivity;
import com.dalroza.zasovin.workout.controller.activity.ProgramSettingsActivity;
import com.dalroza.zasovin.workout.model.workout.AbstractWorkout;

public final class ProgramSearchResult extends WorkoutSearchResult {

    /**
     * Distinct from the custom workout and exercise codes, so a shared onActivityResult can tell
     * which action returned.
     */
    public static final int REQUEST_START_PROGRAM = 2;
    public static final int REQUEST_VIEW_PROGRAM = 4;

    public ProgramSearchResult(AbstractWorkout workout, Context context, String label) {
        super(workout, context, label);
    }

    public ProgramSearchResult(Parcel parcel) {
        // Relies entirely on the parent's parcel layout: label, then id, then name.
        super(parcel);
    }

    @Override
    public void view() {
        getContext().startActivity(getViewIntent());
    }

    @Override
    public void viewForResult() {
        // The context must be an AppCompatActivity here, otherwise the cast fails.
        AppCompatActivity activity = (AppCompatActivity) getContext();
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        if (fragment != null) {
            fragment.startActivityForResult(getViewIntent(), REQUEST_VIEW_PROGRAM);
        }
    }

    @Override
    public void start() {
        // A plain launch: no result comes back, unlike startForResult.
        getContext().startActivity(getStartIntent());
    }

    @Override
    public void startForResult() {
        AppCompatActivity activity = (AppCompatActivity) getContext();
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        // If the container holds no fragment, nothing starts.
        if (fragment != null) {
            fragment.startActivityForResult(getStartIntent(), REQUEST_START_PROGRAM);
        }
    }

    @Override
    public Intent getStartIntent() {
        Intent i = new Intent(getContext(), PreviewActivity.class);
        i.putExtra("WorkoutPreviewFragment.workout_id", getId());
        // PROGRAM is sent here and CUSTOM from CustomWorkoutSearchResult, under the same id key for
        // PreviewActivity.
        i.putExtra("WorkoutPreviewFragment.workout_type", AbstractWorkout.PROGRAM);
        return i;
    }

    private Intent getViewIntent() {
        // The id travels under a settings-specific key, unlike the preview keys used by
        // getStartIntent.
        Intent i = new Intent(getContext(), ProgramSettingsActivity.class);
        i.putExtra("ProgramSettingsFragment.EXTRA_PROGRAM_ID", getId());
        return i;
    }

    public static final Creator<ProgramSearchResult> CREATOR = new Creator<ProgramSearchResult>() {
        @Override
        public ProgramSearchResult createFromParcel(Parcel source) {
            return new ProgramSearchResult(source);
        }

        @Override
        public ProgramSearchResult[] newArray(int size) {
            return new ProgramSearchResult[size];
        }
    };
}
