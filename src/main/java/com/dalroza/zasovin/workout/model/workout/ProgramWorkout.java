/*
 * Stores a training program as an ORMLite row and works out its progress and daily exercises from
 * a ProgramSpec looked up by key. Two program types share the same fields. A weekly program runs
 * mDayCount days a week for mWeekCount weeks, and a cyclic one runs mDayCount days in total.
 * mCurrentDay is the one progress counter, and the current week, the finished state and the
 * exercise choice are all computed from it. mProgramType and mProgramSpecKey must be set before
 * any method that switches on the type or looks up the spec.
 */
package com.dalroza.zasovin.workout.model.workout;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalroza.zasovin.workout.model.exercise.CommonProgramExercise;
import com.dalroza.zasovin.workout.orm.dao.ProgramWorkoutDao;
import com.dalroza.zasovin.workout.specs.ProgramSpec;
import com.dalroza.zasovin.workout.specs.SpecFactory;

import java.util.List;

@DatabaseTable(tableName = ProgramWorkout.TABLE_NAME, daoClass = ProgramWorkoutDao.class)
public class ProgramWorkout extends AbstractWorkout {
    public static final String TABLE_NAME = "program_workouts";
    public static final String FIELD_DAYS = "day_count";
    public static final String FIELD_WEEKS = "week_count";
    public static final String FIELD_KEY = "key";
    public static final String FIELD_LEVEL = "level";
    public static final String FIELD_DEFINE_LEVEL_MESSAGE = "define_level_message";
    public static final String FIELD_RECOMMENDATION = "recommendation";
    public static final String FIELD_TYPE = "program_type";
    public static final String FIELD_CURRENT_DAY = "current_day";

    public static final String PROGRAM_TYPE_WEEKLY = "program_type_weekly";
    public static final String PROGRAM_TYPE_CYCLIC = "program_type_cyclic";


    /**
     * Days per week for a weekly program, or the whole length for a cyclic one; getCurrentWeek
     * divides by it, so it must not be 0.
     */
    @DatabaseField(columnName = FIELD_DAYS, canBeNull = false, dataType = DataType.INTEGER)
    private int mDayCount;

    @DatabaseField(columnName = FIELD_RECOMMENDATION, dataType = DataType.STRING, canBeNull = false)
    private String mRecommendation;

    @DatabaseField(columnName = FIELD_WEEKS, dataType = DataType.INTEGER, canBeNull = false)
    private int mWeekCount;

    /**
     * Progress counter starting at 0 and normally running up to getDayCountAtAll, where the
     * program counts as finished.
     */
    @DatabaseField(columnName = FIELD_CURRENT_DAY, dataType = DataType.INTEGER)
    private int mCurrentDay;

    /**
     * Weekly programs use this level to pick exercises; cyclic programs use it only when setLevel
     * jumps to a cycle day.
     */
    @DatabaseField(columnName = FIELD_LEVEL, canBeNull = true, dataType = DataType.INTEGER)
    private int mLevel;

    /**
     * Key passed to SpecFactory on every spec lookup; it must be set before any spec-backed method
     * runs.
     */
    @DatabaseField(columnName = FIELD_KEY, dataType = DataType.STRING, canBeNull = false)
    private String mProgramSpecKey;

    /**
     * Holds PROGRAM_TYPE_WEEKLY or PROGRAM_TYPE_CYCLIC; other values make getExercises,
     * getDayCountAtAll and isFinished throw IllegalStateException.
     */
    @DatabaseField(columnName = ProgramWorkout.FIELD_TYPE, dataType = DataType.STRING, canBeNull = false)
    private String mProgramType;

    @DatabaseField(dataType = DataType.STRING, columnName = FIELD_DEFINE_LEVEL_MESSAGE, canBeNull = false)
    private String mDefineLevelMessage;

    public ProgramWorkout() {
        setBaseWorkout(new Workout());
        setType(PROGRAM);
    }

    public String getRecommendation() {
        return mRecommendation;
    }

    public void setRecommendation(String mRecommendation) {
        this.mRecommendation = mRecommendation;
    }


    public int getWeekCount() {
        return mWeekCount;
    }

    public void setWeekCount(int mWeekCount) {
        this.mWeekCount = mWeekCount;
    }

    public void setDayCount(int mDayCount) {
        this.mDayCount = mDayCount;
    }

    public String getDefineLevelMessage() {
        return mDefineLevelMessage;
    }

    public void setDefineLevelMessage(String defineLevelMessage) {
        this.mDefineLevelMessage = defineLevelMessage;
    }


