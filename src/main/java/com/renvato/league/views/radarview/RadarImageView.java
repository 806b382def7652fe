/*
 * Image view that turns its image around its center to show a scan. A Handler reposts a Runnable
 * that raises the angle and invalidates the view. onDraw then applies the rotation matrix to the
 * canvas before the image draws and resets it afterwards. Attaching restarts the loop after 500
 * ms, and detaching removes it.
 */
package com.renvato.league.views.radarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvato.league.R;

/**
 * 扫描
 */
@SuppressLint("DrawAllocation")
public class RadarImageView extends ImageView {

    /**
     * Bound to the looper of the thread that constructs the view.
     */
    private Handler mHandler = new Handler();

    private Matrix matrix;

    private int w; // 控件的宽度
    private int h; // 控件的高度

    /**
     * Grows by one each step; since onDraw resets the matrix, the drawn angle is usually degrees
     * itself, so step 30 turns the image 30 degrees.
     */
    private int degrees;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            degrees++;
            // The pivot is the center, taken from the sizes stored in onMeasure.
            matrix.postRotate(degrees, w / 2, h / 2);
            invalidate();
            // Reposts itself every 50 ms until the view is detached.
            mHandler.postDelayed(mRunnable, 50);
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec sizes whatever their mode, overriding what ImageView measured.
        h = MeasureSpec.getSize(heightMeasureSpec);
        w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, h);
    }

    public RadarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundResource(R.mipmap.ic_radar_bg);
        matrix = new Matrix();
        // The first step is due 500 ms after construction; attaching the view posts it afresh.
        mHandler.postDelayed(mRunnable, 500);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Turns again after a detach; the removal keeps to one chain while the first post waits.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before onDraw, so only the image turns over the fixed
        // ic_radar_bg.
        canvas.setMatrix(matrix);
        super.onDraw(canvas);
        // The reset lets the next postRotate start from identity instead of adding to the previous
        // angle.
        matrix.reset();
    }

    public RadarImageView(Context context) {
        this(context, null);
    }

    public RadarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

}
