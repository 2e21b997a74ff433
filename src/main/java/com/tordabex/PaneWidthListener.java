/*
 * Applies each frame of an integer animation as the width of the activity's sliding layout.
 */
package com.tordabex;

import android.animation.ValueAnimator;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.ViewGroup;

class PaneWidthListener implements ValueAnimator.AnimatorUpdateListener {
    final TwoPaneActivity activity;

    PaneWidthListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Frames must be Integer values, and the layout's params must be SlidingPaneLayout params,
        // or the cast fails.
        int width = (int) valueAnimator.getAnimatedValue();
        ViewGroup.MarginLayoutParams params
                = (SlidingPaneLayout.LayoutParams) activity.slidingLayout.getLayoutParams();
        params.width = width;
        // Setting the params again triggers a new layout with the updated width.
        activity.slidingLayout.setLayoutParams(params);
    }
}
