/*
 * Runs one workout session on screen. It loads a custom workout by id, steps through its exercises
 * one approach at a time as the user taps the next button, and hands each rest period to a
 * WorkoutTimer whose callbacks switch the panel between the work, rest and final-note views. The
 * counters, current exercise, progress and end flag are shared by the click handlers and the timer
 * callbacks, and they are saved in onSaveInstanceState and read back in onCreate and
 * onActivityCreated. onCreate must load the workout before onCreateView binds the views, and the
 * timer is built in onActivityCreated because it needs the chronometer view. When history writing
 * is on, a HistoryManager records the start, notes, end or interruption; otherwise finishing
 * stores the last date on the base workout directly.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.MaterialDialog;
import com.j256.ormlite.dao.Dao;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.dalroza.zasovin.widget.ConfettiActionButton;
import com.dalroza.zasovin.widget.ProgressBar;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;
import com.dalroza.zasovin.workout.controller.top.DaoEnabledFragment;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.model.workout.Workout;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;
import com.dalroza.zasovin.workout.timer.EmptyTimerTick;
import com.dalroza.zasovin.workout.timer.FlickerTimerTick;
import com.dalroza.zasovin.workout.timer.TimerTick;
import com.dalroza.zasovin.workout.timer.TimerTickFactory;
import com.dalroza.zasovin.workout.timer.WorkoutTimer;
import com.dalroza.zasovin.workout.util.AnimationListenerAdapter;
import com.dalroza.zasovin.workout.util.BackPressListener;
import com.dalroza.zasovin.workout.util.HistoryManager;
import com.dalroza.zasovin.workout.util.Util;
import com.dalroza.zasovin.workout.util.WorkoutProcessListener;
import com.dalroza.zasovin.workout.widget.AllowingPauseChronometer;

import java.sql.SQLException;
import java.util.List;

/**
 * Этот фрагмент используется для отображения состояния
 * самой тренировки, а именно "текущее упражнение", "подходы" и "повторения",
 * отображает оставшееся время до следующего состояния, поддержку паузы/возобновления таймера.
 */
