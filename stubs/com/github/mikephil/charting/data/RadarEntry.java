// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.RadarEntry (not served by any
// reachable registry): the value of one spoke.
package com.github.mikephil.charting.data;

public class RadarEntry {

    private final float value;

    public RadarEntry(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
