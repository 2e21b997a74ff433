/*
 * Records the measured width of the activity's second pane once, on the first global layout after
 * the listener is registered.
 */
package com.tordabex;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

@SuppressLint("NewApi")
class WidthMeasureListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TwoPaneActivity activity;

    WidthMeasureListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first, so it runs only once; before Jelly Bean only the
        // older method name exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.paneTwo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            activity.paneTwo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // The measured width is valid here because a layout pass has completed.
        activity.cachedPaneTwoWidth = activity.paneTwo.getMeasuredWidth();
    }
}
