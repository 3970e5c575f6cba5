/*
 * Drives the help screens through Robolectric: it opens the chapter list from the main menu,
 * follows each chapter, and checks which fragment shows it and what the list rows contain. The
 * default qualifiers give a phone-sized screen, where each chapter starts its own activity. The
 * large-screen test instead swaps chapters in a detail pane within the same activity. Two more
 * tests check the licence dialog and the intents sent by the three feedback buttons.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.dialog.LicenseDialogFragment;
import com.dalroza.zasovin.workout.controller.fragment.AboutPageFragment;
import com.dalroza.zasovin.workout.controller.fragment.FeedbackPageFragment;
import com.dalroza.zasovin.workout.controller.fragment.LicensesPageFragment;
import com.dalroza.zasovin.workout.controller.fragment.VersionsPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the help chapters, each in its own activity on a phone and in the detail pane on a large
 * screen; a licence in its dialog; the three feedback intents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HelpPageActivityTest extends AppTest {

    /**
     * Parallel to CHAPTER_FRAGMENTS and to the order of the chapter list: index i names the same
     * chapter in all three.
     */
    private static final Class<?>[] CHAPTER_ACTIVITIES = {AboutPageActivity.class,
            FeedbackPageActivity.class, VersionsPageActivity.class, LicensesPageActivity.class};
    private static final Class<?>[] CHAPTER_FRAGMENTS = {AboutPageFragment.class,
            FeedbackPageFragment.class, VersionsPageFragment.class, LicensesPageFragment.class};

    private static <T extends Activity> T start(Class<T> cls) {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // fragments and views exist when it returns.
        return Robolectric.buildActivity(cls, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private static ListView list(Activity activity, int containerId) {
        // Assumes the activity is a FragmentActivity with a fragment in that container whose view
        // holds the standard list id.
        Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(containerId);
        return (ListView) f.getView().findViewById(android.R.id.list);
    }

    private static String text(ListView list, int position, int id) {
        // Builds a fresh row through the adapter rather than reading a shown child, so rows that
        // are not laid out can still be checked.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void eachChapterOpensItsOwnActivityOnAPhone() throws Exception {
        Activity main = start(MainPageActivity.class);
        // idleUntil keeps the main looper running until five programs are stored, and only then is
        // the menu used.
        idleUntil(() -> db().getProgramDao().countOf() == 5);
        shadowOf(main).clickMenuItem(R.id.main_menu_help);
        // The intent sent by the help item is used to build the help activity.
        Intent help = shadowOf(main).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(HelpPageActivity.class, help).setup().get();

        ListView chapters = list(activity, R.id.fragmentContainer);
        String[] titles = {"About", "Feedback", "Versions", "Licenses"};
        assertEquals(4, chapters.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(chapters, i, R.id.helpChapterTitleTextView));
            shadowOf(chapters).performItemClick(i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click sent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(CHAPTER_ACTIVITIES[i].getName(), next.getComponent().getClassName());
            FragmentActivity chapter = (FragmentActivity) Robolectric.buildActivity(
                    CHAPTER_ACTIVITIES[i].asSubclass(Activity.class), next).setup().get();
            assertEquals(CHAPTER_FRAGMENTS[i], chapter.getSupportFragmentManager()
                    .findFragmentById(R.id.fragmentContainer).getClass());
            if (i == 0) {
                RecyclerView about = (RecyclerView) chapter.findViewById(R.id.recyclerView);
                // The about chapter shows one recycler row for each entry of its string array.
                assertEquals(chapter.getResources().getStringArray(R.array.help_about_items).length,
                        about.getAdapter().getItemCount());
            } else if (i == 2) {
                ListView versions = list(chapter, R.id.fragmentContainer);
                assertEquals("1.0", text(versions, 0, android.R.id.title));
                assertEquals(chapter.getResources().getStringArray(R.array.version_bodies)[0],
                        text(versions, 0, android.R.id.content));
            }
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void chaptersReplaceTheDetailPaneOnALargeScreen() {
        FragmentActivity activity = start(HelpPageActivity.class);
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(R.id.detailFragmentContainer) instanceof AboutPageFragment);
        ListView chapters = list(activity, R.id.fragmentContainer);
        // Starts away from the initial About pane and ends on it, so every click, the last one
        // included, must replace the fragment shown.
        for (int i : new int[]{1, 2, 3, 0}) {
            shadowOf(chapters).performItemClick(i);
            // Fragment transactions commit through the main looper, so the looper is idled before
            // the pane is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(CHAPTER_FRAGMENTS[i], activity.getSupportFragmentManager()
                    .findFragmentById(R.id.detailFragmentContainer).getClass());
        }
        // None of the clicks started an activity: on a large screen every chapter stays in this
        // one.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tappingALicenceShowsItsBodyInADialog() {
        FragmentActivity activity = start(LicensesPageActivity.class);
        ListView licences = list(activity, R.id.fragmentContainer);
        // Titles and bodies are parallel arrays: the row at index i opens the body at the same
        // index.
        String[] titles = activity.getResources().getStringArray(R.array.licenses_titles);
        String[] bodies = activity.getResources().getStringArray(R.array.licenses_bodies);
        assertEquals(titles.length, licences.getCount());

        int last = titles.length - 1;
        shadowOf(licences).performItemClick(last);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by this tag, so this string must match the tag the licence page
        // uses when it shows the dialog.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("LicensePageFragment.license_dialog_tag");
        assertTrue(dialog instanceof LicenseDialogFragment);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(bodies[last], ((MaterialDialog) dialog.getDialog()).getContentView().getText().toString());
    }

    @Test
    public void feedbackButtonsSendStoreMailAndTrackerIntents() {
        Activity activity = start(FeedbackPageActivity.class);

        activity.findViewById(R.id.feedbackPlayButton).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent points to this app's own package name.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());

        activity.findViewById(R.id.feedbackMailButton).performClick();
        // The mail intent comes wrapped in a chooser, and its title and the inner SENDTO intent
        // are read from the chooser's extras.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send feedback", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", "feedback@workouts.example", null), mail.getData());
        assertEquals("Workouts application", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The third button opens the issue tracker page in a viewer.
        activity.findViewById(R.id.feedbackGitButton).performClick();
        Intent tracker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tracker.getAction());
        assertEquals(Uri.parse("https://issues.workouts.example/tracker"), tracker.getData());
    }
}
