/*
 * Toolbar navigation handler that forwards a tap to the host activity's back press.
 */
package com.tordabex.base.detail;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final DetailFragment f;

    BackClickListener(final DetailFragment f) {
        this.f = f;
    }

    @Override
    public void onClick(View v) {
        f.getActivity().onBackPressed();
    }
}
