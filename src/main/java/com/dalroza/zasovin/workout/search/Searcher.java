/*
 * Base for searches that each run on their own thread. SearchManager attaches it; search stores
 * the target and starts the thread; the subclass's run reads the target and reports back through
 * the manager.
 */
package com.dalroza.zasovin.workout.search;

import android.content.Context;

import com.dalroza.zasovin.workout.search.result.SearchResult;

public abstract class Searcher implements Runnable {

    private Thread mThread;
    /**
     * Written by the caller's thread before start, and Thread.start makes it visible to the new
     * thread.
     */
    private String mTarget;
    private SearchManager mSearchManager;

    Searcher() {
        mThread = new Thread(this);
    }

    protected void onAttachToSearchManager(SearchManager searchManager) {
        mSearchManager = searchManager;
    }

    final void search(String target) {
        mTarget = target;
        // A thread can be started only once, so a used one is replaced.
        if (mThread.getState() != Thread.State.NEW) {
            mThread = new Thread(this);
        }
        mThread.start();
    }

    protected void addResult(SearchResult result) {
        mSearchManager.addResult(result);
    }

    protected String getTarget() {
        return mTarget;
    }

    protected Context getContext() {
        return mSearchManager.getContext();
    }

    protected void notifySearchEnded() {
        mSearchManager.notifySearchEnded();
    }
}
