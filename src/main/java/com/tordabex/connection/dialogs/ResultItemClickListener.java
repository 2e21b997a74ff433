/*
 * Created with the result adapter of TestConnectionDialog and set on the result rows as their
 * click listener.
 */
package com.tordabex.connection.dialogs;

import android.view.View;

/**
 * Click listener of the type 11 (allowed / not allowed) result rows. No check of the connection
 * test produces such a row, so a click has nothing to act on.
 */
class ResultItemClickListener implements View.OnClickListener {

    final TestConnectionDialog.ResultAdapter adapter;

    ResultItemClickListener(final TestConnectionDialog.ResultAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
    }
}
