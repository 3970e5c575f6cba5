/*
 * Hosts the main screen: a toolbar with an options menu and three swipeable tabs (workouts,
 * programs, history) in a ViewPager. TabPagerAdapter records each live tab fragment by position as
 * the pager creates and destroys it. Through that record, updateTab (the TabsListener calls) and
 * onActivityResult can ask a tab to refresh itself. mPagerAdapter is set in onCreateView, so the
 * adapter-based methods need the view to have been created first. Menu items start the
 * today-training, preferences and help screens; only the today-training screen is started for a
 * result.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.HelpPageActivity;
import com.dalroza.zasovin.workout.controller.activity.PreferencesActivity;
import com.dalroza.zasovin.workout.controller.activity.TodayTrainingActivity;
import com.dalroza.zasovin.workout.controller.top.DaoEnabledFragment;
import com.dalroza.zasovin.workout.controller.top.ListTabFragment;
import com.dalroza.zasovin.workout.controller.top.TabFragment;

import java.util.ArrayList;

public class MainPageFragment extends DaoEnabledFragment implements TabFragment.TabsListener {
	public static final String EXTRA_INVALIDATED_TABS = "com.dalroza.zasovin.workout.controller" +
			"extra_invalidated_tabs";

	private static final int REQUEST_TODAY_WORKOUTS = 1;
	/**
	 * The order must match the tabs' TAB_POSITION values, because getPageTitle indexes this array
	 * by position.
	 */
	private static final int[] TAB_TITLES = new int[]{R.string.workouts, R.string.programs,
			R.string.history};
	private TabPagerAdapter mPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;

		switch (item.getItemId()) {
			case R.id.main_menu_today:
				startActivityForResult(new Intent(getActivity(),
						TodayTrainingActivity.class), REQUEST_TODAY_WORKOUTS);
				break;
			case R.id.main_menu_settings:
				startActivity(new Intent(getActivity(), PreferencesActivity.class));
				break;
			case R.id.main_menu_help:
				startActivity(new Intent(getActivity(), HelpPageActivity.class));
				break;
			default:
				// Returning false for an unhandled item lets other menu handlers process it.
				returnValue = false;
				break;
		}
		return returnValue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_page_fragment, container, false);

		Toolbar toolbar = (Toolbar) v.findViewById(R.id.actionToolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		ViewPager viewPager = (ViewPager) v.findViewById(R.id.mainPager);
		mPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(mPagerAdapter);
		// With three tabs, a limit of 2 keeps every tab alive. For example, from tab 0, tabs 1 and
		// 2 stay instantiated, so all three normally remain registered.
		viewPager.setOffscreenPageLimit(2);

		TabLayout tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
		tabLayout.setupWithViewPager(viewPager);

		// Zero elevation removes the app bar's shadow above the tabs.
		ViewCompat.setElevation((AppBarLayout) v.findViewById(R.id.appBarLayout), 0);
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_TODAY_WORKOUTS:
				if (resultCode != Activity.RESULT_OK) {
					return;
				}
				// Skips the refresh when no tab fragment is registered. Each position listed in
				// the result extra is then refreshed through updateTab.
				if (mPagerAdapter.getRegisteredFragments().size() != 0) {
					ArrayList<Integer> invalidatedTabs = data
							.getIntegerArrayListExtra(EXTRA_INVALIDATED_TABS);
					for (int position : invalidatedTabs) {
						updateTab(position);
					}
				}
			// The OK case falls through into this empty default, so nothing more happens.
			default:
				break;
		}
	}

	public static MainPageFragment newInstance() {
		return new MainPageFragment();
	}

	@Override
	public void updateTab(int position) {
		// Null when the tab is not registered or the position is out of range; in that case the
		// update is skipped. The found fragment must implement TabFragment for the cast.
		Fragment fragment = mPagerAdapter.findFragmentForPosition(position);
		if (fragment != null) {
			((TabFragment) fragment).update();
		}
	}

	@Override
	public void updateTab(int position, Bundle args) {
		Fragment fragment = mPagerAdapter.findFragmentForPosition(position);
		if (fragment != null) {
			((TabFragment) fragment).update(args);
		}
	}

	private class TabPagerAdapter extends FragmentPagerAdapter {
		private SparseArray<Fragment> mRegisteredFragments =
				new SparseArray<>(TAB_TITLES.length);

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ListTabFragment fragment;
			switch (position) {
				case WorkoutListFragment.TAB_POSITION:
					fragment = WorkoutListFragment.newInstance();
					break;
				case ProgramListFragment.TAB_POSITION:
					fragment = ProgramListFragment.newInstance();
					break;
				case HistoryFragment.TAB_POSITION:
					fragment = HistoryFragment.newInstance();
					break;
				default:
					throw new IllegalStateException("There are only three tabs");
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter may hand back a fragment restored by the fragment manager
			// without calling getItem. Registering here rather than in getItem therefore also
			// captures restored tabs.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mRegisteredFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed before the superclass detaches the fragment, so lookups never return a
			// destroyed tab.
			mRegisteredFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return TAB_TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TAB_TITLES[position]);
		}

		Fragment findFragmentForPosition(int position) {
			// Treats the positions as a dense range from 0 to size-1. For example, with 3 entries,
			// position 3 or -1 yields null.
			return (mRegisteredFragments != null && position < mRegisteredFragments.size()
					&& position >= 0) ? mRegisteredFragments.get(position) : null;
		}

		SparseArray<Fragment> getRegisteredFragments() {
			return mRegisteredFragments;
		}
	}
}
