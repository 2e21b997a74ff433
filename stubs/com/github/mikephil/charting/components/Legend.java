// Stand-in for MPAndroidChart (a chart renderer, not served by a registry):
// the chart legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
