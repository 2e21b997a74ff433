/*
 * Adds no behaviour to SlidingPaneLayout; its one constructor is the one layout inflation calls.
 */
package com.tordabex.widgets;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/** The sliding pane of the two-pane screen (twopane.xml). */
public class CrossFadeSlidingPaneLayout extends SlidingPaneLayout {

    public CrossFadeSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
