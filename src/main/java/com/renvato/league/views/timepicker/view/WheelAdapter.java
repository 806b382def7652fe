/*
 * Supplies a wheel's items as strings by index, along with a count and a maximum length.
 */
package com.renvato.league.views.timepicker.view;

public interface WheelAdapter {
    public int getItemsCount();

    public String getItem(int index);

    public int getMaximumLength();
}
