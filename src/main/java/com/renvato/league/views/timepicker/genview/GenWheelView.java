/*
 * Maps a wheel position to a view by taking the matching element from whatever data container is
 * passed in and handing it to a subclass. setup tests the container's runtime type in a fixed
 * order and picks one element. For a Cursor it moves the cursor and passes the cursor itself. It
 * then calls genBody to build or fill the row. The casts are unchecked, so genBody must cast its
 * Object to whatever the caller stored.
 */
package com.renvato.league.views.timepicker.genview;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class GenWheelView implements IGenWheelView {

    protected abstract View genBody(Context context, View convertView, Object obj, int position);//position 只是标识哪条记录

    /**
     * A null or unrecognized obj matches no branch and returns convertView unchanged. Object[] and
     * the List types throw on positions past their end.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View setup(Context context, int position, View convertView, ViewGroup parent, Object obj) {
        if (obj instanceof Object[]) {
            Object[] data = (Object[]) obj;
            return genBody(context, convertView, data[position], position);
        } else if (obj instanceof ArrayList<?>) {
            ArrayList<Object> data = (ArrayList<Object>) obj;
            return genBody(context, convertView, data.get(position), position);
        } else if (obj instanceof LinkedHashMap<?, ?>) {
            LinkedHashMap<Object, Object> data = (LinkedHashMap<Object, Object>) obj;
            // Each List value spans size + 1 positions: its key at offset 0, then its items. With
            // lists of 2 and 3 items, position 4 becomes 4 - 2 - 1 = 1, which gives item 0 of the
            // second list.
            int index = position;
            // Iteration follows insertion order, so each position maps to the same entry every
            // time. Entries whose value is not a List are skipped and occupy no positions.
            for (Map.Entry<Object, Object> entry : data.entrySet()) {
                if (entry.getValue() instanceof List<?>) {
                    List<Object> items = (List<Object>) entry.getValue();
                    if (index <= items.size())
                        return genBody(context, convertView, index == 0 ? entry.getKey() : items.get(index - 1), position);
                    else
                        index = index - items.size() - 1;
                }
            }
            // Reached when position is past the total of all list sizes plus one key per list.
            return null;
        } else if (obj instanceof Cursor) {
            Cursor data = (Cursor) obj;
            // genBody receives the cursor positioned on the row rather than an extracted value, so
            // it reads the columns itself.
            data.moveToPosition(position);
            return genBody(context, convertView, data, position);
        } else if (obj instanceof SparseArray<?>) {
            SparseArray<Object> data = (SparseArray<Object>) obj;
            // valueAt takes an index in ascending key order, not a key, so position counts
            // entries.
            return genBody(context, convertView, data.valueAt(position), position);
        } else if (obj instanceof SparseBooleanArray) {
            SparseBooleanArray data = (SparseBooleanArray) obj;
            return genBody(context, convertView, data.get(data.keyAt(position)), position);
        } else if (obj instanceof SparseIntArray) {
            SparseIntArray data = (SparseIntArray) obj;
            return genBody(context, convertView, data.valueAt(position), position);
        } else if (obj instanceof Vector<?>) {
            Vector<Object> data = (Vector<Object>) obj;
            return genBody(context, convertView, data.get(position), position);
        } else if (obj instanceof LinkedList<?>) {
            LinkedList<Object> data = (LinkedList<Object>) obj;
            return genBody(context, convertView, data.get(position), position);
        }
        return convertView;
    }

}
