/*
 * Supplies a wheel with item views by index, reusing a convertView when one is given, and lets
 * DataSetObserver instances subscribe to data changes.
 */
package com.renvato.league.views.timepicker.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);


    void unregisterDataSetObserver(DataSetObserver observer);
}
