/*
 * Handles the pane toggle button: at deeper levels it steps back one level, otherwise it opens or
 * closes the sliding pane.
 */
package com.tordabex;

import android.view.View;

class PaneToggleClickListener implements View.OnClickListener {
    final TwoPaneActivity activity;

    PaneToggleClickListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Levels step back from 45 to 34, 34 to 23 and 23 to 12; each click moves one step and
        // returns. Any other level, such as 12, toggles the pane.
        if (activity.currentLevel == 45) {
            activity.changeLevel(34);
            return;
        } else if (activity.currentLevel == 34) {
            activity.changeLevel(23);
            return;
        } else if (activity.currentLevel == 23) {
            activity.changeLevel(12);
            return;
        }
        if (activity.slidingPaneLayout.isOpen()) {
            activity.slidingPaneLayout.closePane();
        } else {
            activity.slidingPaneLayout.openPane();
        }
    }
}
