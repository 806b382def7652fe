/*
 * Callback notified when a wheel starts scrolling and when it stops.
 */
package com.renvato.league.views.timepicker.view;

public interface OnWheelScrollListener
{

    void onScrollingStarted(WheelView wheelview);

    void onScrollingFinished(WheelView wheelview);
}
