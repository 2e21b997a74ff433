// Stand-in for MPAndroidChart (a chart renderer, not served by a registry):
// a highlighted value of a chart.
package com.github.mikephil.charting.highlight;

/**
 * Empty here; the library's Highlight holds the index it marks.
 */
public class Highlight {
}
