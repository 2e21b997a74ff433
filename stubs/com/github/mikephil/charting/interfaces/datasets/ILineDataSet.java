// Stand-in for MPAndroidChart (a chart renderer, not served by a registry):
// a data set drawn as a line.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Empty here; the library's interface declares the set's getters.
 */
public interface ILineDataSet {
}
