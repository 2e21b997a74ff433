/*
 * Click handler that tells the owning DashboardFragment to select the store whose key was fixed
 * when this listener was built.
 */
package com.tordabex.dashboard;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
        final DashboardFragment screen;
        final String key;

        ItemClickListener(DashboardFragment screen, String key) {
            this.screen = screen;
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            screen.selectStore(key);
        }
    }
