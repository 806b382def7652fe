/*
 * Single-method contract that turns a position and a data object into a wheel item view.
 */
package com.renvato.league.views.timepicker.genview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IGenWheelView {
    public View setup(Context context, int position, View convertView, ViewGroup parent, Object object);

}