public class WorkoutProcessFragment extends DaoEnabledFragment implements
        WorkoutProcessListener, WorkoutTimer.WorkoutTimerEventListener, BackPressListener {

    /**
     * Bundle keys for saved state: onCreate reads the workout id, history id and both counters,
     * and onActivityCreated reads the timer state, progress and end flag.
     */
    private static final String OUT_STATE_TIMER_STATE = "WorkoutProcessFragment.out_state_timer_state";
    private static final String OUT_STATE_TOUCH_COUNTER = "WorkoutProcessFragment.out_state_touch_counter";
    private static final String OUT_STATE_EXERCISE_COUNTER =
            "WorkoutProcessFragment.out_state_exercise_counter";
    private static final String OUT_STATE_WORKOUT_ID = "WorkoutProcessFragment.out_state_workout_id";
    private static final String OUT_STATE_HISTORY_ID = "WorkoutProcessFragment.out_state_history_id";

    private static final String OUT_STATE_PROGRESS =
            "WorkoutProcessFragment.out_state_progress";

    private static final String OUT_STATE_ENDS =
            "WorkoutProcessFragment.out_state_ends";

    /**
     * Argument key written by newInstance and read by onCreate on a fresh start.
     */
    public static final String EXTRA_WORKOUT_ID = "WorkoutProcessFragment.extra_workout_id";

    private TextView mTouchCountTextView;
    private ConfettiActionButton mNextButton;
    private TextView mCurrentExerciseTextView;
    private TextView mCurrentTouchTextView;
    private TextView mRestTimerTextView;
    private TextView mCurrentDescriptionTextView;
    /**
     * Chronometer for overall elapsed time; the timer is built around it, and its text is stored
     * with each note and with the end or interruption record.
     */
    private AllowingPauseChronometer mGeneralTimerTextView;
    private ImageButton mResumeOrPauseButton;
    private ImageButton mAddNoteButton;
    private EditText mQuickNoteEditText;
    private EditText mLastNoteEditText;
    private ViewAnimator mProcessAnimator;
    private ViewSwitcher mQuickNoteAnimator;
    private TextView mExerciseLabelTextView;
    private ProgressBar mProgressBar;

    /**
     * mTouchCounter is the number of approaches finished in the current exercise (the screen shows
     * it plus one), mExerciseCounter indexes mExercises, and mProgress counts approaches finished
     * across the whole workout.
     */
    private int mTouchCounter = 0, mExerciseCounter = 0, mProgress;
    /**
     * Passed to imitateProgress as the duration of each one-approach step of the progress bar.
     */
    private static final long PROGRESS_DURATION = 300;

    private List<CustomExercise> mExercises;
    /**
     * Exercise shown on the work panel; during an AFTER rest it still holds the finished exercise
     * while mExerciseCounter already points at the next one.
     */
    private CustomExercise mCurrentExercise;

    private WorkoutTimer mTimer;
    private CustomWorkout mWorkout;

    /**
     * Set in onTimerStop only while history writing is on; afterwards the next button finishes the
     * activity, pause and note taps are ignored, and back finishes without a dialog.
     */
    private boolean mWorkoutEnds = false;

    /**
     * Read from the preferences in onCreate; when false no HistoryManager is created, and every
     * note and history call below is reached only when it is true.
     */
    private boolean mWriteToHistory = true;

    /**
     * Signal played near the end of a rest; an EmptyTimerTick stands in when signals are off, so
     * play and stop need no null checks.
     */
    private TimerTick mTimerTick;
    private HistoryManager mHistoryManager;

    private static final long NEXT_BUTTON_APPEARING_ANIMATION_DURATION = 150L;
    /**
     * Resolved in onCreate and swapped into the label by the animation listeners in
     * exerciseInfoAnimation.
     */
    private String NEXT_EXERCISE_LABEL;
    private String CURRENT_EXERCISE_LABEL;

    /**
     * Child positions inside mProcessAnimator for the work, rest and final-note panels; they must
     * match the order of the children in the layout.
     */
    private static final int WORK_VIEW_ANIMATOR_INDEX = 0;
    private static final int REST_VIEW_ANIMATOR_INDEX = 1;
    private static final int LAST_NOTE_ANIMATOR_INDEX = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = PreferenceManager.
                getDefaultSharedPreferences(getActivity());

        // pref_timer defaults to true; the tick type string is passed to TimerTickFactory only
        // when signals are enabled.
        boolean signal = settings.getBoolean("pref_timer", true);

        if (signal) {
            String timerType = settings.getString("pref_timer_type", "");
            mTimerTick = TimerTickFactory.get(getActivity(), timerType);
        } else {
            mTimerTick = new EmptyTimerTick();
        }

        boolean onScreen = settings.getBoolean("pref_screen", false);

        // The keep-screen-on flag is added to the hosting window only when pref_screen is set, and
        // nothing here clears it.
        if (onScreen) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mWriteToHistory = settings.getBoolean("pref_history_write", true);

        long id;
        // After recreation the id comes from the saved state; a fresh start needs the arguments
        // set by newInstance.
        if (savedInstanceState != null) {
            id = savedInstanceState.getLong(OUT_STATE_WORKOUT_ID);
        } else {
            Bundle args = getArguments();
            id = args.getLong(EXTRA_WORKOUT_ID);
        }

        CustomWorkoutDao customWorkoutDao = getCustomWorkoutDao();
        Dao<History, Long> historyDao = getHistoryDao();
        Dao<Workout, Long> workoutDao = getWorkoutDao();

        try {
            mWorkout = customWorkoutDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // This list drives the exercise index, the current exercise and the maximum of the
        // progress bar.
        mExercises = mWorkout.getExercises();

        if (savedInstanceState != null) {
            // The restored path passes the saved history id to HistoryManager, while the fresh
            // path below uses the constructor without an id.
            long historyId = savedInstanceState.getLong(OUT_STATE_HISTORY_ID);

            if (mWriteToHistory) {
                mHistoryManager = new HistoryManager(mWorkout.getBaseWorkout(), workoutDao, historyDao, historyId);
            }

            mTouchCounter = savedInstanceState.getInt(OUT_STATE_TOUCH_COUNTER);
            mExerciseCounter = savedInstanceState.getInt(OUT_STATE_EXERCISE_COUNTER);
            // Re-derived from the saved index, so an index of 2 selects the third exercise; a save
            // taken during an AFTER rest therefore restores the upcoming exercise.
            mCurrentExercise = mExercises.get(mExerciseCounter);

        } else {

            if (mWriteToHistory) {
                mHistoryManager = new HistoryManager(mWorkout.getBaseWorkout(), workoutDao, historyDao);
            }

            // A fresh session always begins at the first exercise with both counters at zero.
            mCurrentExercise = mExercises.get(0);
        }

        // Labels are looked up once here because the animation listeners that use them run later
        // on the UI thread.
        NEXT_EXERCISE_LABEL = getString(R.string.next_exercise);
        CURRENT_EXERCISE_LABEL = getString(R.string.current_exercise);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Timer and progress state are restored here instead of in onCreate because WorkoutTimer
        // needs mGeneralTimerTextView, which exists only after onCreateView.
        if (savedInstanceState != null) {
            mWorkoutEnds = savedInstanceState.getBoolean(OUT_STATE_ENDS);
            mProgress = savedInstanceState.getInt(OUT_STATE_PROGRESS);

            WorkoutTimer.TimerState timerState =
                    savedInstanceState.getParcelable(OUT_STATE_TIMER_STATE);

            // The saved TimerState is loaded into the new timer before restore() is called.
            mTimer = new WorkoutTimer(this, mGeneralTimerTextView);
            mTimer.restoreTimerState(timerState);

            mTimer.restore();

            // A session saved after its end shows the final-note panel again instead of the work
            // panel.
            if (mWorkoutEnds) {
                lastNoteAnimation();
            }

        } else {
            mTimer = new WorkoutTimer(this, mGeneralTimerTextView);
            mTimer.start();
        }

        // workoutStarted runs on both the fresh and the restored path.
        if (mWriteToHistory) {
            mHistoryManager.workoutStarted();
        }

        // The maximum is the total number of approaches; the current value is the restored
        // progress, or 0 on a fresh start.
        mProgressBar.setMaxValue(calculateMaxProgress());
        mProgressBar.setCurrentValue(mProgress);
    }

    /**
     * Sums the approaches of all exercises; with 3, 4 and 2 approaches the maximum is 9, and the
     * ninth onNext call fills the bar. An empty list gives 0.
     */
    private float calculateMaxProgress() {
        int progress = 0;

        for (CustomExercise exercise: mExercises) {
            progress += exercise.getApproaches();
        }

        return progress;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The timer is paused before its state is captured; a pause the user already made is
        // repeated as a user pause, and a running timer gets a plain pause.
        if (mTimer.isPaused()) {
            mTimer.pauseByUser();
        } else {
            mTimer.pause();
        }

        outState.putLong(OUT_STATE_WORKOUT_ID, mWorkout.getId());
        outState.putInt(OUT_STATE_EXERCISE_COUNTER, mExerciseCounter);
        outState.putInt(OUT_STATE_TOUCH_COUNTER, mTouchCounter);

        // The history id is saved only when history writing is on, matching the only case where
        // onCreate uses it.
        if (mWriteToHistory) {
            outState.putLong(OUT_STATE_HISTORY_ID, mHistoryManager.getHistory().getId());
        }
        outState.putParcelable(OUT_STATE_TIMER_STATE, mTimer.getTimerState());

        outState.putBoolean(OUT_STATE_ENDS, mWorkoutEnds);
        outState.putInt(OUT_STATE_PROGRESS, mProgress);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops any tick signal still playing when the fragment leaves the foreground.
        mTimerTick.stop();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.workout_process_fragment, container, false);

        inflateViews(v);

        // The button is put in the checked state during rests and pauses, so a tap while it is
        // checked is ignored; after the end, a non-empty last note is stored as the final note
        // before the activity finishes with RESULT_OK.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mNextButton.isChecked()) {

                    if (mWorkoutEnds) {

                        if(mLastNoteEditText.getText().length() != 0) {
                            mHistoryManager.addNote(null, mLastNoteEditText.getText().toString(), null, true);
                        }

                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        onNext();
                    }
                }
            }
        });

        // Toggles between pause and resume until the workout ends; after that, taps do nothing.
        mResumeOrPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mWorkoutEnds) {
                    if (mTimer.isPaused()) {
                        mTimer.resume();
                    } else {
                        mTimer.pauseByUser();
                    }
                }
            }
        });

        // INVISIBLE keeps the button's space in the layout, and no listener is attached when
        // history writing is off.
        if(!mWriteToHistory) {
            mAddNoteButton.setVisibility(View.INVISIBLE);
        }

        if(mWriteToHistory) {
            mAddNoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the quick-note editor, the next child of the switcher, and focuses it.
                    if (!mWorkoutEnds) {
                        mQuickNoteAnimator.showNext();
                        mQuickNoteEditText.requestFocus();
                    }
                }
            });
        }

        // Only the IME Done action is handled: a non-empty note is stored with an exercise name
        // and the elapsed time, the field is cleared, the keyboard is hidden and the switcher goes
        // back; other actions return false.
        mQuickNoteEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                if (i == EditorInfo.IME_ACTION_DONE) {
                    String comment = mQuickNoteEditText.getText().toString();

                    if (comment.length() != 0) {
                        String exerciseName;

                        // An AFTER rest is started by onNext only after mExerciseCounter has already
                        // moved on. During that rest the note belongs to the exercise before the
                        // counter, while mCurrentExercise is not swapped until onRestStop.
                        if (mTimer.isRest(WorkoutTimer.AFTER)) {
                            exerciseName = mExercises.get(mExerciseCounter - 1).getName();
                        } else {
                            exerciseName = mCurrentExercise.getName();
                        }

                        mHistoryManager.addNote(exerciseName, comment, mGeneralTimerTextView.getText().toString(), false);
                        mQuickNoteEditText.setText("");
                    }

                    hideSoftInput();
                    mQuickNoteAnimator.showPrevious();
                    handled = true;
                }
                return handled;
            }
        });

        // A flicker tick needs the process card to flash, so the card is handed over here once the
        // view exists.
        if (mTimerTick instanceof FlickerTimerTick) {
            CardView card = (CardView) v.findViewById(R.id.processCard);
            ((FlickerTimerTick) mTimerTick).setFlickeredView(card);
        }

        return v;
    }

    @Override
    public void onNext() {

        ++mTouchCounter;

        // mTouchCounter counts finished approaches of the current exercise. With 3 approaches,
        // taps 1 and 2 start a BETWEEN rest. Tap 3 either ends the workout or starts the
        // AFTER rest.
        if (mTouchCounter == mCurrentExercise.getApproaches()) {

            // On the last exercise no rest follows; the timer is stopped instead and the counters
            // keep their final values. With 2 exercises, index 1 gives a size of 2, which equals 1
            // + 1.
            if (mExercises.size() == mExerciseCounter + 1) {
                mTimer.stop();
            } else {
                ++mExerciseCounter;
                mTouchCounter = 0;
                // mCurrentExercise still points at the finished exercise here, so its after-rest
                // is used. The next exercise is loaded in onRestStop for AFTER.
                mTimer.startRest(mCurrentExercise.getAfter(), WorkoutTimer.AFTER);
            }

        } else {
            // Between approaches the same exercise stays current and mTouchCounter is not reset.
            mTimer.startRest(mCurrentExercise.getBetween(), WorkoutTimer.BETWEEN);
        }

        // Добавляем один еденичный подход в счетчик прогресса
        mProgressBar.imitateProgress(PROGRESS_DURATION, 1);
        // mProgress mirrors the bar so that the value can be saved and restored.
        mProgress += 1;
    }

    @Override
    public void onTimerStop() {

        if (!mWriteToHistory) {
            Util.DateUtils dateUtils = Util.DateUtils.getInstance();
            mWorkout.setLastDate(dateUtils.getToday());

            try {
                getWorkoutDao().update(mWorkout.getBaseWorkout());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            finishWorkout(Activity.RESULT_OK);
        } else {

            lastNoteAnimation();
            mResumeOrPauseButton.setImageResource(R.drawable.ic_play_arrow_grey600_24dp);

            mWorkoutEnds = true;
            mHistoryManager.workoutEnded(mGeneralTimerTextView.getText().toString());
        }
    }

    @Override
    public void onTimerStart() {
        initViewsState();
    }

    @Override
    public void onTimerPause() {
        mResumeOrPauseButton.setImageResource(R.drawable.ic_play_arrow_grey600_24dp);

        if(!mWorkoutEnds) {
            mNextButton.setChecked(true);
        }
    }

    @Override
    public void onTimerResume() {
        mResumeOrPauseButton.setImageResource(R.drawable.ic_pause_grey600_24dp);

        // The next button is unblocked only outside a rest; during a rest it stays blocked until
        // onRestStop.
        if (!mTimer.isRest()) {
            mNextButton.setChecked(false);
        }
    }

    @Override
    public void onTimerRestore() {

        if (mWorkoutEnds) {
            mTimer.pause();
        } else {

            initViewsState();

            if (mTimer.isPaused()) {
                mResumeOrPauseButton.setImageResource(R.drawable.ic_play_arrow_grey600_24dp);
                mNextButton.setChecked(true);
            }
        }
    }

    @Override
    public void onRestStop(int period, int timerType) {

        // Only an AFTER rest changes the exercise: the one at the already advanced index becomes
        // current, and the info slides back with the current-exercise label. A BETWEEN rest keeps
        // the same exercise.
        switch (timerType) {
            case WorkoutTimer.AFTER:
                mCurrentExercise = mExercises.get(mExerciseCounter);
                exerciseInfoAnimation(false);
                break;
            default:
                break;
        }

        // Every rest end returns to the work panel, unblocks the next button and stops the tick
        // signal.
        workAnimation();
        mNextButton.setChecked(false);
        mTimerTick.stop();
    }

    @Override
    public void onRestStart(int initialValue, int timerType) {

        // A rest of 0 skips the panel switch, and for AFTER it also skips the slide to the next
        // exercise; the next button is blocked in every case.
        switch (timerType) {
            case WorkoutTimer.AFTER:
                if (initialValue > 0) {
                    exerciseInfoAnimation(true);
                    restAnimation(initialValue);
                }
                break;
            case WorkoutTimer.BETWEEN:
                if (initialValue > 0) {
                    restAnimation(initialValue);
                }
                break;
            default:
                break;
        }

        mNextButton.setChecked(true);
    }

    @Override
    public void onRestTick(int tickValue, int timerType) {
        mRestTimerTextView.setText(String.valueOf(tickValue));

        // The signal plays on each tick whose value is 2 or less, for example 2, 1 and 0 if those
        // ticks are delivered.
        if (tickValue <= 2) {
            mTimerTick.play();
        }
    }

    @Override
    public void onBackPressed() {

        // Once the workout has ended, back finishes at once with RESULT_OK; before that, a
        // confirmation dialog is shown.
        if (mWorkoutEnds) {
            finishWorkout(Activity.RESULT_OK);
        } else {
            showFinishDialog();
        }
    }

    /**
     * The next button shrinks to scale 0 while the dialog is shown and returns on cancel or on the
     * negative button; the positive button records the interruption when history is on and
     * finishes with RESULT_CANCELED.
     */
    private void  showFinishDialog() {

        // The dialog background takes the theme's primary_light colour, so the host activity must
        // be an AbstractActivity.
        int color = ((AbstractActivity)getActivity()).getThemeProvider().
                getThemedColor("primary_light");

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.workout_interrupting)
                .positiveText(R.string.interrupt)
                .negativeText(R.string.cancel_button)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        if(mWriteToHistory) {
                            mHistoryManager.workoutInterrupted(mGeneralTimerTextView.getText().toString());
                        }

                        finishWorkout(Activity.RESULT_CANCELED);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        animateFabScale(1);
                    }
                })
                .backgroundColor(color)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        animateFabScale(0);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        animateFabScale(1);
                    }
                })
                .build();

        dialog.show();
    }

    /**
     * Releases the timer before setting the result and finishing the activity.
     */
    private void finishWorkout(int resultCode) {
        mTimer.release();
        getActivity().setResult(resultCode);
        getActivity().finish();
    }

    /**
     * Scales the next button on both axes; 0 hides it and 1 restores it, over 150 units of the
     * animation duration.
     */
    private void animateFabScale(int scale) {
        ViewPropertyAnimator.animate(mNextButton).
                scaleX(scale).scaleY(scale).setDuration(NEXT_BUTTON_APPEARING_ANIMATION_DURATION).start();
    }

    /**
     * Looks up all views and sets up the animators; the toolbar title needs mWorkout, so onCreate
     * must have loaded it first.
     */
    private void inflateViews(View v) {

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.actionToolbar);
        toolbar.setTitle(mWorkout.getName());

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        mAddNoteButton = (ImageButton) v.findViewById(R.id.addQuickNoteButton);
        mCurrentDescriptionTextView = (TextView)v.findViewById(R.id.descriptionExerciseTextView);
        mCurrentExerciseTextView = (TextView) v.findViewById(R.id.nameExerciseTextView);
        mCurrentTouchTextView = (TextView) v.findViewById(R.id.currentTouchesCountTextView);

        mGeneralTimerTextView = (AllowingPauseChronometer) v.findViewById(R.id.PauseableChronometer1);
        mNextButton = (ConfettiActionButton) v.findViewById(R.id.nextButton);
        mRestTimerTextView = (TextView) v.findViewById(R.id.restTimerTextView);
        mResumeOrPauseButton = (ImageButton) v.findViewById(R.id.pauseButton);
        mTouchCountTextView = (TextView) v.findViewById(R.id.sumTouchesCountTextView);
        mExerciseLabelTextView = (TextView) v.findViewById(R.id.currentExerciseLabelTextView);
        mQuickNoteEditText = (EditText) v.findViewById(R.id.quickNoteEditText);
        mLastNoteEditText = (EditText) v.findViewById(R.id.lastNoteEditText);

        mProgressBar = (ProgressBar) v.findViewById(R.id.workoutProgressBar);
        // Batching is enabled on the custom progress bar before any progress is imitated.
        mProgressBar.setAllowBatchingProgressQueries(true);

        Animation sliderOutAnimation = AnimationUtils.
                loadAnimation(getActivity(), R.anim.process_panel_out_animation);
        Animation sliderInAnimation = AnimationUtils.
                loadAnimation(getActivity(), R.anim.process_panel_in_animation);
        Animation quickNoteInAnimation = AnimationUtils.
                loadAnimation(getActivity(), R.anim.quick_note_in_animation);

        mProcessAnimator = (ViewAnimator) v.findViewById(R.id.processViewAnimator);
        mProcessAnimator.setInAnimation(sliderInAnimation);
        mProcessAnimator.setOutAnimation(sliderOutAnimation);
        mProcessAnimator.setAnimateFirstView(true);

        mQuickNoteAnimator = (ViewSwitcher) v.findViewById(R.id.quickNoteAnimator);
        // The same slide-out animation instance is shared by both animators.
        mQuickNoteAnimator.setOutAnimation(sliderOutAnimation);
        mQuickNoteAnimator.setInAnimation(quickNoteInAnimation);
    }

    /**
     * Fills the work panel from the current exercise; with mTouchCounter at 0 and 4 approaches it
     * shows 1 of 4.
     */
    private void initViewsState() {
        mCurrentExerciseTextView.setText(mCurrentExercise.getName());
        mCurrentDescriptionTextView.setText(mCurrentExercise.getDescription());
        mCurrentTouchTextView.setText(String.valueOf(mTouchCounter + 1));
        mTouchCountTextView.setText(String.valueOf(mCurrentExercise.getApproaches()));
    }

    private void exerciseInfoAnimation(boolean isNext) {
        final boolean next = isNext;
        // room for description textview
        float animationXRate = -mCurrentDescriptionTextView.getWidth() - 2 * 16f;

        TranslateAnimation translation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, animationXRate,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);

        final long duration = 300;

        translation.setDuration(duration);
        // One reverse repeat makes each view slide out and back; the listeners swap the text at
        // the repeat point, while the view is shifted away.
        translation.setRepeatCount(1);
        translation.setRepeatMode(Animation.REVERSE);

        TranslateAnimation animation2 = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, animationXRate,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);

        animation2.setDuration(duration);
        // Start offsets of 0, 150 and 300 stagger the label, name and description; each runs 600
        // in total, so the last one ends at 900.
        animation2.setStartOffset(duration / 2);
        animation2.setRepeatCount(1);
        animation2.setRepeatMode(Animation.REVERSE);

        TranslateAnimation animation3 = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, animationXRate,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);

        animation3.setDuration(duration);
        animation3.setStartOffset(duration);
        animation3.setRepeatCount(1);
        animation3.setRepeatMode(Animation.REVERSE);

        translation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animation animation) {
                if (next) {
                    mExerciseLabelTextView.setText(NEXT_EXERCISE_LABEL);
                } else {
                    mExerciseLabelTextView.setText(CURRENT_EXERCISE_LABEL);
                }
            }
        });

        animation2.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animation animation) {
                if (next) {
                    // When moving forward, the name is taken from mExerciseCounter, which onNext
                    // has already advanced, because mCurrentExercise still holds the finished
                    // exercise.
                    mCurrentExerciseTextView.setText(mExercises.get(mExerciseCounter).getName());
                } else {
                    mCurrentExerciseTextView.setText(mCurrentExercise.getName());
                }
            }
        });

        animation3.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animation animation) {
                if (next) {
                    mCurrentDescriptionTextView.setText(mExercises.get(mExerciseCounter).getDescription());
                } else {
                    mCurrentDescriptionTextView.setText(mCurrentExercise.getDescription());
                }
            }
        });

        mExerciseLabelTextView.startAnimation(translation);
        mCurrentExerciseTextView.startAnimation(animation2);
        mCurrentDescriptionTextView.startAnimation(animation3);
    }

    private void workAnimation() {
        // The approach counter is refreshed before the work panel is shown; after an AFTER rest
        // mTouchCounter is 0, so it shows 1.
        mCurrentTouchTextView.setText(String.valueOf(mTouchCounter + 1));
        mTouchCountTextView.setText(String.valueOf(mCurrentExercise.getApproaches()));

        mProcessAnimator.setDisplayedChild(WORK_VIEW_ANIMATOR_INDEX);
    }

    private void restAnimation(int time) {
        // The first rest value is set before any tick arrives, so the panel never shows a stale
        // number.
        mRestTimerTextView.setText(String.valueOf(time));

        mProcessAnimator.setDisplayedChild(REST_VIEW_ANIMATOR_INDEX);
    }

    private void lastNoteAnimation() {
        // The work and rest children are hidden explicitly before the final-note panel is shown
        // and its editor is focused.
        mProcessAnimator.getChildAt(WORK_VIEW_ANIMATOR_INDEX).setVisibility(View.INVISIBLE);
        mProcessAnimator.getChildAt(REST_VIEW_ANIMATOR_INDEX).setVisibility(View.INVISIBLE);

        mProcessAnimator.setDisplayedChild(LAST_NOTE_ANIMATOR_INDEX);
        mLastNoteEditText.requestFocus();
    }

    private void hideSoftInput() {
        FragmentActivity activity = getActivity();
        View currentFocus = activity.getCurrentFocus();
        InputMethodManager imm;

        // The keyboard is hidden only when a view has focus, because the window token comes from
        // that view.
        if (currentFocus != null) {
            imm = (InputMethodManager)activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Builds the fragment with the workout id as its argument, which onCreate reads when there is
     * no saved state.
     */
    public static WorkoutProcessFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong(WorkoutProcessFragment.EXTRA_WORKOUT_ID, id);
        WorkoutProcessFragment fragment = new WorkoutProcessFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
