/*
 * Runs several Searcher threads as one search. search starts each of them, and each adds its
 * matches to a shared list through the synchronized addResult, then calls notifySearchEnded once.
 * When the ended count equals the number of searchers, a message posted to a Handler commits the
 * adapter, clears the searching flag and passes the results to the listener. The list is the
 * adapter's data set when an adapter is given, otherwise a private list.
 */
package com.dalroza.zasovin.workout.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalroza.zasovin.workout.search.result.SearchResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchManager {

    private Context mContext;
    private List<Searcher> mSearchers;
    private AdapterWrapper mAdapter;
    private volatile int mEndedSearchersCount;
    private boolean mIsSearching;
    /**
     * Shared with the adapter when one is given, so results land directly in its data set.
     */
    private List<SearchResult> mResults;
    private SearchHandler mHandler;
    private OnSearchListener mOnSearchListener;

    public SearchManager(Context context, List<Searcher> searchers) {
        this(context, searchers, null);
    }

    public SearchManager(Context context, List<Searcher> searchers,
                         AdapterWrapper adapter) {
        mContext = context;
        mSearchers = searchers;
        mAdapter = adapter;
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // completion callbacks run on the thread that creates the manager.
        mHandler = new SearchHandler(this);
        if (adapter != null) {
            mResults = mAdapter.getDataSet();
        } else {
            mResults = new ArrayList<>();
        }
        for (Searcher s : mSearchers) {
            s.onAttachToSearchManager(this);
        }
        mEndedSearchersCount = 0;
        mIsSearching = false;
    }

    /**
     * Synchronized because several searcher threads add to the same list at once.
     */
    synchronized void addResult(SearchResult item) {
        mResults.add(item);
    }

    Context getContext() {
        return mContext;
    }

    // Called from the searcher threads; the last one to finish notifies the UI thread.
    synchronized void notifySearchEnded() {
        mEndedSearchersCount += 1;
        // Example: with three searchers, the third call takes the count to 3 and posts the
        // message; the earlier calls only increment it.
        if (mEndedSearchersCount == mSearchers.size()) {
            mHandler.sendEmptyMessage(SearchHandler.MSG_NOTIFY_ADAPTER);
        }
    }

    public void search(String target) {
        if (mOnSearchListener != null) {
            mOnSearchListener.onSearchStart();
        }
        mIsSearching = true;
        for (Searcher s : mSearchers) {
            s.search(target);
        }
    }

    public void search() {
        search(null);
    }

    public void reset() {
        if (mAdapter != null) {
            mAdapter.resetDataSet();
        } else {
            mResults.clear();
        }
        // Without this, a second search would count past the searcher total and the equality check
        // would never post.
        mEndedSearchersCount = 0;
    }

    public boolean isSearching() {
        return mIsSearching;
    }

    public List<SearchResult> getResults() {
        return mResults;
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    private static class SearchHandler extends Handler {

        private static final int MSG_NOTIFY_ADAPTER = 1;
        /**
         * Holds the manager weakly so a queued message does not keep it alive; if the manager has
         * been collected, the message does nothing.
         */
        private WeakReference<SearchManager> mWeakRefSearchManager;

        SearchHandler(SearchManager searchManager) {
            mWeakRefSearchManager = new WeakReference<>(searchManager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_NOTIFY_ADAPTER) {
                SearchManager strongRefSearchManager = mWeakRefSearchManager.get();
                if (strongRefSearchManager == null) {
                    return;
                }
                if (strongRefSearchManager.mAdapter != null) {
                    strongRefSearchManager.mAdapter.commitDataSet();
                }
                strongRefSearchManager.mIsSearching = false;
                if (strongRefSearchManager.mOnSearchListener != null) {
                    strongRefSearchManager.mOnSearchListener.onSearchEnd(strongRefSearchManager.mResults);
                }
            }
        }
    }

    public interface OnSearchListener {
        void onSearchStart();
        void onSearchEnd(List<SearchResult> results);
    }
}
