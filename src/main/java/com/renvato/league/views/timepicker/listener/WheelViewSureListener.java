/*
 * Callback with a single no-argument method, so it carries no selected value.
 */
package com.renvato.league.views.timepicker.listener;

public interface WheelViewSureListener {
    public void onSure();
}
