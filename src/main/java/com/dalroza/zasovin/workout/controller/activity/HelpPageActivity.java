/*
 * Shows the help chapter list and opens a chapter when one is picked, either in a detail pane
 * beside the list or as a separate activity. Whether a detail pane exists is decided once in
 * onCreate from the inflated layout. In two-pane mode the About chapter is shown first and later
 * selections swap the detail fragment, while in single-pane mode each selection starts the
 * activity for that chapter.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.fragment.AboutPageFragment;
import com.dalroza.zasovin.workout.controller.fragment.FeedbackPageFragment;
import com.dalroza.zasovin.workout.controller.fragment.HelpPageFragment;
import com.dalroza.zasovin.workout.controller.fragment.LicensesPageFragment;
import com.dalroza.zasovin.workout.controller.fragment.VersionsPageFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;

/*
 * used to host master (HelpPageFragment) and detail (depending on current selection)
 * fragments when displayed in 'tablet' mode.
 * in single pane mode each chapter is launched in its own activity
 */
public class HelpPageActivity extends AbstractActivity
        implements HelpPageFragment.Callbacks{
    /**
     * True when the inflated help_activity layout contains a detail container.
     */
    private boolean mTwoPaneInterface;
    /**
     * Starts at 0 to match the About chapter placed in onCreate, so picking About first does not
     * replace it again.
     */
    private int mCurrentPosition = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.help_activity;
    }

    @Override
    protected Fragment createFragment() {
        return HelpPageFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTwoPaneInterface = findViewById(R.id.detailFragmentContainer) != null;
        if (mTwoPaneInterface) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // This runs on every create, so after recreation the detail pane returns to About and
            // mCurrentPosition to 0.
            fragmentManager.beginTransaction()
                    .replace(R.id.detailFragmentContainer, AboutPageFragment.newInstance())
                    .commit();
        }
    }

    /*
     * when the interface is single pane displays a different activity
     * when the interface supports two panes
     * the detail fragment is replaced by the requested one
     */
    @Override
    public void onHelpChapterSelected(int position) {
        if (!mTwoPaneInterface) {
            startNewActivity(position);
        } else if (mCurrentPosition != position) {
            Fragment fragment = getHelpChapterFragment(position);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.detailFragmentContainer, fragment)
                    .commit();
            mCurrentPosition = position;
        }
    }

    /**
     * Positions 0 to 3 map to About, Feedback, Versions and Licenses; any other position throws.
     */
    private Fragment getHelpChapterFragment(int position){
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = AboutPageFragment.newInstance();
                break;
            case 1:
                fragment = FeedbackPageFragment.newInstance();
                break;
            case 2:
                fragment = VersionsPageFragment.newInstance();
                break;
            case 3:
                fragment = LicensesPageFragment.newInstance();
                break;
            default:
                throw new IllegalStateException("illegal position");

        }

        return fragment;
    }

    /**
     * Uses the same position order as getHelpChapterFragment; an unknown position starts nothing.
     */
    private void startNewActivity(int position) {
        switch (position) {
            case 0:// about
                startComponent(AboutPageActivity.class);
                break;
            case 1:// feedback
                startComponent(FeedbackPageActivity.class);
                break;
            case 2:// versions
                startComponent(VersionsPageActivity.class);
                break;
            case 3:// licenses
                startComponent(LicensesPageActivity.class);
                break;
        }
    }

    private void startComponent(Class<?> cls) {
        Intent intent;
        intent = new Intent(this, cls);
        startActivity(intent);
    }
}
