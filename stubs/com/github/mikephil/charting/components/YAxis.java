// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (not served by any
// reachable registry): the radial value scale of the radar.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
