// Stand-in for MPAndroidChart (a chart renderer, not served by a registry):
// the x axis: label spacing and position.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private int spaceBetweenLabels = 4;
    private XAxisPosition position = XAxisPosition.TOP;
    private boolean avoidFirstLastClipping;

    public enum XAxisPosition {
        /**
         * Only two positions exist here; the library also has both-sided and inside ones.
         */
        TOP, BOTTOM
    }

    public void setSpaceBetweenLabels(int characters) {
        this.spaceBetweenLabels = characters;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }
}
