/*
 * Builds a horizontal row in code: a minus button, a value label and a plus button, each 40dp
 * wide. Clicks step the value by one within 0 to maxValue and report the new value to the
 * listener, while setTextValue changes the value without notifying.
 */
package com.renvato.league.views.addsub;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加减数值控件：减号、数值、加号
 */
public class AddAndSubView extends LinearLayout implements View.OnClickListener {

    private Button btn_sub;
    private Button btn_add;
    private TextView tv_value;
    private int value;
    /**
     * There is no upper limit by default, and the lower limit in onClick is always 0.
     */
    private int maxValue = Integer.MAX_VALUE;
    private TextValueChangeListener mTextValueChangeListener;

    public AddAndSubView(Context context) {
        this(context, null);
    }

    public AddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        btn_sub = new Button(context);
        btn_sub.setText("-");
        // Both minimum widths are cleared so the button's default minimum does not widen it beyond
        // the 40dp slot.
        btn_sub.setMinWidth(0);
        btn_sub.setMinimumWidth(0);
        btn_sub.setOnClickListener(this);
        addView(btn_sub, new LayoutParams(width, LayoutParams.WRAP_CONTENT));

        tv_value = new TextView(context);
        tv_value.setGravity(Gravity.CENTER);
        addView(tv_value, new LayoutParams(width, LayoutParams.WRAP_CONTENT));

        btn_add = new Button(context);
        btn_add.setText("+");
        btn_add.setMinWidth(0);
        btn_add.setMinimumWidth(0);
        btn_add.setOnClickListener(this);
        addView(btn_add, new LayoutParams(width, LayoutParams.WRAP_CONTENT));

        // Starts at 0 without notifying, since no listener can be set yet.
        setTextValue(0);
    }

    public void setMaxValue(int maxValue) {
        // Lowering the maximum does not clamp a value that is already above it.
        this.maxValue = maxValue;
    }

    /**
     * Shows the value without calling the listener.
     */
    public void setTextValue(int value) {
        this.value = value;
        tv_value.setText(String.valueOf(value));
    }

    public int getTextValue() {
        return value;
    }

    public void setTextValueChangeListener(TextValueChangeListener listener) {
        mTextValueChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        int newValue = v == btn_add ? value + 1 : value - 1;
        // Steps out of range are dropped without notice: at 0 the minus button does nothing, and
        // at maxValue the plus button does nothing.
        if (newValue < 0 || newValue > maxValue) {
            return;
        }
        setTextValue(newValue);
        // The listener must be set before any click, because it is called without a null check.
        mTextValueChangeListener.onValueChange(this, newValue);
    }
}
