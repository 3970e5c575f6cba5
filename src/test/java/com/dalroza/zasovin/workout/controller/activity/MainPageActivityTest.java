/*
 * Starts the app the way the launcher does, by resolving the manifest's launch intent to an
 * activity class, checks the main screen's three tabs, and with native graphics draws the window
 * into target/main-screen.png. A second test detaches and reattaches the main page fragment to
 * check that the pager's pages are built again, then waits until the task queue has drained.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;

/**
 * The start as a user makes it: the launcher intent of the manifest. Also the README's start
 * command, which leaves a picture of the main screen in target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainPageActivityTest extends AppTest {

    @Test
    public void launcherOpensMainScreenWithSeededPrograms() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(pkg);
        // The class named in the launch intent is loaded and narrowed to Activity so buildActivity
        // can take it.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Waits for the seeded programs; five are expected.
        idleUntil(() -> db().getProgramDao().countOf() == 5);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Workouts", tabs.getTabAt(0).getText());
        assertEquals("Programs", tabs.getTabAt(1).getText());
        assertEquals("History", tabs.getTabAt(2).getText());

        View root = activity.getWindow().getDecorView();
        // ARGB_8888 at the decor view's laid-out size, which the @Config qualifiers fix at
        // 360x640dp.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The main page's view made again, as on a detach and attach, shows its three tabs again. */
    @Test
    public void tabsComeBackWhenTheMainPageViewIsMadeAgain() throws Exception {
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment page = fragments.getFragments().get(0);
        // commitNow applies each transaction at once, so the view is destroyed and made again
        // before the pager is counted.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.mainPager)).getChildCount());
        // Waits for a task queued after the reattach to finish, so background work the reattached
        // page queued is done before the test ends.
        AsyncTask<Void, Void, Void> last = queueTask(new CountDownLatch(0));
        idleUntil(() -> last.getStatus() == AsyncTask.Status.FINISHED);
    }
}
