/*
 * Callback given the wheel plus its previous and new values.
 */
package com.renvato.league.views.timepicker.view;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
