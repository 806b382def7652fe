// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (not served by any
// reachable registry): the spokes of the radar, labelled through its value formatter.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
