/*
 * Shows a workout before it starts. In onCreate the workout is loaded through the DAO by type and
 * id, which come from saved state if present, otherwise from the arguments set by newInstance. The
 * view shows the workout's name, a list of messages from BeforeMessageGenerator, and a pulsing
 * start label. Tapping the label opens the process screen for a result, which onActivityResult
 * passes on to the host activity before finishing it. onSaveInstanceState writes the id and type
 * back so the same workout reloads after recreation.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.ProcessActivity;
import com.dalroza.zasovin.workout.controller.top.DaoEnabledFragment;
import com.dalroza.zasovin.workout.message.BeforeMessageGenerator;
import com.dalroza.zasovin.workout.message.MessageAdapter;
import com.dalroza.zasovin.workout.message.MessageGenerator;
import com.dalroza.zasovin.workout.model.workout.AbstractWorkout;
import com.dalroza.zasovin.workout.orm.dao.WorkoutDao;

public class PreviewFragment extends DaoEnabledFragment implements View.OnClickListener {
	public static final String EXTRA_WORKOUT_ID = "WorkoutPreviewFragment.workout_id";
	public static final String EXTRA_WORKOUT_TYPE = "WorkoutPreviewFragment.workout_type";

	private static final String OUT_STATE_WORKOUT_ID = "WorkoutPreviewFragment.out_state_workout_id";
	private static final String OUT_STATE_WORKOUT_TYPE = "WorkoutPreviewFragment.out_state_workout_type";
	private static final int REQUEST_START_WORKOUT = 1;

	private AbstractWorkout mWorkout;
	/**
	 * Stays NO_TYPE until onCreate reads the type from saved state or from the arguments.
	 */
	private int mWorkoutType = AbstractWorkout.NO_TYPE;
	private TextView mStartTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WorkoutDao workoutDao = getCommonWorkoutDao();
		long id;
		// Saved state takes priority over the arguments, so after recreation the ids written by
		// onSaveInstanceState are used.
		if (savedInstanceState != null) {
			id = savedInstanceState.getLong(OUT_STATE_WORKOUT_ID);
			mWorkoutType = savedInstanceState.getInt(OUT_STATE_WORKOUT_TYPE);
		} else {
			id = getArguments().getLong(EXTRA_WORKOUT_ID);
			mWorkoutType = getArguments().getInt(EXTRA_WORKOUT_TYPE);
		}
		try {
			mWorkout = workoutDao.getWorkoutByTypeAndId(mWorkoutType, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.workout_process_preview_fragment, container, false);

		TextView nameTextView = (TextView) v.findViewById(R.id.workoutNameTextView);
		nameTextView.setText(mWorkout.getName());

		RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.verticalRecyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		// The workout type is passed along so the generator can build messages for this kind of
		// workout.
		MessageGenerator messageGenerator = new BeforeMessageGenerator(getActivity(),
				mWorkout, mWorkoutType);
		recyclerView.setAdapter(new MessageAdapter(messageGenerator));

		mStartTextView = (TextView) v.findViewById(R.id.pressToStart);
		mStartTextView.setOnClickListener(this);
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the infinite pulse while the fragment is not visible. onResume starts a fresh one.
		mStartTextView.clearAnimation();
	}

	@Override
	public void onResume() {
		super.onResume();
		animateStartTextView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(OUT_STATE_WORKOUT_ID, mWorkout.getId());
		outState.putInt(OUT_STATE_WORKOUT_TYPE, mWorkoutType);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked. RESULT_OK is forwarded as is, and any other code
		// becomes RESULT_CANCELED. The host activity finishes in both cases.
		switch (resultCode) {
			case Activity.RESULT_OK:
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				break;
			default:
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
				break;
		}
	}

	private void animateStartTextView() {
		// Fades from full opacity to 0.3 in 600 ms and then back, so one full pulse takes 1200 ms
		// and repeats without end.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.3f);
		animation.setDuration(600);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		mStartTextView.startAnimation(animation);
	}

	public static PreviewFragment newInstance(long id, int workoutType) {
		Bundle args = new Bundle();
		args.putLong(EXTRA_WORKOUT_ID, id);
		args.putInt(EXTRA_WORKOUT_TYPE, workoutType);
		PreviewFragment fragment = new PreviewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		// A workout with no exercises only shows a toast, and the process screen is not opened.
		if (mWorkout.getExerciseCount() == 0) {
			Toast.makeText(getActivity(), R.string.no_exercises, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ProcessActivity.class);
			// This key is a literal rather than a constant, so the receiving screen must read
			// exactly this string.
			intent.putExtra("WorkoutProcessFragment.extra_workout_id", mWorkout.getId());
			intent.putExtra(EXTRA_WORKOUT_TYPE, mWorkoutType);
			startActivityForResult(intent, REQUEST_START_WORKOUT);
		}
	}
}
