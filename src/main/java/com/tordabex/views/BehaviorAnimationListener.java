/*
 * Listener for the legacy Animation hide path; it keeps the behavior's isAnimating flag true while
 * the animation runs.
 */
package com.tordabex.views;

import android.view.View;
import android.view.animation.Animation;

class BehaviorAnimationListener implements Animation.AnimationListener {
    final LinearLayoutBehavior behavior;
    final View view;

    BehaviorAnimationListener(LinearLayoutBehavior behavior, View view) {
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        behavior.isAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the flag lets the next scroll start a new hide, and INVISIBLE keeps the view
        // hidden after the animation ends.
        behavior.isAnimating = false;
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
