/*
 * CoordinatorLayout behavior that reacts to nested scrolling. When content scrolls down it slides
 * out a bottom bar, and an add-product button if one exists, and when content scrolls up it brings
 * the bar back. The pre-scroll callback decides from the raw scroll delta, the post-scroll
 * callback from the unconsumed remainder. The isAnimating flag is shared with the two listener
 * classes so that a hide does not restart while one is running.
 */
package com.tordabex.views;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.Magento.MobileAssistant.R;

public class LinearLayoutBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    /**
     * Set and cleared by BehaviorAnimatorListener and BehaviorAnimationListener; read only in the
     * hide branches of the scroll callbacks.
     */
    boolean isAnimating = false;
    /**
     * Shared by every instance and by both animation paths.
     */
    private final static Interpolator interpolator = new FastOutSlowInInterpolator();

    public LinearLayoutBehavior() {
    }

    public LinearLayoutBehavior(Context context, AttributeSet attrs) {
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only a purely vertical axes value is accepted here; any other value is left to the base
        // class.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);

    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // This looks up bottom_bar_layout, while onNestedPreScroll uses bottom_bar. The layout
        // lookup is dereferenced without a null check; a missing addProductButton is skipped.
        View linearLayout = coordinatorLayout.findViewById(R.id.bottom_bar_layout);
        coordinatorLayout.findViewById(R.id.fab);
        View recordButton = coordinatorLayout.findViewById(R.id.addProductButton);

        // Positive unconsumed dy means the downward scroll went beyond what the scrolling child
        // could take, for example dragging further at the end of a list.
        if (dyUnconsumed > 0 && !isAnimating && linearLayout.getVisibility() == View.VISIBLE) {
            //User scrolled down and the linearLayout is currently visible -- hide the linearLayout
            hide(linearLayout);
            if (recordButton != null && recordButton.getVisibility() == View.VISIBLE) {
                hide(recordButton);
            }
        } else if (dyUnconsumed < 0 && linearLayout.getVisibility() != View.VISIBLE) {
            //User scrolled up and the linearLayout is currently not visible -- show the linearLayout
            show(linearLayout);
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, LinearLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);

        View linearLayout = coordinatorLayout.findViewById(R.id.bottom_bar);
        coordinatorLayout.findViewById(R.id.fab);
        View recordButton = coordinatorLayout.findViewById(R.id.addProductButton);

        // A dead zone of 5 pixels filters tiny movements: dy 3 does nothing, while dy 6 hides a
        // visible bar unless a hide is already animating.
        if (dy > 5 && !isAnimating && linearLayout.getVisibility() == View.VISIBLE) {
            //User scrolled down and the linearLayout is currently visible -- hide the linearLayout
            hide(linearLayout);
            if (recordButton != null && recordButton.getVisibility() == View.VISIBLE) {
                hide(recordButton);
            }
        } else if (dy < -5 && linearLayout.getVisibility() != View.VISIBLE) {
            //User scrolled up and the linearLayout is currently not visible -- show the linearLayout
            show(linearLayout);
        }
    }

    private void hide(final View linear) {
        if (linear == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // Moves the view 50 pixels down while fading it out; the listener clears the flag and
            // makes the view INVISIBLE at the end.
            ViewPropertyAnimatorCompat animator =
                    ViewCompat.animate(linear)
                            .translationY(50)
                            .alpha(0)
                            .setInterpolator(interpolator)
                            .withLayer()
                            .setListener(new BehaviorAnimatorListener(this));
            animator.start();
        } else {
            // Platforms before ICE_CREAM_SANDWICH get the fab_out resource animation at 200 ms,
            // and the listener handles the flag and hiding the same way.
            Animation animation = AnimationUtils.loadAnimation(linear.getContext(), R.anim.fab_out);
            animation.setInterpolator(interpolator);
            animation.setDuration(200L);
            animation.setAnimationListener(new BehaviorAnimationListener(this, linear));
            linear.startAnimation(animation);
        }
    }

    private void show(final View linear) {
        if (linear == null) return;
        // Visibility is set first, since a view left INVISIBLE by hide would otherwise animate
        // while unseen.
        linear.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Each property hide changed is reset; clearing the listener matters because the
            // view's property animator keeps the one hide set, which would otherwise make the view
            // INVISIBLE again when this animation ends.
            ViewCompat.animate(linear)
                    .translationY(0)
                    .scaleX(1)
                    .scaleY(1)
                    .alpha(1)
                    .setInterpolator(interpolator)
                    .withLayer()
                    .setListener(null)
                    .start();
        } else {
            // Older platforms fade in with the fab_in resource at 200 ms and no listener.
            Animation animation = AnimationUtils.loadAnimation(linear.getContext(), R.anim.fab_in);
            animation.setDuration(200L);
            animation.setInterpolator(interpolator);
            linear.startAnimation(animation);
        }
    }

}
