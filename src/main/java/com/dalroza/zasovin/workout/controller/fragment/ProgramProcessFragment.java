/*
 * Runs one session of a stored training program. It loads the program and its exercise list
 * through the DAOs and shows each exercise as a card in a scrolling strip. A WorkoutTimer drives
 * the session, and its callbacks switch cards between work and rest panels, toggle the next button
 * and advance the strip. Each next press starts a rest period, or stops the timer on the last
 * exercise, and moves the progress bar one step. When the history preference is on, a
 * HistoryManager records the start, quick notes, an interruption or the end; when it is off,
 * stopping the timer stores today as the program's last date. Position, timer state, end flag,
 * progress and ids are written in onSaveInstanceState and read back in onCreate and
 * onActivityCreated.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.MaterialDialog;
import com.j256.ormlite.dao.Dao;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.dalroza.zasovin.widget.ConfettiActionButton;
import com.dalroza.zasovin.widget.ProgressBar;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;
import com.dalroza.zasovin.workout.controller.top.DaoEnabledFragment;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.exercise.CommonProgramExercise;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.model.workout.Workout;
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
import com.dalroza.zasovin.workout.widget.ProcessScrollView;

import java.sql.SQLException;
import java.util.List;

/**
 * Receives back presses, next requests and the workout timer's start, pause, resume, restore, rest
 * and stop events, and turns each into UI and history updates.
 */
public class ProgramProcessFragment extends DaoEnabledFragment implements BackPressListener, WorkoutProcessListener, WorkoutTimer.WorkoutTimerEventListener {
    /**
     * Bundle keys for the saved state. Each is prefixed with the class name so it cannot clash
     * with other entries in the same Bundle.
     */
    private static final String OUT_STATE_HISTORY_ID = "ProgramProcessFragment.OUT_STATE_HISTORY_ID";
    private static final String OUT_STATE_CURRENT_EXERCISE_POSITION = "ProgramProcessFragment.OUT_STATE_CURRENT_EXERCISE_POSITION";
    private static final String OUT_STATE_PROGRAM_ID = "ProgramProcessFragment.OUT_STATE_PROGRAM_ID";
    private static final String OUT_STATE_ENDS = "ProgramProcessFragment.OUT_STATE_ENDS";
    private static final String OUT_STATE_TIMER_STATE = "ProgramProcessFragment.OUT_STATE_TIMER_STATE";
    private static final String OUT_STATE_PROGRESS = "ProgramProcessFragment.OUT_STATE_PROGRESS";

    /**
     * Argument key that newInstance writes and onCreate reads when there is no saved state.
     */
    public static final String EXTRA_PROGRAM_ID = "ProgramProcessFragment.EXTRA_PROGRAM_ID";

    /**
     * Child indexes inside each card's ViewAnimator: 0 is the work panel and 1 is the rest
     * countdown panel.
     */
    private static final int VIEW_ANIMATOR_WORK_PANEL = 0;
    private static final int VIEW_ANIMATOR_REST_PANEL = 1;

    /**
     * Milliseconds passed to imitateProgress, so each next press animates one step of the bar over
     * 300 ms.
     */
    private static final long PROGRESS_DURATION = 300L;

    /**
     * Milliseconds for scaling the next button out to 0 or back to 1 around the finish dialog.
     */
    public static final int NEXT_BUTTON_APPEARING_ANIMATION_DURATION = 150;

    /**
     * Label text loaded from R.string.approach in onCreate; it is prefixed to the approach number
     * of each quick note.
     */
    private String touch;

    private ConfettiActionButton mNextButton;
    private TextInputLayout mLastNoteField;
    private EditText mLastNoteEditText;
    private ImageButton mResumeOrPauseButton;

    private AllowingPauseChronometer mGeneralTimerTextView;
    private EditText mQuickNoteEditText;

    private ViewSwitcher mSwitcher;
    private ViewAnimator mQuickNoteAnimator;
    private ProcessScrollView mScrollView;
    private Animation mInAnimation;
    private Animation mOutAnimation;
    private ProgressBar mProgressBar;

    private WorkoutTimer mTimer;
    private TimerTick mTimerTick;

    private ProgramWorkout mProgram;
    private List<CommonProgramExercise> mExercises;
    private CommonProgramExercise mCurrentExercise;

    private HistoryManager mHistoryManager;

