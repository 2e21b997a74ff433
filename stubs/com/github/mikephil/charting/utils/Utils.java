// Stand-in for MPAndroidChart (a chart renderer, not served by a registry):
// number formatting for chart labels and markers.
package com.github.mikephil.charting.utils;

import java.text.NumberFormat;

public abstract class Utils {

    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        // This follows the default locale, unlike the library, which always uses '.' and ','.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(separateThousands);
        format.setMinimumFractionDigits(digitCount);
        format.setMaximumFractionDigits(digitCount);
        return format.format(number);
    }
}
