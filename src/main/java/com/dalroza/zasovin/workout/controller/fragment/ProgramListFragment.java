/*
 * Shows the saved training programs as a list of cards and turns the results of the dialogs and
 * activities opened from a card into database updates. LoadProgramsTask queries all ProgramWorkout
 * rows off the main thread and fills ProgramAdapter.mData in onExecuted. A card handler first
 * stores its row index in mAdapterPosition, then opens a dialog or activity with a request code,
 * and onActivityResult reads that index back. The field must therefore keep pointing at the same
 * row until the result arrives, so it is also saved with the instance state. Work caused by a
 * result is wrapped in a Task and handed to the current load task instead of running at once.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import com.dalroza.zasovin.widget.ProgressBar;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.HistoryActivity;
import com.dalroza.zasovin.workout.controller.activity.PreviewActivity;
import com.dalroza.zasovin.workout.controller.activity.ProgramSettingsActivity;
import com.dalroza.zasovin.workout.controller.dialog.CycleChoiceDialogFragment;
import com.dalroza.zasovin.workout.controller.dialog.LevelIdentificationDialogFragment;
import com.dalroza.zasovin.workout.controller.dialog.WeekChoiceDialogFragment;
import com.dalroza.zasovin.workout.controller.top.ListTabFragment;
import com.dalroza.zasovin.workout.model.workout.AbstractWorkout;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.specs.ProgramSpec;
import com.dalroza.zasovin.workout.util.ParentTask;
import com.dalroza.zasovin.workout.util.Task;
import com.dalroza.zasovin.workout.util.Util;
import com.dalroza.zasovin.workout.widget.SensitiveCard;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Позволяет пользователю начинать выполнение созданных тренировочных программ
 */

public class ProgramListFragment extends ListTabFragment {

    /**
     * Позиция вкладки фрагмента со списком тренировочных программ
     */
    public static final int TAB_POSITION = 1;

    //Коды запросов вызываемых диалогов и активностей
    public static final int REQUEST_DEFINE_LEVEL = 2;
    /**
     * Request codes 2, 3 and 5 are given to dialogs through setTargetFragment, and their results
     * come back to onActivityResult in this fragment.
     */
    public static final int REQUEST_CHOOSE_WEEK = 3;
    public static final int REQUEST_CHOOSE_CYCLE = 5;
    
    /**
     * The codes from 0 to 5 are all different because onActivityResult tells results apart only by
     * this number. These three go to startActivityForResult: 0 from the start button, 1 from a
     * card click and 4 from the history menu item.
     */
    private static final int REQUEST_START_PROGRAM = 0;
    private static final int REQUEST_VIEW_PROGRAM = 1;
    private static final int REQUEST_CLEAR_HISTORY = 4;

    //Теги диалоговых окон
    private static final String DEFINE_LEVEL_DIALOG = "ProgramListFragment.DEFINE_LEVEL_DIALOG";
    /**
     * The dialog tags are passed to show() together with the fragment manager.
     */
    private static final String WEEK_CHOICE_DIALOG = "ProgramListFragment.WEEK_CHOICE_DIALOG";
    private static final String CYCLE_CHOICE_DIALOG = "ProgramListFragment.CYCLE_CHOICE_DIALOG";

    //Теги экстр для передачи данных в активити и для восстановления состояния фрагмента
    private static final String OUT_STATE_ADAPTER_POSITION = "ProgramListFragment.OUT_STATE_ADAPTER_POSITION";
    /**
     * Both the week choice result and the cycle choice result carry their chosen value under this
     * one key.
     */
    public static final String EXTRA_WEEK = "ProgramListFragment.EXTRA_WEEK";

    //Позиция элемента адаптера, над которым в данный момент выполняется какая-либо операция
    private int mAdapterPosition;

    //Адаптер
    private ProgramAdapter mAdapter;

