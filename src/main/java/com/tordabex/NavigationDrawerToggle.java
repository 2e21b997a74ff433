/*
 * Reacts to the navigation drawer of a single-pane activity opening and closing. On close it
 * refreshes the options menu, runs a pending exit action once, marks the drawer collapsed, reloads
 * the fragments when the selected store connection changed or was cleared, and asks each visible
 * filterable list to re-apply its filter. On open it hides the soft keyboard before the base
 * toggle handles the event. The state it reads and writes, connectionId and exitRunnable, lives on
 * the OnePaneActivity passed in.
 */
package com.tordabex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tordabex.base2.FilterableListFragment;

import java.util.List;

class NavigationDrawerToggle extends ActionBarDrawerToggle {

    final OnePaneActivity activity;

    /**
     * The OnePaneActivity receives every callback effect, while the plain Activity is only handed
     * to the base toggle.
     */
    NavigationDrawerToggle(
            OnePaneActivity activity,
            Activity activity2,
            DrawerLayout drawerLayout,
            Toolbar toolbar,
            int open,
            int close
    ) {
        super(activity2, drawerLayout, toolbar, open, close);

        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);

        activity.invalidateOptionsMenu();

        if (activity.exitRunnable != null) {
            // Posting defers the exit action until the close callback has returned; clearing the
            // field afterwards stops it from running on a later close.
            new Handler().post(activity.exitRunnable);
            activity.exitRunnable = null;
        }

        activity.setDrawerExpanded(false);

        // Reload the content when another connection was picked in the drawer
        if (MainApp.getInstance().getCurrentConnection() != null) {
            // A connection picked in the drawer only takes effect here, so the id is compared on
            // every close and the fragments reload only on a change; the title is refreshed in
            // both cases.
            if (activity.connectionId != MainApp.getInstance().getCurrentConnection().connectionId) {
                activity.connectionId = MainApp.getInstance().getCurrentConnection().connectionId;
                activity.refreshFragments(false);
            }

            activity.updateTitle();
        } else {
            // With no current connection the id is reset to -1, so the next selection always
            // counts as a change, and refreshFragments is called with true.
            activity.connectionId = -1;
            activity.refreshFragments(true);
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();

        for (Fragment fragment : fragments) {
            // The fragment list can hold null entries, so each one is null-checked before the
            // visibility and type tests.
            if ((fragment != null) && (fragment.isVisible())
                    && (fragment instanceof FilterableListFragment)) {
                ((FilterableListFragment) fragment).getPresenter().onFilterChanged();
            }
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Hide the soft keyboard while the drawer is open
        View view = activity.activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hiding the keyboard needs a window token, so nothing is done when no view has focus.
        if (view != null) {
            imm.hideSoftInputFromWindow(
                    view.getWindowToken(),
                    0
            );
        }

        super.onDrawerOpened(drawerView);
    }
}
