/*
 * Property-animator counterpart of the hide listener: it sets the behavior's isAnimating flag
 * during the animation and hides the animated view when it ends.
 */
package com.tordabex.views;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

class BehaviorAnimatorListener implements ViewPropertyAnimatorListener {
    final LinearLayoutBehavior behavior;

    BehaviorAnimatorListener(LinearLayoutBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationStart(View view) {
        behavior.isAnimating = true;
    }

    @Override
    public void onAnimationEnd(View view) {
        behavior.isAnimating = false;
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * A cancel only clears the flag; the view keeps whatever visibility it had.
     */
    @Override
    public void onAnimationCancel(View view) {
        behavior.isAnimating = false;
    }
}
