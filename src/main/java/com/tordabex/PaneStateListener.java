/*
 * Reacts to the sliding pane closing. It clears the drawer-expanded state and, if the current
 * store connection changed while the pane was open, shows that store's title and refreshes the
 * fragments. Slide and open events are ignored.
 */
package com.tordabex;

import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.TextView;

class PaneStateListener implements SlidingPaneLayout.PanelSlideListener {
    final TwoPaneActivity activity;

    PaneStateListener(TwoPaneActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // empty implementation
    }

    @Override
    public void onPanelOpened(View panel) {
        // empty implementation
    }


    @Override
    public void onPanelClosed(View panel) {
        activity.setDrawerExpanded(false);

        if (MainApp.getInstance().getCurrentConnection() != null) {
            // Comparing the activity's remembered connection id with the current one limits the
            // refresh to an actual store switch; the id is updated before refreshFragments runs.
            if (activity.connectionId != MainApp.getInstance().getCurrentConnection().connectionId) {
                if (activity.headerTitleView != null) {
                    activity.headerTitleView.setText(
                            MainApp.getInstance().getCurrentConnection().storeTitle);
                }
                activity.connectionId = MainApp.getInstance().getCurrentConnection().connectionId;
                activity.refreshFragments(false);
            }
            activity.updateTitle();
        } else {
            // With no connection, -1 marks that state and the fragments are refreshed with true.
            activity.connectionId = -1;
            activity.refreshFragments(true);
        }
    }
}
