// Stand-in for MPAndroidChart (a chart renderer, not served by a registry):
// the easing options of a chart animation.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        /**
         * Only this option exists here; the library's EasingOption has many.
         */
        EaseInOutQuart
    }
}
