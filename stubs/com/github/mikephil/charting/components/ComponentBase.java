// Stand-in for MPAndroidChart (a chart renderer, not served by a registry):
// the settings every chart component keeps.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;
    private int textColor;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float size) {
        // The size is stored as given. The library clamps it to 6–24 and converts it from dp to
        // pixels.
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
