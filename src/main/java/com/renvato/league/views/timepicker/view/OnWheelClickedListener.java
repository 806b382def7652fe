/*
 * Callback given the wheel and the index of the clicked item.
 */
package com.renvato.league.views.timepicker.view;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