    /**
     * Counts next presses, and the progress bar shows it against the number of exercises. It is
     * saved and restored so the bar keeps its value across recreation.
     */
    private int mProgress;
    /**
     * Set only in onCreate, to 0 or to the saved position; the adapter uses it to mark earlier
     * cards as done. The live position is always read from mScrollView.
     */
    private int mCurrentExercisePosition;
    /**
     * Becomes true once the timer stops with history writing on. After that the next button saves
     * the last note and closes the screen instead of advancing.
     */
    private boolean mWorkoutEnds = false;
    private int mActiveCardColor;
    private int mNotActiveCardColor;
    /**
     * Read from the pref_history_write preference. When false, no HistoryManager is created and
     * the quick note button is hidden.
     */
    private boolean mWriteToHistory = true;
    /**
     * Set when the fragment is rebuilt from saved state. The first card selection consumes it to
     * call mTimer.restore() once, after the views exist.
     */
    private boolean mRestored = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // With the signal enabled, the factory picks a tick by the stored type string. Otherwise a
        // silent EmptyTimerTick is used, so later play and stop calls need no checks.
        boolean signal = prefs.getBoolean("pref_timer", true);
        if (signal) {
            String timerType = prefs.getString("pref_timer_type", "");
            mTimerTick = TimerTickFactory.get(getActivity(), timerType);
        } else {
            mTimerTick = new EmptyTimerTick();
        }

        boolean keepScreenOn = prefs.getBoolean("pref_screen", false);
        if (keepScreenOn) {
            // Adds the keep-screen-on flag to the activity window; nothing in this class clears
            // it.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mWriteToHistory = prefs.getBoolean("pref_history_write", true);

        //data restore
        long programId;
        // Saved state takes priority over the arguments, so a recreated fragment reloads the same
        // program.
        if (savedInstanceState != null) {
            mRestored = true;
            programId = savedInstanceState.getLong(OUT_STATE_PROGRAM_ID);
        } else {
            programId = getArguments().getLong(EXTRA_PROGRAM_ID);
        }

        Dao<ProgramWorkout, Long> programDao = getProgramWorkoutDao();
        Dao<History, Long> historyDao = getHistoryDao();
        Dao<Workout, Long> workoutDao = getWorkoutDao();

        try {
            mProgram = programDao.queryForId(programId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // This one list feeds the adapter, the progress bar maximum and the lookups of the current
        // exercise.
        mExercises = mProgram.getExercises();

        // A restored run passes the saved history id to the HistoryManager constructor. A fresh
        // run uses the constructor without an id.
        if (mRestored) {
            assert savedInstanceState != null;
            mCurrentExercisePosition = savedInstanceState.getInt(OUT_STATE_CURRENT_EXERCISE_POSITION);
            if (mWriteToHistory) {
                long historyId = savedInstanceState.getLong(OUT_STATE_HISTORY_ID);
                mHistoryManager = new HistoryManager(mProgram.getBaseWorkout(), workoutDao, historyDao, historyId);
            }
        } else {
            mCurrentExercisePosition = 0;
            if (mWriteToHistory) {
                mHistoryManager = new HistoryManager(mProgram.getBaseWorkout(), workoutDao, historyDao);
            }
        }

        // The position must be a valid index into mExercises. A saved value comes from the scroll
        // view, which holds one card per exercise.
        mCurrentExercise = mExercises.get(mCurrentExercisePosition);

        //animations
        mInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.process_panel_in_animation);
        // These two Animation instances are shared by the switcher, the quick note animator and
        // every card's ViewAnimator.
        mOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.process_panel_out_animation);

        touch = getResources().getString(R.string.approach);
        // The hosting activity must be an AbstractActivity. Its themed colour highlights the
        // active card and is also the finish dialog's background.
        mActiveCardColor = ((AbstractActivity) getActivity())
                .getThemeProvider().getThemedColor("primary_light");
        mNotActiveCardColor = getResources().getColor(R.color.colorWhiteText);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.program_process_fragment, container, false);

