// Stand-in for MPAndroidChart (a chart renderer, not served by a registry):
// the settings of an axis: grid lines, axis line and labels.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private int gridColor;
    private float[] gridDash;
    private boolean drawAxisLine = true;
    private int axisLineColor;
    private boolean drawLabels = true;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        this.gridDash = new float[]{lineLength, spaceLength, phase};
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }
}
