package com.dalroza.zasovin.workout.controller.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.workout.R;

/**
 * Dialog-based class for displaying a list inside a dialog.
 */
public abstract class ListDialogFragment extends ThemedDialogFragment{
    /**
     * ListView that displays all the data.
     */
    private ListView mListView;

    /**
     * Returns a reference to {@link #mListView} (created in {@link #onBindView}).
     * @return created listview
     */
    protected final ListView getListView() {
        // This is null until onPrepareBuilder has bound the view.
        return mListView;
    }

    @Override
    protected void onPrepareBuilder(MaterialDialog.Builder builder) {
        // Show dialog with list inside
        View view = onPrepareView();
        // Binding runs before the builder takes the view, so getListView is set before any button
        // hook can run.
        onBindView(view);
        builder.title(getTitleRes())
                .customView(view, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel_button)
                .callback(new MaterialDialog.ButtonCallback(){
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        onNegativeButtonClicked();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        onPositiveButtonClicked();
                    }
                });
    }

    /**
     * Overrides must call this or set up the list themselves, since getListView depends on
     * mListView being assigned here.
     */
    protected void onBindView(View view) {
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(getAdapter());
        TextView emptyTextView = (TextView) view.findViewById(android.R.id.empty);
        mListView.setEmptyView(emptyTextView);
    }

    /**
     * A replacement view must contain android.R.id.list and android.R.id.empty, because onBindView
     * looks both up.
     */
    protected View onPrepareView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog_view, null, false);
    }

    /**
     * Should provide adapter for the list.
     * @return adapter to use as list's adapter
     */
    protected abstract ListAdapter getAdapter();

    /**
     * Should provide a title resource.
     * @return title resource id
     */
    protected abstract int getTitleRes();
    /**
     * Should provide action that will be performed when positive button click occurs.
     */
    protected abstract void onPositiveButtonClicked();
    /**
     * Should provide action that will be performed when negative button click occurs.
     */
    protected abstract void onNegativeButtonClicked();
}
