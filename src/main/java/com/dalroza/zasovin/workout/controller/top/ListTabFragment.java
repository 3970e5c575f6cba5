/*
 * Tab base class whose content is a RecyclerView plus an empty view that is inflated only when
 * first needed. getTabView inflates the layout and passes the list and the ViewStub to the
 * subclass setup hooks. updateEmptyView later shows or hides the empty view based on the adapter's
 * item count. Subclasses must set an adapter before calling updateEmptyView, which throws
 * otherwise.
 */
package com.dalroza.zasovin.workout.controller.top;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.dalroza.zasovin.workout.R;

public abstract class ListTabFragment extends TabFragment {

    private RecyclerView mRecyclerView;
    private ViewStub mStub;
    private View mEmptyView;

    @Override
    public View getTabView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.recycler_tab_fragment, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.verticalRecyclerView);
        onSetUpRecyclerView(mRecyclerView);

        mStub = (ViewStub) view.findViewById(android.R.id.empty);
        onSetUpEmptyView(mStub);

        return view;
    }

    /**
     * Must run after getTabView. On the first empty result the stub is inflated once and kept in
     * mEmptyView; later calls only toggle its visibility. Example: item counts 0, 3, 0 first
     * inflate the empty view, then hide it, then show the same view again.
     */
    protected void updateEmptyView() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            throw new IllegalStateException("RecyclerView has not initialized yet.");
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("Adapter not found.");
        }
        int count = adapter.getItemCount();
        if (count == 0) {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView = mStub.inflate();
            }
        } else {
            if (mEmptyView != null) {
                // INVISIBLE rather than GONE keeps the space of the empty view reserved in the
                // layout.
                mEmptyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Returns the stub, not the inflated view; after inflate the ViewStub is removed from its
     * parent.
     */
    protected ViewStub getEmptyView() {
        return mStub;
    }

    protected abstract void onSetUpEmptyView(ViewStub stub);

    protected abstract void onSetUpRecyclerView(RecyclerView recyclerView);

}
