// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (not served by
// any reachable registry). The app only switches it off, and this chart draws no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
