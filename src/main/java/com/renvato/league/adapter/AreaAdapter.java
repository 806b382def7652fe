/*
 * Adapts a list of AreaEntity objects for an AdapterView, one row per area showing only its name.
 * getView inflates item_area when no recycled row is given and otherwise reuses the old row,
 * overwriting its text each time.
 */
package com.renvato.league.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvato.league.R;
import com.renvato.league.entity.AreaEntity;
import com.renvato.league.utils.ViewHolder;

import java.util.List;

public class AreaAdapter extends ArrayAdapter<AreaEntity> {
    private LayoutInflater mInflater;
    public AreaAdapter(Context context, List<AreaEntity> areaEntities) {
        // The 0 layout id is never read by the getView below, which inflates its own row layout
        // instead.
        super(context, 0, areaEntities);
        mInflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AreaEntity areaEntity = getItem(position);
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_area,null);
        }

        TextView tv_area = ViewHolder.get(convertView,R.id.tv_area);
        tv_area.setText(areaEntity.name);
        return convertView;
    }
}
