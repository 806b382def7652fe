/*
 * Presents an array of role names as rows with one text view each, inflating item_role only when
 * no recycled row is supplied and otherwise reusing it with the new text.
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
import com.renvato.league.utils.ViewHolder;

/**
 * 角色适配器
 */
public class RoleAdapter extends ArrayAdapter<String> {
    private LayoutInflater mInflater;

    public RoleAdapter(Context context, String[] roles) {
        // ArrayAdapter wraps the array in a fixed-size list, so add and remove are unsupported on
        // this adapter.
        super(context, 0, roles);
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String role = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_role, null);
        }
        TextView tv_role = ViewHolder.get(convertView, R.id.tv_role);
        tv_role.setText(role);
        return convertView;
    }
}
