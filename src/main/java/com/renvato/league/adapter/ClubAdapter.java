/*
 * Shows clubs with logo, name, fan count and a follow toggle, and forwards button taps to a
 * registered listener. getView fills each row from one ClubEntity.Club, and the button's text,
 * style and click target depend on whether hasFocus is "yes". Nothing in this adapter changes
 * hasFocus, so a tap does not flip the button until the row is bound again with changed data.
 */
package com.renvato.league.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvato.league.R;
import com.renvato.league.entity.ClubEntity;
import com.renvato.league.utils.Base64;
import com.renvato.league.utils.ViewHolder;

import java.util.List;

/**
 * 球队适配器
 */
public class ClubAdapter extends ArrayAdapter<ClubEntity.Club> {
    private LayoutInflater mInflater;

    private Resources mResources;
    /**
     * Optional: while it is null, follow taps do nothing. It can be set after rows exist, because
     * each click reads the field at tap time.
     */
    private OnFocusListener mOnFocusListener;
    public void setOnFocusListener(OnFocusListener onFocusListener) {
        this.mOnFocusListener = onFocusListener;
    }
    private Context mContext;
    public ClubAdapter(Context context, List<ClubEntity.Club> clubs) {
        super(context, 0, clubs);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mResources = mContext.getResources();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ClubEntity.Club club = getItem(position);
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_club,null);
        }
        ImageView iv_logo = ViewHolder.get(convertView,R.id.iv_logo);
        TextView tv_name = ViewHolder.get(convertView,R.id.tv_name);
        TextView tv_fans = ViewHolder.get(convertView,R.id.tv_fans);
        Button btn_attention = ViewHolder.get(convertView,R.id.btn_attention);
        // The logo loads asynchronously, and Glide replaces any earlier request on the same reused
        // ImageView, so a recycled row ends up with this club's logo.
        Glide.with(mContext).load(club.logourl).into(iv_logo);
        // The name is stored Base64 encoded and is decoded again on every bind.
        tv_name.setText(new String(Base64.decode(club.name)));
        // The fan count is passed as a string argument into the fl_fans_count format resource,
        // which supplies the surrounding words.
        tv_fans.setText(mContext.getString(R.string.fl_fans_count,String.valueOf(club.fansCount)));
        String hasFocus = club.hasFocus;
        btn_attention.setVisibility(View.VISIBLE);
        // Only the exact string "yes" counts as followed. Null or any other value shows the
        // follow button, and the comparison is null-safe.
        if("yes".equals(hasFocus)){
            btn_attention.setText(R.string.fl_attentioned);
            btn_attention.setBackgroundResource(R.drawable.btn_common_selector);
            btn_attention.setTextColor(mResources.getColor(R.color.color_white));
            // A new listener is attached on every bind, replacing the one for whatever club the
            // recycled row showed before, so a tap always reports this row's club.
            btn_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnFocusListener != null){
                        mOnFocusListener.unfocus(club);
                    }
                }
            });
        }else{
            btn_attention.setText(R.string.fl_unattention);
            btn_attention.setBackgroundResource(R.drawable.btn_common_empty_selector);
            btn_attention.setTextColor(mResources.getColor(R.color.color_title));
            btn_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnFocusListener != null){
                        mOnFocusListener.focus(club);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Receives the tapped club: focus for a club not yet followed, unfocus for one already
     * followed.
     */
    public interface OnFocusListener {
        void focus(ClubEntity.Club club);
        void unfocus(ClubEntity.Club club);
    }
}
