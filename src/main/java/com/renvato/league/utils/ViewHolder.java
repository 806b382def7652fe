/*
 * Caches a row's child views in a SparseArray stored as the row's tag, so findViewById runs once
 * per id for each row view.
 */
package com.renvato.league.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    /**
     * 从convertView的tag里缓存的SparseArray取子View，没有时查找并缓存
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The row's tag must be either unset or this SparseArray; a tag of any other type throws
        // ClassCastException.
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
