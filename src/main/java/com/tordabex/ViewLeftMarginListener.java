/*
 * Applies each frame of an integer animation as the left margin of a given view.
 */
package com.tordabex;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

class ViewLeftMarginListener implements ValueAnimator.AnimatorUpdateListener {
    final TwoPaneActivity activity;
    final View view;

    ViewLeftMarginListener(TwoPaneActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int offset = (int) valueAnimator.getAnimatedValue();
        // The view's parent must be a LinearLayout, because its params are cast to
        // LinearLayout.LayoutParams, and the frames must be Integer values.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = offset;
        // Setting the params again makes the view lay out with the new margin.
        view.setLayoutParams(params);
    }
}
