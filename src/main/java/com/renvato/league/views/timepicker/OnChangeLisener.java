/*
 * Callback whose single method receives the changed value as a Date.
 */
package com.renvato.league.views.timepicker;

import java.util.Date;

public interface OnChangeLisener {
    public void onChanged(Date date);
}
