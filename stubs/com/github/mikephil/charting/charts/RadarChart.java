// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.RadarChart (not served by any
// reachable registry): a View drawing a web of spokes, their labels and each data set's polygon.
// It draws no legend, description, Y axis labels or values (the app switches all of them off).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

public class RadarChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData data;
    /** Left, top, right, bottom, in dp. */
    private float[] extraOffsets = new float[4];

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This chart never turns under the finger, so there is nothing to switch. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{left, top, right, bottom};
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public void setData(RadarData data) {
        this.data = data;
    }

    /** The label of spoke index: the X axis formatter's text, or the index itself. */
    private String getAxisLabel(int index) {
        return xAxis.getValueFormatter() == null ? String.valueOf(index)
                : xAxis.getValueFormatter().getFormattedValue(index, xAxis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        int count = 0;
        float dataMax = 0f;
        for (IRadarDataSet set : data.getDataSets()) {
            count = Math.max(count, set.getEntryCount());
            for (int i = 0; i < set.getEntryCount(); i++) {
                dataMax = Math.max(dataMax, set.getEntryForIndex(i).getValue());
            }
        }
        if (count == 0) {
            return;
        }
        float min = Float.isNaN(yAxis.getAxisMinimum()) ? 0f : yAxis.getAxisMinimum();
        float max = Float.isNaN(yAxis.getAxisMaximum()) ? dataMax : yAxis.getAxisMaximum();
        float range = max > min ? max - min : 1f;

        // The web fits the view less the extra offsets and room for the spoke labels.
        String[] labels = new String[count];
        float labelWidth = 0f;
        float labelHeight = 0f;
        paint.setTextSize(dp(xAxis.getTextSize()));
        if (xAxis.isEnabled()) {
            for (int i = 0; i < count; i++) {
                labels[i] = getAxisLabel(i);
                labelWidth = Math.max(labelWidth, paint.measureText(labels[i]) + dp(xAxis.getXOffset()));
            }
            labelHeight = paint.getFontSpacing();
        }
        float left = dp(extraOffsets[0]);
        float top = dp(extraOffsets[1]);
        float width = getWidth() - left - dp(extraOffsets[2]);
        float height = getHeight() - top - dp(extraOffsets[3]);
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        float radius = Math.min(width / 2f - labelWidth - labelHeight / 2f,
                height / 2f - labelHeight * 1.5f - dp(xAxis.getYOffset()));
        if (radius <= 0f) {
            return;
        }

        // Spokes, then one ring per Y axis label above the centre.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i < count; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, i, count), y(cy, radius, i, count), paint);
        }
        int rings = Math.max(yAxis.getLabelCount() - 1, 1);
        for (int r = 1; r <= rings; r++) {
            canvas.drawPath(polygon(cx, cy, radius * r / rings, null, count, min, range), paint);
        }

        // Each label sits beyond the end of its spoke, pushed further out by the X axis offsets.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        for (int i = 0; xAxis.isEnabled() && i < count; i++) {
            float cos = (float) Math.cos(angle(i, count));
            float sin = (float) Math.sin(angle(i, count));
            paint.setTextAlign(cos > 0.1f ? Paint.Align.LEFT : cos < -0.1f ? Paint.Align.RIGHT : Paint.Align.CENTER);
            float lx = x(cx, radius + labelHeight / 2f, i, count) + cos * dp(xAxis.getXOffset());
            float ly = y(cy, radius + labelHeight / 2f, i, count) + sin * dp(xAxis.getYOffset());
            canvas.drawText(labels[i], lx, ly + labelHeight / 3f, paint);
        }

        for (IRadarDataSet set : data.getDataSets()) {
            Path path = polygon(cx, cy, radius, set, count, min, range);
            paint.setColor(set.getColor());
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(100);
                canvas.drawPath(path, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
        }
    }

    /** The set's polygon, or with set null a ring of the web at radius. */
    private Path polygon(float cx, float cy, float radius, IRadarDataSet set, int count, float min, float range) {
        Path path = new Path();
        int points = set == null ? count : set.getEntryCount();
        for (int i = 0; i < points; i++) {
            float r = set == null ? radius : radius * (set.getEntryForIndex(i).getValue() - min) / range;
            if (i == 0) {
                path.moveTo(x(cx, r, i, count), y(cy, r, i, count));
            } else {
                path.lineTo(x(cx, r, i, count), y(cy, r, i, count));
            }
        }
        path.close();
        return path;
    }

    /** Spoke 0 points up; the others follow clockwise. */
    private static double angle(int index, int count) {
        return Math.toRadians(-90 + 360.0 * index / count);
    }

    private static float x(float cx, float r, int index, int count) {
        return cx + r * (float) Math.cos(angle(index, count));
    }

    private static float y(float cy, float r, int index, int count) {
        return cy + r * (float) Math.sin(angle(index, count));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