    //задача загрузки тренировочных программ из базы данных
    private ParentTask<Void, Void, List<ProgramWorkout>> mLoadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the row index, so that a result arriving after the fragment is recreated
            // still refers to the row that opened the dialog. Without saved state the index stays
            // 0.
            mAdapterPosition = savedInstanceState.getInt(OUT_STATE_ADAPTER_POSITION);
        }
    }

    @Override
    public @NonNull View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Выполнить загрузочную задачу
        mLoadTask = new LoadProgramsTask(false);
        mLoadTask.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the index that onCreate reads back.
        outState.putInt(OUT_STATE_ADAPTER_POSITION, mAdapterPosition);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch that touches a row reads mAdapter.mData at mAdapterPosition, which the card
        // handler set before starting the request. When an int extra is missing, getIntExtra
        // returns -1, and the branch then leaves the program unchanged.
        switch (requestCode) {
            case REQUEST_START_PROGRAM:
                if (resultCode == Activity.RESULT_OK) {
                    Task changeDayTask = new Task() {
                        @Override
                        public void execute() {
                            try {
                                //После прохождения программы нужно сместить текущий день на следующий
                                ProgramWorkout program = mAdapter.mData.get(mAdapterPosition);
                                program.changeCurrentDay();
                                getWorkoutDao().refresh(program.getBaseWorkout());
                                getProgramWorkoutDao().update(program);
                                mAdapter.notifyItemChanged(mAdapterPosition);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The task is scheduled on mLoadTask, not run here, because mData is filled
                    // only in that task's onExecuted. Run too early, it would index a list that is
                    // still empty.
                    mLoadTask.scheduleChildTask(changeDayTask); //выполнить после загрузки
                }
                //Уведомить активность о том, что данные измнились
                notifyTab(HistoryFragment.TAB_POSITION);
                break;
            case REQUEST_CHOOSE_CYCLE:
                if (resultCode == Activity.RESULT_OK) {
                    Task task = new Task() {
                        @Override
                        public void execute() {
                            try {
                                ProgramWorkout program = mAdapter.mData.get(mAdapterPosition);
                                // The chosen cycle arrives under EXTRA_WEEK, the same key the week
                                // choice uses.
                                int cycle = data.getIntExtra(EXTRA_WEEK, -1);
                                if (cycle != -1) {
                                    ProgramSpec spec = program.getProgramSpec();
                                    // The spec turns the cycle index into a day number. The
                                    // program moves to that day and also records the cycle as its
                                    // level.
                                    int currentDay = spec.getCycleDay(cycle);
                                    program.setCurrentDay(currentDay);
                                    program.setLevelExplicitly(cycle);
                                    getProgramWorkoutDao().update(program);
                                    mAdapter.notifyItemChanged(mAdapterPosition);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mLoadTask.scheduleChildTask(task);
                }
                break;
            // This branch has no resultCode check. Whenever the settings screen returns, the base
            // workout is reloaded and the card is redrawn.
            case REQUEST_VIEW_PROGRAM:
                {
                    Task task = new Task() {
                        @Override
                        public void execute() {
                            try {
                                ProgramWorkout program = mAdapter.mData.get(mAdapterPosition);
                                getWorkoutDao().refresh(program.getBaseWorkout());
                                mAdapter.notifyItemChanged(mAdapterPosition);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mLoadTask.scheduleChildTask(task);
                }
                break;
            case REQUEST_DEFINE_LEVEL:
                if (resultCode == Activity.RESULT_OK) {
                    Task task = new Task() {
                        @Override
                        public void execute() {
                            try {
                                ProgramWorkout program = mAdapter.mData.get(mAdapterPosition);
                                // The repeat count is read under the dialog's own key, and -1
                                // means none was returned.
                                int repeats = data.getIntExtra("DefineLevelDialog.extra_repeats", -1);
                                if (repeats != -1) {
                                    program.setLevel(repeats);
                                    getProgramWorkoutDao().update(program);
                                    // Only cyclic programs get their card redrawn here. For a
                                    // weekly program the level is saved without a redraw.
                                    if (program.getProgramType().equals("program_type_cyclic"))
                                        mAdapter.notifyItemChanged(mAdapterPosition);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mLoadTask.scheduleChildTask(task);
                }
                break;
            case REQUEST_CHOOSE_WEEK:
                if (resultCode == Activity.RESULT_OK) {
                    Task task = new Task() {
                        @Override
                        public void execute() {
                            try {
                                ProgramWorkout program = mAdapter.mData.get(mAdapterPosition);
                                int week = data.getIntExtra(EXTRA_WEEK, -1);
                                if (week != -1) {
                                    // The week is stored on the program and written at once, and
                                    // then the card is redrawn.
                                    program.setCurrentWeek(week);
                                    getProgramWorkoutDao().update(program);
                                    mAdapter.notifyItemChanged(mAdapterPosition);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    mLoadTask.scheduleChildTask(task);
                }
                break;
            case REQUEST_CLEAR_HISTORY:
                if (resultCode == Activity.RESULT_OK) {
                    // History is refreshed only when the history screen reports RESULT_OK.
                    notifyTab(HistoryFragment.TAB_POSITION);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.training_programs;
    }

    @Override
    protected int getMenuResId() {
        return 0; //используется альтернативное меню для каждого элемента адаптера
    }

    @Override
    protected Toolbar.OnMenuItemClickListener getOnMenuItemClickListener() {
        // No fragment-level listener is needed, since each card's toolbar handles its own menu.
        return null;
    }

    @Override
    protected void onUpdateTab() {
        // A load that is still running is cancelled so that two tasks do not both fill the list.
        if (!mLoadTask.isFinished()) {
            mLoadTask.cancel(true);
        }
        // Clearing is on, so the new rows replace the old ones rather than being added after them.
        // Results that arrive later are scheduled on this new task.
        mLoadTask = new LoadProgramsTask(true);
        mLoadTask.execute();
    }

    @Override
    protected void onUpdateTab(Bundle args) {}

    @Override
    protected void onSetUpRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty list, which LoadProgramsTask later fills.
        mAdapter = new ProgramAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSetUpEmptyView(ViewStub viewStub) {}


    /**
     * Задача для загрузки тренировочных программ из базы данных
     */
    private class LoadProgramsTask extends ParentTask<Void, Void, List<ProgramWorkout>> {
        //Определяет, очищать ли список от старых данных при загрузке новых
        private boolean mShouldClearBeforeFill = false;

        LoadProgramsTask(boolean shouldClearBeforeFill) {
            this.mShouldClearBeforeFill = shouldClearBeforeFill;
        }

        @Override
        protected List<ProgramWorkout> doInBackground(Void... voids) {
            // It returns null if the task is cancelled before or after the query, or if the query
            // throws. onExecuted then leaves the list as it was.
            if (isCancelled()) return null;
            List<ProgramWorkout> list = null;
            try {
                list = getProgramWorkoutDao().queryForAll();
                if (isCancelled()) return null;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onExecuted(List<ProgramWorkout> programWorkouts) {
            if (programWorkouts != null) {
                if (mShouldClearBeforeFill) {
                    // The count is taken before clear() so that the removal notice covers every
                    // old row. For example, with 3 old rows and 4 loaded, the adapter reports rows
                    // 0 to 2 removed and then rows 0 to 3 inserted.
                    int count = mAdapter.mData.size();
                    mAdapter.mData.clear();
                    mAdapter.notifyItemRangeRemoved(0, count);
                }
                // The insert notice always starts at position 0 and covers only the rows just
                // loaded.
                mAdapter.mData.addAll(programWorkouts);
                mAdapter.notifyItemRangeInserted(0, programWorkouts.size());
            }
        }
    }

    /**
     * Предоставляет доступ к данным, отображемым в списке
     */
    private class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.ProgramViewHolder> {

        //Список данных
        private List<ProgramWorkout> mData;

        //Типы элементов
        private static final int VIEW_TYPE_WEEKLY = 0;
        /**
         * The two codes only need to differ from each other: getItemViewType returns them and
         * onCreateViewHolder switches on them.
         */
        private static final int VIEW_TYPE_CYCLIC = 2;

        //Вспомогательный колассы получения даты для отображения в элементе списка
        private Util.DateUtils mDateUtils =  Util.DateUtils.getInstance();

        public ProgramAdapter(List<ProgramWorkout> data) {
            this.mData = data;
        }

        @Override
        public int getItemViewType(int position) {
            ProgramWorkout programWorkout = mData.get(position);
            int viewType = 0;
            // The stored type string picks the view type. For example, "program_type_cyclic" gives
            // 2, and onCreateViewHolder turns that into a CyclicProgramViewHolder. Any other
            // string throws, so every listed program must carry one of these two types.
            switch (programWorkout.getProgramType()) {
                case "program_type_weekly":
                    viewType = VIEW_TYPE_WEEKLY;
                    break;
                case "program_type_cyclic":
                    viewType = VIEW_TYPE_CYCLIC;
                    break;
                default:
                    throw new IllegalStateException("unknown program type");
            }
            return viewType;
        }

        @Override
        public ProgramViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ProgramViewHolder holder = null;
            // Both holder kinds inflate the same card layout and differ only in their toolbar menu
            // and click handling.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.program_list_item,
                    viewGroup, false); //ссылка на шаблон элемента списка (карточка)
            //В зависимости от переданного типа создать соответсвующий класс элемента
            switch (viewType) {
                case VIEW_TYPE_WEEKLY:
                    holder = new WeeklyProgramViewHolder(itemView);
                    break;
                case VIEW_TYPE_CYCLIC:
                    holder = new CyclicProgramViewHolder(itemView);
                    break;
                default:
                    throw new IllegalStateException("unknown view type");
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ProgramViewHolder viewHolder, int position) {
            ProgramWorkout w = mData.get(position); //Получить данные элемента списка

            viewHolder.mToolBar.setTitle(w.getName());

            //Получить строковое представление даты
            String nextDate = mDateUtils.getStringDate(w, getActivity());
            // A null date clears both texts, because a recycled card may still show the date of
            // the row it held before.
            if (nextDate == null) {
                viewHolder.mDateTextView.setText("");
                viewHolder.mDateLabelTextView.setText("");
            }
            else {
                viewHolder.mDateTextView.setText(nextDate);
                viewHolder.mDateLabelTextView.setText(R.string.next_workout);
            }
            // Progress is the current day out of all days. For example, 24 days in total with
            // current day 5 sets the maximum to 24 and the value to 5.
            viewHolder.mProgressBar.setMaxValue(w.getDayCountAtAll());
            viewHolder.mProgressBar.setCurrentValue(w.getCurrentDay());
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Хранит представление элемента списка тренировочных программ
         */
        private abstract class ProgramViewHolder extends RecyclerView.ViewHolder {

            Toolbar mToolBar;
            SensitiveCard mCard;
            Button mStartButton; //кнопка, которая начинает выполнение тренировки
            TextView mDateTextView; //дата следующей тренировки
            TextView mDateLabelTextView;
            ProgressBar mProgressBar; //полоса, отображаемая текущий день из числа дней в цикле

            ProgramViewHolder(View itemView) {
                super(itemView);
                mToolBar = (Toolbar) itemView.findViewById(R.id.actionToolbar);
                // getMenuRes is called inside this constructor, before any subclass constructor
                // body runs. Overrides must therefore return a constant and must not depend on
                // subclass fields.
                mToolBar.inflateMenu(getMenuRes());
                mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu clicks, card clicks and start clicks are all routed to the abstract
                        // handlers below, so each holder kind decides what happens.
                        return onToolbarMenuItemClick(item);
                    }
                });
                mCard = (SensitiveCard) itemView.findViewById(R.id.card_view);
                mCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick();
                    }
                });
                mStartButton = (Button) itemView.findViewById(R.id.startButton);
                mStartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onStart();
                    }
                });
                mDateTextView = (TextView) itemView.findViewById(R.id.workout_list_shedule_textView);
                mDateLabelTextView = (TextView) itemView.findViewById(R.id.dateLabelTextView);
                mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            }

            /**
             * @return идентификатор ресурса меню, которое отображается в панели элемента списка
             */
            abstract int getMenuRes();

            /**
             * Обработчик нажатий на элементы меню
             */
            abstract boolean onToolbarMenuItemClick(MenuItem item);

            /**
             * Обработчик нажатий на кнопку запуска тренировки
             */
            abstract void onStart();

            /**
             * Обработчик нажатий на карточку, отображаемую для тренировочной программы
             */
            abstract void onItemClick();
        }

        /**
         * Предоставляет доступ к данным циклических тренировочных программ
         */
        class CyclicProgramViewHolder extends WeeklyProgramViewHolder {

            public CyclicProgramViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            protected int getMenuRes() {
                return R.menu.program_list_item_menu_cyclic; //меню для цикличных программ
            }

            /**
             * Only the cycle choice item is handled here. Every other item goes to the weekly
             * handler, which stores the row again and handles it.
             */
            @Override
            protected boolean onToolbarMenuItemClick(MenuItem item) {
                boolean consumed = false;
                switch (item.getItemId()) {
                    case R.id.workout_list_item_menu_choose_cycle:
                        {
                            // The row is stored before the dialog opens, and the
                            // REQUEST_CHOOSE_CYCLE result reads it back.
                            mAdapterPosition = getAdapterPosition();
                            ProgramWorkout workout = mData.get(mAdapterPosition);

                            CycleChoiceDialogFragment dialog = CycleChoiceDialogFragment.newInstance(workout.getId());
                            // getFragment() is used because inside this holder `this` is the
                            // holder, not the fragment that has to receive the result.
                            dialog.setTargetFragment(getFragment(), REQUEST_CHOOSE_CYCLE);
                            dialog.show(getFragmentManager(), CYCLE_CHOICE_DIALOG);

                            consumed = true;
                        }
                        break;
                    default:
                        consumed = super.onToolbarMenuItemClick(item);
                        break;
                }
                return consumed;
            }
        }

        class WeeklyProgramViewHolder extends ProgramViewHolder{

            public WeeklyProgramViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            protected  int getMenuRes() {
                return R.menu.program_list_item_menu_weekly;
            }

            @Override
            protected boolean onToolbarMenuItemClick(MenuItem item) {
                // It starts as true and only the default branch clears it, so unknown items are
                // reported as not consumed.
                boolean consumed = true;

                // The row is stored before the switch, even for items that go unhandled, so
                // whichever result comes back finds the right index.
                mAdapterPosition = getAdapterPosition();
                ProgramWorkout workout = mData.get(mAdapterPosition);

                switch (item.getItemId()) {
                    case R.id.workout_list_item_menu_history:
                        Intent intent = new Intent(getActivity(), HistoryActivity.class);
                        // History is opened with the base workout's id, while preview and settings
                        // receive the program's own id.
                        intent.putExtra("WorkoutHistoryFragment_extra_workout_id", workout.getBaseWorkout().getId());
                        startActivityForResult(intent, REQUEST_CLEAR_HISTORY);
                        break;
                    case R.id.workout_list_item_menu_define_level:
                        LevelIdentificationDialogFragment dialog = LevelIdentificationDialogFragment.newInstance(workout.getId());
                        dialog.setTargetFragment(getFragment(), REQUEST_DEFINE_LEVEL);
                        dialog.show(getFragmentManager(), DEFINE_LEVEL_DIALOG);
                        break;
                    case R.id.workout_list_item_menu_choose_week:
                        WeekChoiceDialogFragment weekDialog = WeekChoiceDialogFragment.newInstance(workout.getId());
                        weekDialog.setTargetFragment(getFragment(), REQUEST_CHOOSE_WEEK);
                        weekDialog.show(getFragmentManager(), WEEK_CHOICE_DIALOG);
                        break;
                    default:
                        consumed = false;
                        break;
                }
                return consumed;
            }

            @Override
            protected void onStart() {
                // The row is stored so that a RESULT_OK from the preview advances the day of this
                // program.
                mAdapterPosition = getAdapterPosition();
                Intent i = new Intent(getActivity(), PreviewActivity.class);
                i.putExtra("WorkoutPreviewFragment.workout_id", mData.get(mAdapterPosition).getId());
                // PROGRAM is passed with the program id. The result comes back as
                // REQUEST_START_PROGRAM.
                i.putExtra("WorkoutPreviewFragment.workout_type", AbstractWorkout.PROGRAM);
                startActivityForResult(i, REQUEST_START_PROGRAM);
            }

            @Override
            protected void onItemClick() {
                mAdapterPosition = getAdapterPosition();
                Intent intent = new Intent(getActivity(), ProgramSettingsActivity.class);
                // The settings screen gets the program id, and on return REQUEST_VIEW_PROGRAM
                // reloads this row's base workout.
                long programId = mData.get(mAdapterPosition).getId();
                intent.putExtra(ProgramSettingsFragment.EXTRA_PROGRAM_ID, programId);
                startActivityForResult(intent, REQUEST_VIEW_PROGRAM);
            }
        }
    }

    public static ProgramListFragment newInstance() {
        return new ProgramListFragment();
    }

    /**
     * Lets the holder classes pass the enclosing fragment to setTargetFragment, since `this` in
     * their code means the holder.
     */
    private Fragment getFragment() {
        return this;
    }
}
