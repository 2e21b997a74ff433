/*
 * On click, hides the button given at construction with GONE, so it no longer takes up layout
 * space, and makes the given layout visible. The clicked view itself is not used, so it need not
 * be that button.
 */
package com.tordabex.connection;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** Listener that hides the clicked button and shows the layout. */
class ShowLayoutClickListener implements View.OnClickListener {

    final ConnectionConfigActivity activity;
    final Button button;
    final LinearLayout layout;

    ShowLayoutClickListener(ConnectionConfigActivity activity, Button button, LinearLayout layout) {
        this.activity = activity;
        this.button = button;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        button.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
    }
}
