/*
 * Makes a wheel row as a centered TextView with 16sp text showing String.valueOf of the item, so
 * null shows as "null". A TextView passed in for reuse keeps its look and only gets new text.
 */
package com.renvato.league.views.timepicker.genview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 滚轮的文字项，显示数据的 toString
 */
public class GenWheelText extends GenWheelView {

    @Override
    protected View genBody(Context context, View convertView, Object obj, int position) {
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
        }
        textView.setText(String.valueOf(obj));
        return textView;
    }
}
