/*
 * Animation that grows a view's layout height linearly from zero to startHeight and, on the last
 * frame, switches the view to WRAP_CONTENT; MoreAdressesTab.expandView creates it with the view's
 * measured height.
 */
package com.tordabex.customers.details.tabs;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

final class ExpandAnimation extends Animation {

    final View target;
    final int startHeight;

    ExpandAnimation(View target, int startHeight) {
        this.target = target;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, a startHeight of 200 at time 0.5 gives 100; WRAP_CONTENT at the end lets
        // the view resize itself if its content changes later.
        target.getLayoutParams().height = interpolatedTime == 1
                ? RelativeLayout.LayoutParams.WRAP_CONTENT
                : (int)(startHeight * interpolatedTime);
        target.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
