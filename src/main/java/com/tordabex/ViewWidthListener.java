/*
 * Applies each frame of an integer animation as the width of a given view.
 */
package com.tordabex;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

class ViewWidthListener implements ValueAnimator.AnimatorUpdateListener {
    final TwoPaneActivity activity;
    final View view;

    ViewWidthListener(TwoPaneActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int width = (int) valueAnimator.getAnimatedValue();
        // Requires LinearLayout params on the view and Integer animated values, or the casts fail.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        // Setting the params again requests a layout with the new width.
        view.setLayoutParams(params);
    }
}
