/*
 * Callback receiving a DateType together with its DateBean when a selection is made.
 */
package com.renvato.league.views.timepicker.listener;

import com.renvato.league.views.timepicker.bean.DateBean;
import com.renvato.league.views.timepicker.bean.DateType;

public interface WheelPickerListener {
    public void onSelect(DateType type, DateBean bean);
}
