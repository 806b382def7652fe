// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (not served by any
// reachable registry). The app only switches it off, and this chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