    public void setProgramType(String programType) {
        this.mProgramType = programType;
    }

    public String getProgramType() {
        return mProgramType;
    }

    public void setProgramSpecKey(String mProgramSpecKey) {
        this.mProgramSpecKey = mProgramSpecKey;
    }

    /**
     * Integer division, so with 3 days per week both day 6 and day 7 give week 2.
     */
    public int getCurrentWeek() {
        return mCurrentDay / mDayCount;
    }

    /**
     * Moves progress to the first day after the completed weeks, e.g. 2 completed weeks of 3 days
     * sets mCurrentDay to 6.
     */
    public void setCurrentWeek(int weeksCompleted) {
        mCurrentDay = mDayCount * weeksCompleted;
    }

    public int getCurrentDay() {
        return mCurrentDay;
    }

    /**
     * Advances one day only while unfinished, so repeated calls stop at the total day count.
     */
    public void changeCurrentDay() {
        if (!isFinished()) {
            ++mCurrentDay;
        }
    }

    public void setCurrentDay(int currentDay) {
        mCurrentDay = currentDay;
    }

    public int getLevel() {
        return mLevel;
    }

    /**
     * The spec turns the current day and the raw input into a level. For a cyclic program that
     * level then selects the day to continue from, so this call also moves progress. A null
     * mProgramType makes the switch throw NullPointerException.
     */
    public void setLevel(int level) {
        mLevel = calculateLevel(level);
        switch (mProgramType) {
            case PROGRAM_TYPE_WEEKLY:
                break;
            case PROGRAM_TYPE_CYCLIC:
                mCurrentDay = getProgramSpec().getCycleDay(mLevel);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the level as given, without the spec calculation or the cyclic day jump.
     */
    public void setLevelExplicitly(int level) {
        mLevel = level;
    }


    /**
     * Weekly programs ask the spec by level and day, while cyclic programs always pass level 0 and
     * rely on the day alone.
     */
    public List<CommonProgramExercise> getExercises() {

        List<CommonProgramExercise> commonExercises;

        int currentDay = mCurrentDay;
        // a finished program keeps showing its last day
        if (mCurrentDay == getDayCountAtAll()) {
            // For a weekly program of 3 days over 6 weeks the total is 18, so a finished day 18
            // reads the exercises of day 17.
            currentDay -= 1;
        }
        ProgramSpec programSpec = getProgramSpec();
        switch (mProgramType) {
            case PROGRAM_TYPE_WEEKLY:
                commonExercises = programSpec.getExercises(mLevel,
                        currentDay);
                break;
            case PROGRAM_TYPE_CYCLIC:
                commonExercises = programSpec.getExercises(0, currentDay);
                break;
            default:
                throw new IllegalStateException("unknown program type");
        }
        return commonExercises;
    }

    @Override
    public int getExerciseCount() {
        // Comes from the spec rather than from any stored column.
        return getProgramSpec().getExerciseCount();
    }

    public int calculateLevel(int inputData) {
        return getProgramSpec().calculateLevel(mCurrentDay, inputData);
    }

    public ProgramSpec getProgramSpec() {
        // Resolved again on each call; nothing is cached in this object.
        return SpecFactory.getProgramSpec(mProgramSpecKey);
    }


    /**
     * Total length in days: 3 days × 6 weeks gives 18 for a weekly program, and mDayCount itself
     * for a cyclic one.
     */
    public int getDayCountAtAll() {
        int dayCount;
        switch (mProgramType) {
            case PROGRAM_TYPE_WEEKLY:
                dayCount = mDayCount * mWeekCount;
                break;
            case PROGRAM_TYPE_CYCLIC:
                dayCount = mDayCount;
                break;
            default:
                throw new IllegalStateException("unknown program type");
        }
        return dayCount;
    }

    /**
     * True once mCurrentDay has reached the same total that getDayCountAtAll computes for the
     * program type.
     */
    public boolean isFinished() {
        boolean finished;
        switch (mProgramType) {
            case PROGRAM_TYPE_WEEKLY:
                finished = isWeeklyProgramFinished();
                break;
            case PROGRAM_TYPE_CYCLIC:
                finished = isCyclicProgramFinished();
                break;
            default:
                throw new IllegalStateException("unknown program type");
        }
        return finished;
    }

    private boolean isWeeklyProgramFinished() {
        return (mCurrentDay >= (mDayCount * mWeekCount));
    }

    private boolean isCyclicProgramFinished() {
        return mCurrentDay >= mDayCount;
    }
}
