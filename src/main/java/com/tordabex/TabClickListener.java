/*
 * Maps taps on the section tab views to the same section ids the drawer uses, and passes the
 * chosen id to the activity's showAccountError.
 */
package com.tordabex;

import android.view.View;

import com.Magento.MobileAssistant.R;

class TabClickListener implements View.OnClickListener {
    final TwoPaneActivity activity;

    TabClickListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View tabView) {
        // A view that matches no tab leaves -1, which is still passed on unless the current
        // section is also -1.
        int sectionId = -1;
        if (tabView.getId() == R.id.md_dashboard) {
            sectionId = 0;
        } else if (tabView.getId() == R.id.md_orders) {
            sectionId = 1;
        } else if (tabView.getId() == R.id.md_customers) {
            sectionId = 2;
        } else if (tabView.getId() == R.id.md_products) {
            // Products use id 6 when the activity supports the new products screen, otherwise id
            // 3.
            if (activity.supportsNewProducts()) {
                sectionId = 6;
            } else {
                sectionId = 3;
            }
        } else if (tabView.getId() == R.id.md_abandoned_carts) {
            sectionId = 4;
        }
        // Tapping the tab of the section already shown does nothing.
        if (activity.currentSection == sectionId)
            return;
        // Opening orders clears the pending status filter. If a filter was set, the in-background flag is
        // raised first.
        if (tabView.getId() == R.id.md_orders) {
            if (MainApp.getInstance().getPendingStatusFilter() != null) {
                MainApp.getInstance().setInBackground(true);
            }
            MainApp.getInstance().setPendingStatusFilter(null);
        }
        activity.showAccountError(sectionId);
    }
}
