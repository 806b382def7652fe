/*
 * Serves an array as wheel items: the count is the array's length, and each row comes from the
 * IGenWheelView given at construction, which receives the whole array and the index. setData swaps
 * the array and notifies every registered DataSetObserver, which is how a WheelView rebuilds its
 * rows after the data changes.
 */
package com.renvato.league.views.timepicker.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.renvato.league.views.timepicker.genview.IGenWheelView;

/**
 * 数组数据的滚轮适配器，每项的视图由 IGenWheelView 生成
 */
public class WheelGeneralAdapter implements WheelViewAdapter {
    private final IGenWheelView genView;
    /**
     * An empty array until setData, so a wheel shows only blank rows.
     */
    private Object[] data = new Object[0];
    private final DataSetObservable observable = new DataSetObservable();

    public WheelGeneralAdapter(IGenWheelView genView) {
        this.genView = genView;
    }

    /**
     * Replaces the items and tells the wheels showing them.
     */
    public void setData(Object[] data) {
        this.data = data;
        observable.notifyChanged();
    }

    @Override
    public int getItemsCount() {
        return data.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Rows are made with the parent's context, and the passed view may be reused.
        return genView.setup(parent.getContext(), index, convertView, parent, data);
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // A blank row; convertView may hold an item's text, so it is not reused.
        return new View(parent.getContext());
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
