/*
 * Animation that shrinks a view's layout height linearly from startHeight toward zero and hides
 * the view with GONE on the final frame; MoreAdressesTab.collapseView builds it from the view's
 * measured height.
 */
package com.tordabex.customers.details.tabs;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class CollapseAnimation extends Animation {

    final View target;
    final int startHeight;

    CollapseAnimation(View target, int startHeight) {
        this.target = target;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
            target.setVisibility(View.GONE);
        } else {
            // The height falls linearly; with startHeight 200, a time of 0.25 gives 200 - 50 = 150
            // pixels.
            target.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
            target.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
