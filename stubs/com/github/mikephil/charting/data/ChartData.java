// Stand-in for MPAndroidChart (a chart renderer, not served by a registry):
// the x labels and data sets a chart shows, with their value text settings.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T> {
    private final List<String> xVals;
    private final List<T> dataSets;
    private int valueTextColor;
    private float valueTextSize;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = new ArrayList<>(xVals);
        this.dataSets = new ArrayList<>(dataSets);
    }

    public void setValueTextColor(int color) {
        // Color and size are only kept here; the library passes them on to every data set.
        this.valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }
}
