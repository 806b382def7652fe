/*
 * Lists team members in item_team_user rows with an initial-letter header over the first member of
 * each letter, an avatar, the real name and the phone number. getView compares the row's position
 * with getPositionForSection(getSectionForPosition(position)) to decide whether the header shows.
 * Members with the same initial must sit next to each other for each letter to get one header.
 */
package com.renvato.league.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvato.league.R;
import com.renvato.league.entity.TeamUserEntity;
import com.renvato.league.utils.ViewHolder;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import java.util.List;

public class TeamUserAdapter extends ArrayAdapter<TeamUserEntity.TeamUser> implements SectionIndexer {

    private LayoutInflater mInflater;
    private Resources mResources;
    private Context mContext;
    private final Transformation mTransformation;

    public TeamUserAdapter(Context context, List<TeamUserEntity.TeamUser> teamUsers) {
        super(context, 0, teamUsers);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mResources = context.getResources();

        mTransformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(25)
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .oval(false)
                .build();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeamUserEntity.TeamUser teamUser = getItem(position);

        if (convertView == null) {
            // A recycled row keeps its old header visibility, avatar and texts, so all of them are
            // reassigned below.
            convertView = mInflater.inflate(R.layout.item_team_user, null);
        }

        TextView tv_section = ViewHolder.get(convertView, R.id.tv_section);
        ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_phone = ViewHolder.get(convertView, R.id.tv_phone);

        int section = getSectionForPosition(position);
        // The header shows only on the earliest row with this initial. For initials c, c, d, rows
        // 0 and 2 get headers "C" and "D", and row 1 does not.
        if (position == getPositionForSection(section)) {
            tv_section.setVisibility(View.VISIBLE);
            String py = teamUser.firstletter;
            if (py.length() > 1) {
                py = py.substring(0, 1);
            }
            tv_section.setText(py.toUpperCase());
        } else {
            tv_section.setVisibility(View.GONE);
        }

        String headpicurl = teamUser.headpicurl;
        // With a URL, Glide shows the default avatar while loading and on failure. Without one,
        // clearing the view stops an earlier request from the recycled row from replacing the
        // default image.
        if (!TextUtils.isEmpty(headpicurl)) {
            Glide.with(mContext)
                    .load(headpicurl)
                    .error(R.mipmap.ic_user_default)
                    .placeholder(R.mipmap.ic_user_default)
                    .into(iv_logo);
        } else {
            Glide.clear(iv_logo);
            iv_logo.setImageResource(R.mipmap.ic_user_default);
        }

        String name = teamUser.realname;
        tv_name.setText(name);
        // The second text line holds the phone here, where TeamAdapter shows the city in the same
        // view.
        tv_phone.setText(teamUser.phone);

        return convertView;
    }

    @Override
    public String[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans from the top and returns the first position whose uppercased initial equals
        // sectionIndex as a char code, or -1. Its cost is linear in the item count on every bind.
        for (int i = 0; i < getCount(); i++) {
            String py = getItem(i).firstletter;
            if (py.length() > 1) {
                py = py.substring(0, 1);
            }
            char firstChar = py.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the first character uppercased, so "zhao" maps to 'Z',
        // which is 90. firstletter must be non-null and non-empty, or charAt(0) throws.
        String py = getItem(position).firstletter;
        if (py.length() > 1) {
            py = py.substring(0, 1);
        }
        return py.toUpperCase().charAt(0);
    }
}
