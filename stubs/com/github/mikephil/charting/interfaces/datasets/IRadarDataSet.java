// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IRadarDataSet (not
// served by any reachable registry): what the radar chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

public interface IRadarDataSet {

    int getEntryCount();

    RadarEntry getEntryForIndex(int index);

    int getColor();

    boolean isDrawFilledEnabled();

    /** In dp. */
    float getLineWidth();
}
