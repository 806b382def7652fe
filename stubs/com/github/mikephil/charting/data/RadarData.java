// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.RadarData (not served by any
// reachable registry): the data sets shown by a radar chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarData {

    private final List<IRadarDataSet> dataSets;

    public RadarData(List<IRadarDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<IRadarDataSet> getDataSets() {
        return dataSets;
    }

    /** Values are not drawn on the plot by this chart, so their size does not matter. */
    public void setValueTextSize(float size) {
    }

    /** Values are not drawn on the plot by this chart, whatever is asked. */
    public void setDrawValues(boolean enabled) {
    }
}
