// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IAxisValueFormatter (not
// served by any reachable registry): turns an axis value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    /** For the X axis of a radar chart, value is the index of the spoke. */
    String getFormattedValue(float value, AxisBase axis);
}
