/*
 * Base class for fragments shown as tabs. It builds a frame with a toolbar configured from
 * subclass hooks and places the subclass's tab view below the anchor view. update forwards to the
 * onUpdateTab hooks. notifyTab and notifyTabs ask the fragment currently in the activity's
 * fragmentContainer, if it implements TabsListener, to refresh tabs by position. DAO access is
 * inherited from DaoEnabledFragment.
 */
package com.dalroza.zasovin.workout.controller.top;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalroza.zasovin.workout.R;

public abstract class TabFragment extends DaoEnabledFragment {

    /**
     * Entry point for outside callers; the actual refresh work lives in the subclass's
     * onUpdateTab.
     */
    public void update() {
        onUpdateTab();
    }

    public void update(Bundle bundle) {
        onUpdateTab(bundle);
    }

    protected void notifyTab(int position) {
        TabFragment.TabsListener tabsListener = findTabsListener();
        if (tabsListener != null) {
            tabsListener.updateTab(position);
        }
    }

    /**
     * Each position is passed to updateTab in the order given. If no listener is found, nothing
     * happens.
     */
    protected void notifyTabs(int ... positions) {
        TabFragment.TabsListener tabsListener = findTabsListener();
        if (tabsListener != null) {
            for (int position : positions) {
                tabsListener.updateTab(position);
            }
        }
    }

    /**
     * Needs an attached activity, since the result of getActivity() is used without a null check.
     */
    private TabFragment.TabsListener findTabsListener() {
        // Fragment in the container, if it listens for tab updates
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        if (fragment != null && fragment instanceof TabFragment.TabsListener) {
            return (TabFragment.TabsListener) fragment;
        }
        return null;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.tab_fragment, container, false);

        // Set up toolbar for this tab (title, menu)
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tabToolbar);
        int title = getToolbarTitleResId();
        // A resource id of 0 means the subclass supplies no title; the menu id below follows the
        // same rule.
        if (title != 0) {
            toolbar.setTitle(title);
        }
        int menu = getMenuResId();
        if (menu != 0) {
            toolbar.inflateMenu(menu);
        }
        Toolbar.OnMenuItemClickListener listener = getOnMenuItemClickListener();
        if (listener != null) {
            toolbar.setOnMenuItemClickListener(getOnMenuItemClickListener());
        }

        // Attach tab view
        View tabView = getTabView(inflater, view);
        // The tab view must be inflated with this RelativeLayout as parent and attachToRoot false,
        // so that its layout params are RelativeLayout.LayoutParams; otherwise this cast fails.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabView.getLayoutParams();
        // Positions the tab content below the view with id anchor in the tab_fragment layout.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.anchor);
        view.addView(tabView, layoutParams);

        return view;
    }

    protected abstract int getMenuResId();

    protected abstract int getToolbarTitleResId();

    protected abstract void onUpdateTab();

    protected abstract void onUpdateTab(Bundle bundle);

    protected abstract View getTabView(LayoutInflater inflater, ViewGroup container);

    protected abstract Toolbar.OnMenuItemClickListener getOnMenuItemClickListener();

    /**
     * Implemented by the container fragment to refresh the tab at a position. This class calls
     * only the form without a Bundle.
     */
    public interface TabsListener {
        void updateTab(int position);

        void updateTab(int position, Bundle bundle);
    }

}
