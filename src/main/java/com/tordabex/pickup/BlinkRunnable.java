/*
 * Flashes a view through a chain of runnables: each run sets one background color and posts a new
 * instance 400 ms later with the other color and a count one higher.
 */
package com.tordabex.pickup;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.Magento.MobileAssistant.R;

/**
 * Blinks a view's background between a color and transparent a few times.
 */
class BlinkRunnable implements Runnable {

    private int blinkCount;
    private int colorValue;
    private View target;
    final int blinkDuration;

    BlinkRunnable(View target, int colorRes, int duration) {
        blinkDuration = duration;
        this.target = target;
        colorValue = colorRes;
    }

    private BlinkRunnable(View target, int colorRes, int blinkCount, int duration) {
        this(target, colorRes, duration);
        this.blinkCount = blinkCount;
    }

    @Override
    public void run() {
        // Counts 0 through 4 each set a color and count 5 stops the chain, giving five steps:
        // color, transparent, color, transparent, color.
        if (blinkCount++ > 4)  return;
        target.setBackgroundColor(ContextCompat.getColor(target.getContext(), colorValue));
        // After a transparent step, blinkDuration is the value used as the next color resource;
        // ProductsAdapter.flashBackground passes the color resource in that slot.
        target.postDelayed(new BlinkRunnable(target, colorValue == R.color.transparent ?
                blinkDuration : R.color.transparent, (blinkCount), blinkDuration), 400L);
    }
}
