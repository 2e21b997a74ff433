/*
 * Routes dashboard toolbar menu taps to the fragment's presenter: the filter action calls
 * onFilterPressed and the refresh action calls onReloadRequested.
 */
package com.tordabex.dashboard;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;

class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    final DashboardFragment screen;

    ToolbarMenuListener(DashboardFragment screen) {
        this.screen = screen;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                screen.presenter.onFilterPressed();
                return true;
            case R.id.action_refresh:
                screen.presenter.onReloadRequested();
                return true;


        }
        // Any other item id falls through to here and is still reported as handled.
        return true;
    }
}
