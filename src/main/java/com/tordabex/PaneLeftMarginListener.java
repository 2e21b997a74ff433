/*
 * Applies each frame of an integer animation as the left margin of the activity's dual pane, which
 * slides it horizontally.
 */
package com.tordabex;

import android.animation.ValueAnimator;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.ViewGroup;

class PaneLeftMarginListener implements ValueAnimator.AnimatorUpdateListener {
    final TwoPaneActivity activity;

    PaneLeftMarginListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast expects Integer frames, such as those from ValueAnimator.ofInt, and expects the
        // pane's params to be SlidingPaneLayout params.
        int offset = (int) valueAnimator.getAnimatedValue();
        ViewGroup.MarginLayoutParams params
                = (SlidingPaneLayout.LayoutParams) activity.dualPane.getLayoutParams();
        params.leftMargin = offset;
        // Setting the params again makes the view lay out with the new margin.
        activity.dualPane.setLayoutParams(params);
    }
}
