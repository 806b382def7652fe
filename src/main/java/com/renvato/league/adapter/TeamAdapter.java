/*
 * Shows team members in item_team_user rows grouped by initial. getView asks getSectionForPosition
 * for the row's uppercase initial and shows the tv_section header only when getPositionForSection
 * reports that row as the first with that initial. Each row also shows a Glide avatar with a
 * default image, the real name, a coach or trainee marker and the city name. Members sharing an
 * initial must be adjacent in the list, because only the first match gets a header.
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
import com.renvato.league.constant.Constant;
import com.renvato.league.entity.TeamUserEntity;
import com.renvato.league.utils.ViewHolder;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import java.util.List;

public class TeamAdapter extends ArrayAdapter<TeamUserEntity.TeamUser> implements SectionIndexer {

    private LayoutInflater mInflater;
    private Resources mResources;
    private Context mContext;
    private final Transformation mTransformation;

    public TeamAdapter(Context context, List<TeamUserEntity.TeamUser> teamUsers) {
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
            convertView = mInflater.inflate(R.layout.item_team_user, null);
        }

        TextView tv_section = ViewHolder.get(convertView, R.id.tv_section);
        ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_phone = ViewHolder.get(convertView, R.id.tv_phone);
        TextView tv_p = ViewHolder.get(convertView, R.id.tv_p);

        // Example with initials a, b, b: for position 2 the section is 'B' (66), but
        // getPositionForSection(66) returns 1, so row 2 hides its header and only row 1 shows "B".
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            tv_section.setVisibility(View.VISIBLE);
            // The header uses the same first character that the section is computed from,
            // uppercased, so "li" shows "L".
            String py = teamUser.firstletter;
            if (py.length() > 1) {
                py = py.substring(0, 1);
            }
            tv_section.setText(py.toUpperCase());
        } else {
            tv_section.setVisibility(View.GONE);
        }

        String headpicurl = teamUser.headpicurl;
        // The placeholder shows while the image loads and the error image shows if loading fails.
        // Without a URL, Glide.clear stops any load still aimed at this recycled view before the
        // default avatar is set.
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
        // p starts empty so that any role other than coach or trainee clears the marker left on a
        // recycled row. role must not be null, since equals is called on it.
        String p = "";
        if (teamUser.role.equals(Constant.USER_ROLE_COACH)) {
            p = mResources.getString(R.string.fl_c);
        } else if (teamUser.role.equals(Constant.USER_ROLE_TRAINEE)) {
            p = mResources.getString(R.string.fl_t);
        }
        tv_name.setText(name);
        tv_p.setText(p);
        tv_phone.setText(teamUser.cityName);

        return convertView;
    }

    @Override
    public String[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Does a linear scan for the first index whose uppercased initial has the char code
        // sectionIndex, and returns -1 if there is none. getView calls this once per row, so
        // binding cost grows with the list length.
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
        // Returns the char code of the uppercased first character, so "wang" gives 'W', which is
        // 87. An empty firstletter makes charAt(0) throw StringIndexOutOfBoundsException, and a
        // null one throws NullPointerException.
        String py = getItem(position).firstletter;
        if (py.length() > 1) {
            py = py.substring(0, 1);
        }
        return py.toUpperCase().charAt(0);
    }
}
