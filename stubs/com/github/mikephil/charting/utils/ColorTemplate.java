// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate (not served by any
// reachable registry): a ready-made palette of light colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 250, 140), Color.rgb(255, 245, 140), Color.rgb(255, 210, 140),
            Color.rgb(140, 230, 255), Color.rgb(255, 140, 160)
    };
}