        Toolbar actionToolbar = (Toolbar) v.findViewById(R.id.actionToolbar);
        actionToolbar.setTitle(mProgram.getName());
        String dayString = getResources().getString(R.string.day);
        // The subtitle shows the next day unless the program is finished. For example, current day
        // 3 on an unfinished program shows day 4, and on a finished one it shows day 3.
        int day = mProgram.getCurrentDay();
        if (!mProgram.isFinished()) {
            day++;
        }
        actionToolbar.setSubtitle(dayString + " " + String.valueOf(day));
        ((AppCompatActivity) getActivity()).setSupportActionBar(actionToolbar);

        mGeneralTimerTextView = (AllowingPauseChronometer) v.findViewById(R.id.PauseableChronometer1);

        mResumeOrPauseButton = (ImageButton) v.findViewById(R.id.pauseButton);
        mResumeOrPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Ignored after the workout ends. Otherwise it toggles between resume and a user
                // pause, depending on the timer's current state.
                if (!mWorkoutEnds) {
                    if (mTimer.isPaused()) {
                        mTimer.resume();
                    } else {
                        mTimer.pauseByUser();
                    }
                }
            }
        });

        mScrollView = (ProcessScrollView) v.findViewById(R.id.horizontalScrollView);
        mScrollView.setAdapter(new ProcessAdapter(mExercises));
        mScrollView.setOnPositionChangeListener(new ProcessScrollView.OnPositionChangeListener() {
            @Override
            public void onViewHolderSelected(ProcessScrollView.ViewHolder viewHolder) {
                // Restoring the timer is deferred to the first selection because its restore
                // callback reads the current view holder.
                if (mRestored) {
                    mTimer.restore();
                    mRestored = false;
                }
                ((ProcessAdapter.ProcessViewHolder) viewHolder)
                        .card.setCardBackgroundColor(mActiveCardColor);
            }

            @Override
            public void onViewHolderReleased(ProcessScrollView.ViewHolder viewHolder) {
                // A card leaving the current slot goes back to its work panel and is marked as
                // performed.
                ProcessAdapter.ProcessViewHolder holder =
                        ((ProcessAdapter.ProcessViewHolder) viewHolder);
                ViewAnimator animator = holder.viewAnimator;
                animator.setDisplayedChild(VIEW_ANIMATOR_WORK_PANEL);
                holder.checker.setVisibility(View.VISIBLE);
            }
        });

        mNextButton = (ConfettiActionButton) v.findViewById(R.id.nextButton);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is checked during rest or pause, and clicks are ignored then. After
                // the end, a non-empty last note is stored and the activity finishes with
                // RESULT_OK; before the end, the click becomes onNext.
                if (!mNextButton.isChecked()) {
                    if (mWorkoutEnds) {
                        String note = mLastNoteEditText.getText().toString();
                        if (note.length() != 0) {
                            mHistoryManager.addNote(null, note, null, true);
                        }
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        onNext();
                    }
                }
            }
        });

        mSwitcher = (ViewSwitcher) v.findViewById(R.id.viewSwitcher);

        mSwitcher.setInAnimation(mInAnimation);
        mSwitcher.setOutAnimation(mOutAnimation);

        mLastNoteField = (TextInputLayout) v.findViewById(R.id.lastNoteField);
        mLastNoteEditText = mLastNoteField.getEditText();
        mQuickNoteEditText = (EditText) v.findViewById(R.id.quickNoteEditText);
        mQuickNoteEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // On Done, a non-empty note is stored with the label plus the current approach
                // number and the chronometer text, and the field is cleared. The keyboard is
                // hidden and the animator flips back even when the note was empty.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    String note = mQuickNoteEditText.getText().toString();
                    if (note.length() != 0) {
                        String exercise = touch + " " + mCurrentExercise
                                .getCurrentApproach();
                        String timeLabel = mGeneralTimerTextView.getText().toString();
                        mHistoryManager.addNote(exercise, note, timeLabel, false);
                        mQuickNoteEditText.setText("");
                    }

                    hideSoftInput();

                    mQuickNoteAnimator.showPrevious();
                    handled = true;
                }
                return handled;
            }
        });

        ImageButton addNoteButton = (ImageButton) v.findViewById(R.id.addQuickNoteButton);
        mQuickNoteAnimator = (ViewAnimator) v.findViewById(R.id.quickNoteAnimator);

        Animation quickNoteInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.quick_note_in_animation);
        mQuickNoteAnimator.setInAnimation(quickNoteInAnimation);
        mQuickNoteAnimator.setOutAnimation(mOutAnimation);

        // INVISIBLE keeps the button's layout space. The click listener is attached only when
        // writing history, because notes go to mHistoryManager.
        if (!mWriteToHistory) {
            addNoteButton.setVisibility(View.INVISIBLE);
        }
        if (mWriteToHistory) {
            addNoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mWorkoutEnds) {
                        // Flips to the note field and focuses it so typing can start at once.
                        mQuickNoteAnimator.showNext();
                        mQuickNoteEditText.requestFocus();
                    }
                }
            });
        }

        mProgressBar = (ProgressBar) v.findViewById(R.id.workoutProgressBar);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The timer is built here rather than in onCreate because it drives the chronometer view
        // created in onCreateView.
        mTimer = new WorkoutTimer(this, mGeneralTimerTextView);
        // A recreated fragment reloads the end flag, timer state and progress; a fresh one starts
        // the timer.
        if (savedInstanceState != null) {
            mWorkoutEnds = savedInstanceState.getBoolean(OUT_STATE_ENDS);

            WorkoutTimer.TimerState state = savedInstanceState.getParcelable(OUT_STATE_TIMER_STATE);
            mTimer.restoreTimerState(state);

            mProgress = savedInstanceState.getInt(OUT_STATE_PROGRESS);
        } else {
            mTimer.start();
        }
        if (mWriteToHistory) {
            // Called on both fresh and restored runs, after the HistoryManager was set up in
            // onCreate.
            mHistoryManager.workoutStarted();
        }
        // The bar's maximum is the exercise count; for example, 5 exercises and mProgress 2 show
        // two of five steps.
        mProgressBar.setMaxValue(mExercises.size());
        mProgressBar.setCurrentValue(mProgress);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The timer is paused before its state is captured: an already paused timer through
        // pauseByUser, a running one through pause.
        if (mTimer.isPaused()) {
            mTimer.pauseByUser();
        } else {
            mTimer.pause();
        }
        outState.putLong(OUT_STATE_PROGRAM_ID, mProgram.getId());
        // The position is saved from the scroll view, not from mCurrentExercisePosition, so a
        // restore resumes at the card shown now.
        outState.putInt(OUT_STATE_CURRENT_EXERCISE_POSITION, mScrollView.getCurrentPosition());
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
        // Stops the tick signal when the fragment leaves the foreground.
        mTimerTick.stop();
    }

    @Override
    public void onBackPressed() {
        // After the end, back closes with RESULT_OK; before it, the user must confirm the
        // interruption in a dialog.
        if (mWorkoutEnds) {
            finishWorkout(Activity.RESULT_OK);
        } else {
            showFinishDialog();
        }
    }

    @Override
    public void onNext() {
        // A rest, lasting the current exercise's timeout, starts only if another exercise follows.
        // For example, with 5 exercises at position 4, 4 + 1 < 5 is false, so the timer stops
        // instead.
        if (mScrollView.getCurrentPosition() + 1 < mExercises.size()) {
            mTimer.startRest(mCurrentExercise.getTimeout(), WorkoutTimer.AFTER);
        } else {
            mTimer.stop();
        }
        // The bar animates and the counter grows on every call, including the last exercise.
        mProgressBar.imitateProgress(PROGRESS_DURATION, 1.0F);
        mProgress++;
    }

    @Override
    public void onRestStop(int period, int timerType) {
        // When a rest ends, the finished card returns to its work panel, is greyed and checked,
        // and the strip moves on.
        ProcessAdapter.ProcessViewHolder viewHolder = getCurrentViewHolder();

        ViewAnimator animator = viewHolder.viewAnimator;
        animator.setDisplayedChild(VIEW_ANIMATOR_WORK_PANEL);

        viewHolder.card.setCardBackgroundColor(mNotActiveCardColor);
        viewHolder.checker.setVisibility(View.VISIBLE);

        mScrollView.smoothSetNext();
        // The current exercise is read after smoothSetNext, so it follows the new position.
        mCurrentExercise = mExercises.get(mScrollView.getCurrentPosition());

        // Unchecking re-enables the next button, and the signal stops once the rest is over.
        mNextButton.setChecked(false);
        mTimerTick.stop();
    }

    @Override
    public void onRestStart(int initialValue, int timerType) {
        // The current card switches to its rest panel with the starting countdown value. The next
        // button is checked so clicks are ignored during the rest.
        mScrollView.smoothScrollNext();
        ProcessAdapter.ProcessViewHolder viewHolder = getCurrentViewHolder();
        viewHolder.card.setCardBackgroundColor(mNotActiveCardColor);
        viewHolder.viewAnimator.setDisplayedChild(VIEW_ANIMATOR_REST_PANEL);
        viewHolder.restTimerTextView.setText(String.valueOf(initialValue));
        mNextButton.setChecked(true);

        // A flicker tick needs a view to flash, so it is given the current card.
        if (mTimerTick instanceof  FlickerTimerTick) {
            ((FlickerTimerTick)mTimerTick).setFlickeredView(viewHolder.card);
        }
    }

    @Override
    public void onRestTick(int currentValue, int timerType) {
        ProcessAdapter.ProcessViewHolder viewHolder = getCurrentViewHolder();
        viewHolder.restTimerTextView.setText(String.valueOf(currentValue));
        // The signal plays on every tick whose value is 2 or lower, for example at 2 and at 1.
        if (currentValue <= 2) {
            mTimerTick.play();
        }
    }

    @Override
    public void onTimerStop() {
        // Without history, the program's last date becomes today, the base workout is saved
        // through the workout DAO, and the screen closes.
        if (!mWriteToHistory) {
            Util.DateUtils dateUtils = Util.DateUtils.getInstance();
            mProgram.setLastDate(dateUtils.getToday());
            try {
                getWorkoutDao().update(mProgram.getBaseWorkout());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            finishWorkout(Activity.RESULT_OK);
        } else {
            // With history, the last card is marked done and the last-note panel appears. The end
            // flag is set before the end is recorded with the chronometer text.
            ProcessAdapter.ProcessViewHolder viewHolder = getCurrentViewHolder();
            viewHolder.card.setCardBackgroundColor(mNotActiveCardColor);
            viewHolder.checker.setVisibility(View.VISIBLE);
            mResumeOrPauseButton.setImageResource(R.drawable.ic_play_arrow_grey600_24dp);

            lastNoteAnimation();
            mWorkoutEnds = true;
            mHistoryManager.workoutEnded(mGeneralTimerTextView.getText().toString());
        }
    }

    @Override
    public void onTimerStart() {

    }

    @Override
    public void onTimerPause() {
        mResumeOrPauseButton.setImageResource(R.drawable.ic_play_arrow_grey600_24dp);
        // After the end, the next button stays clickable because it is then used to save and
        // finish.
        if (!mWorkoutEnds) {
            mNextButton.setChecked(true);
        }
    }

    @Override
    public void onTimerResume() {
        mResumeOrPauseButton.setImageResource(R.drawable.ic_pause_grey600_24dp);
        // During rest the next button stays checked, so only a resume outside rest re-enables it.
        if (!mTimer.isRest()) {
            mNextButton.setChecked(false);
        }
    }

    @Override
    public void onTimerRestore() {
        // For an ended workout, the timer is kept paused and the last-note panel is shown again.
        // For a paused one, the play icon and checked button reflect the pause.
        if (mWorkoutEnds) {
            mTimer.pause();
            lastNoteAnimation();
        } else {
            if (mTimer.isPaused()) {
                mResumeOrPauseButton.setImageResource(R.drawable.ic_play_arrow_grey600_24dp);
                mNextButton.setChecked(true);
            }
        }
    }

    private ProcessAdapter.ProcessViewHolder getCurrentViewHolder() {
        // The cast holds because ProcessAdapter only creates ProcessViewHolder instances.
        return ((ProcessAdapter.ProcessViewHolder) mScrollView.getCurrentViewHolder());
    }

    private void showFinishDialog() {
        // Confirming records the interruption when writing history and closes with
        // RESULT_CANCELED. While the dialog shows, the next button is scaled to 0; declining or
        // cancelling scales it back to 1.
        new MaterialDialog.Builder(getActivity())
                .content(R.string.workout_interrupting)
                .positiveText(R.string.interrupt)
                .negativeText(R.string.cancel_button)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (mWriteToHistory) {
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
                .backgroundColor(mActiveCardColor)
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
                .show();
    }

    /**
     * Called with 0 to hide the next button and with 1 to show it again.
     */
    private void animateFabScale(int newScale) {
        ViewPropertyAnimator
                .animate(mNextButton)
                .scaleX(newScale)
                .scaleY(newScale)
                .setDuration(NEXT_BUTTON_APPEARING_ANIMATION_DURATION)
                .start();
    }

    private void finishWorkout(int resultCode) {
        // The timer is released before the activity finishes.
        mTimer.release();
        getActivity().setResult(resultCode);
        getActivity().finish();
    }

    private void lastNoteAnimation() {
        // On API 11 and above, the next button is lifted when the switcher's in-animation ends.
        // For example, a 400 px switcher, 120 px field, 56 px button and 8 dp at 320 dpi (16 px)
        // give delta 400 - 120 - 28 - 16 = 236, so translationY is -236.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mInAnimation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    int delta = mSwitcher.getHeight() - mLastNoteField.getMeasuredHeight()
                            - mNextButton.getMeasuredHeight() / 2 - inPixels(8);
                    ValueAnimator animator = ObjectAnimator.ofFloat(mNextButton,
                            "translationY",
                            -delta);
                    animator.start();
                }
            });
        }
        // The first child is hidden explicitly, then the switcher shows the last-note child at
        // index 1.
        mSwitcher.getChildAt(0).setVisibility(View.INVISIBLE);
        mSwitcher.setDisplayedChild(1);
    }

    private void hideSoftInput() {
        Activity activity = getActivity();
        // The keyboard is hidden only when some view holds focus, because the window token is
        // taken from that view.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private int inPixels(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Integer maths truncates. For example, 8 dp at 480 dpi gives 8 * 480 / 160 = 24, and at
        // 213 dpi gives 1704 / 160 = 10.
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Turns each exercise into a card showing its current approach, its repeat count and a
     * performed mark.
     */
    private class ProcessAdapter extends ProcessScrollView.Adapter<ProcessAdapter.ProcessViewHolder, CommonProgramExercise> {

        public ProcessAdapter(List<CommonProgramExercise> exercises) {
            super(exercises);
        }

        @Override
        protected ProcessViewHolder onCreateViewHolder(ViewGroup container) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.program_process_item, container, false);
            return new ProcessViewHolder(itemView);
        }

        @Override
        protected void onBindViewHolder(ProcessViewHolder viewHolder, int position) {
            CommonProgramExercise exercise = getDataSet().get(position);

            viewHolder.currentTouchTextView.setText(String.valueOf(exercise.getCurrentApproach()));
            viewHolder.repeatsCountTextView.setText(String.valueOf(exercise.getRepeats()));


            // The mark shows for cards before the starting position, and for the starting card
            // itself once the workout has ended.
            if (position < mCurrentExercisePosition ||
                    (position == mCurrentExercisePosition && mWorkoutEnds)) {
                viewHolder.checker.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checker.setVisibility(View.INVISIBLE);
            }
        }

        class ProcessViewHolder extends ProcessScrollView.ViewHolder {
            TextView currentTouchTextView;
            CardView card;
            TextView repeatsCountTextView;
            ViewAnimator viewAnimator;
            TextView restTimerTextView;
            TextView restLabel;
            View checker;

            /**
             * Every card's ViewAnimator shares the fragment's in and out animations.
             * setAnimateFirstView(true) makes it animate the first child it displays too.
             */
            public ProcessViewHolder(View view) {
                super(view);
                card = (CardView) view.findViewById(R.id.card_view);
                viewAnimator = (ViewAnimator) view.findViewById(R.id.processViewAnimator);
                viewAnimator.setInAnimation(mInAnimation);
                viewAnimator.setOutAnimation(mOutAnimation);
                viewAnimator.setAnimateFirstView(true);
                currentTouchTextView = (TextView) view.findViewById(R.id.currentTouchTextView);
                repeatsCountTextView = (TextView) view.findViewById(R.id.levelTextView);
                restTimerTextView = (TextView) view.findViewById(R.id.restTimerTextView);
                restLabel = (TextView) view.findViewById(R.id.restWorkLabelTextView);
                checker = view.findViewById(R.id.checkPerformedView);
            }
        }
    }

    /**
     * The id goes into the arguments under EXTRA_PROGRAM_ID, where onCreate reads it on a fresh
     * start.
     */
    public static ProgramProcessFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_PROGRAM_ID, id);
        ProgramProcessFragment fragment = new ProgramProcessFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
