package com.dalroza.zasovin.workout;

import android.os.AsyncTask;
import android.os.Looper;

import com.dalroza.zasovin.workout.orm.DataBaseHelper;
import com.dalroza.zasovin.workout.orm.DataBaseHelperFactory;
import com.dalroza.zasovin.workout.util.ThemeProvider;
import com.dalroza.zasovin.workout.util.Util;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: the app keeps a database helper, a theme provider and date
 * utilities in statics, which outlive one test's application; each test starts without them.
 */
public abstract class AppTest {

    protected static DataBaseHelper db() {
        return DataBaseHelperFactory.getHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper until the condition holds: AsyncTasks work on real threads and post
     * their results back to it.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /**
     * Starts an AsyncTask that waits for the latch. AsyncTasks run one after another, so those
     * started later run only then, and once it is FINISHED the earlier ones have delivered.
     */
    protected static AsyncTask<Void, Void, Void> queueTask(final CountDownLatch until) {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                try {
                    until.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
    }

    @After
    public void releaseStatics() {
        if (DataBaseHelperFactory.getHelper() != null) {
            DataBaseHelperFactory.closeHelper();
        }
        if (ThemeProvider.get() != null)
            ThemeProvider.get().release();
        Util.DateUtils.release();
    }
}
