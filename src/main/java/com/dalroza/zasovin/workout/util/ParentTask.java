/*
 * AsyncTask that, after the subclass's onExecuted has handled the result on the main thread, runs
 * at most one scheduled follow-up Task.
 */
package com.dalroza.zasovin.workout.util;

import android.os.AsyncTask;

public abstract class ParentTask<Param, Progress, Result> extends AsyncTask<Param, Progress, Result> {

    private Task mChildTask;

    @Override
    final protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        onExecuted(result);
        if (mChildTask != null) {
            mChildTask.execute();
            mChildTask = null;
        }
    }

    protected abstract void onExecuted(Result result);

    public void scheduleChildTask(Task task) {
        // A finished task runs the child at once; otherwise the child is stored, replacing any
        // child scheduled earlier.
        if (isFinished())
            task.execute();
        else
            mChildTask = task;
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }
}
