/*
 * Lists coaches with an alphabetical section header, avatar, name, city, an approval label and a
 * follow toggle. SectionIndexer is implemented so that a section is the character code of the
 * uppercase first character of a coach's firstLetter. A header appears only on the first row with
 * that character, found by scanning from the top, so coaches must be grouped by letter for each
 * group to get exactly one header. The signed-in user, read once at construction, has the follow
 * button hidden on their own row, and taps go to an optional OnFocusListener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.entity.CoachEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.utils.GlideCircleTransform;
import com.renvato.league.utils.ViewHolder;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * 教练适配器
 */
public class CoachAdapter extends ArrayAdapter<CoachEntity.Coach> implements SectionIndexer {
    private LayoutInflater mInflater;
    private Resources mResources;
    /**
     * While it is null, follow taps are ignored.
     */
    private OnFocusListener mOnFocusListener;

    public void setOnFocusListener(OnFocusListener onFocusListener) {
        this.mOnFocusListener = onFocusListener;
    }

    private Context mContext;
    private final Transformation mTransformation;

    public CoachAdapter(Context context, List<CoachEntity.Coach> coaches) {
        super(context, 0, coaches);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mResources = mContext.getResources();
        mTransformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(25)
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .oval(false)
                .build();

        // Read once here from the app's stored objects, so later changes to the stored user are
        // not seen. getView needs this user and its phone to be non-null.
        userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
    }

    private UserEntity userEntity;
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CoachEntity.Coach coach = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_coach, null);
        }
        TextView tv_section = ViewHolder.get(convertView, R.id.tv_section);
        ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_approve = ViewHolder.get(convertView,R.id.tv_approve);
        TextView tv_area = ViewHolder.get(convertView, R.id.tv_area);
        Button btn_attention = ViewHolder.get(convertView, R.id.btn_attention);
        // Sections are character codes, not indices. For example, firstLetter "wang" gives 'W' =
        // 87, and the header shows only when this row is the first row whose code is 87.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            tv_section.setVisibility(View.VISIBLE);
            String py = coach.firstLetter;
            if(py.length() > 1){
                py = py.substring(0,1);
            }
            tv_section.setText(py.toUpperCase());
        } else {
            tv_section.setVisibility(View.GONE);
        }
        String headpicurl = coach.headpicurl;
        if(!TextUtils.isEmpty(headpicurl)){
            // The avatar is cropped to a circle, and the default image shows while loading and if
            // the load fails.
            Glide.with(mContext).load(headpicurl).transform(new GlideCircleTransform(mContext)).error(R.mipmap.ic_user_default).placeholder(R.mipmap.ic_user_default).into(iv_logo);
        } else {
            // Clearing cancels any load still pending for the coach this recycled row showed
            // before, so it cannot overwrite the default avatar set next.
            Glide.clear(iv_logo);
            iv_logo.setImageResource(R.mipmap.ic_user_default);
        }
        tv_name.setText(coach.name);
        tv_area.setText(coach.cityName);
        //如果是登录的用户，不显示关注按钮
        if(!userEntity.phone.equals(coach.phone)){
            // Both branches of the phone check set the button's visibility, so a recycled row
            // never keeps the previous coach's state.
            String hasFocus = coach.hasFocus;
            btn_attention.setVisibility(View.VISIBLE);
            // A followed coach is marked "yes". Any other value, including null, shows the follow
            // button.
            if("yes".equals(hasFocus)){
                btn_attention.setText(R.string.fl_attentioned);
                btn_attention.setBackgroundResource(R.drawable.btn_common_selector);
                btn_attention.setTextColor(mResources.getColor(R.color.color_white));
                // The listener is replaced on every bind so that a tap acts on this row's coach.
                btn_attention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnFocusListener != null){
                            mOnFocusListener.unfocus(coach);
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
                            mOnFocusListener.focus(coach);
                        }
                    }
                });
            }
        }else{
            btn_attention.setVisibility(View.GONE);
        }
        // Set on every bind in both directions, so a recycled row's approval label matches
        // hasAuth.
        tv_approve.setVisibility(coach.hasAuth ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public String[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan for the first coach whose uppercased first character has the code
        // sectionIndex. With firstLetter values "li", "liu", "ma", section 'M' (77) returns 2.
        // getView calls this once per row, so binding a row costs a pass over the list up to its
        // letter.
        for (int i = 0; i < getCount(); i++) {
            String py = getItem(i).firstLetter;
            if(py.length() > 1){
                py = py.substring(0,1);
            }
            // firstLetter must be non-null and non-empty, since charAt(0) needs one character.
            char firstChar = py.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        // -1 when no coach starts with that character, so getView then never shows a header.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String py = getItem(position).firstLetter;
        if(py.length() > 1){
            py = py.substring(0,1);
        }
        // The char widens to int, so the section is its character code: "abc" gives 'A' = 65. The
        // same non-empty firstLetter precondition holds.
        return py.toUpperCase().charAt(0);
    }

    /**
     * Receives the coach whose button was tapped: focus when not yet followed, unfocus when
     * already followed.
     */
    public interface OnFocusListener {
        void focus(CoachEntity.Coach coach);

        void unfocus(CoachEntity.Coach coach);
    }
}
