/*
 * Callback whose single method receives a Date when confirmation is reported.
 */
package com.renvato.league.views.timepicker;

import java.util.Date;

public interface OnSureLisener {
    public void onSure(Date date);
}
