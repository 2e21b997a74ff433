/*
 * Ignores long presses: onLongClick always returns false, which reports each event as not
 * consumed.
 */
package com.tordabex;

import android.view.View;

class LongClickListener implements View.OnLongClickListener {

    final ParentActivity activity;

    LongClickListener(final ParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View item) {
        return false;
    }
}
