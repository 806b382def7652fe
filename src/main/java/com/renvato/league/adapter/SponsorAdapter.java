/*
 * Binds sponsors into rows of item_sponsor. Each row shows the sponsor's logo loaded with Glide,
 * its name, and three labelled lines for business, location and contact. getView fills a new or
 * recycled row, and buildHtml formats each labelled line so the label and the value show in
 * different colors.
 */
package com.renvato.league.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvato.league.R;
import com.renvato.league.entity.SponsorEntity;
import com.renvato.league.utils.ViewHolder;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import java.util.List;

public class SponsorAdapter extends ArrayAdapter<SponsorEntity.Sponsor> {

    private Context mContext;
    private LayoutInflater mInflater;
    private final Transformation mTransformation;

    public SponsorAdapter(Context context, List<SponsorEntity.Sponsor> sponsors) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default text-view binding is never used.
        super(context, 0, sponsors);
        mContext = context;
        mInflater = LayoutInflater.from(context);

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
        // A row is inflated only when the ListView has none to recycle. A reused row still shows
        // its previous sponsor, so every view below is set again on each call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sponsor, null);
        }

        SponsorEntity.Sponsor sponsor = getItem(position);

        // Child views are fetched by id through ViewHolder.get on the row, whether it is new or
        // recycled.
        ImageView iv_sp_logo = ViewHolder.get(convertView, R.id.iv_sp_logo);
        TextView tv_sp_name = ViewHolder.get(convertView, R.id.tv_sp_name);
        TextView tv_sp_business = ViewHolder.get(convertView, R.id.tv_sp_business);
        TextView tv_sp_loc = ViewHolder.get(convertView, R.id.tv_sp_loc);
        TextView tv_sp_contact = ViewHolder.get(convertView, R.id.tv_sp_contact);

        String logourl = sponsor.logourl;
        // TextUtils.isEmpty covers both null and "", so no load is started for a sponsor without a
        // logo; clearing drops the logo a recycled row still shows.
        if (!TextUtils.isEmpty(logourl)) {
            Glide.with(mContext).load(logourl).into(iv_sp_logo);
        } else {
            Glide.clear(iv_sp_logo);
        }

        tv_sp_name.setText(sponsor.name);
        // Each of these three lines gets its own resource label in front of the sponsor's value.
        buildHtml(tv_sp_business, R.string.fl_sp_business, sponsor.business);
        buildHtml(tv_sp_loc, R.string.fl_sp_addr, sponsor.location);
        buildHtml(tv_sp_contact, R.string.fl_sp_contact, sponsor.contact);

        return convertView;
    }

    /**
     * Wraps the label in #333333 and the value in #a5a4a4 font tags, then parses the result with
     * Html.fromHtml so one TextView shows two colors. For example, label L and value V become a
     * dark span L followed by a light span V. A null value is concatenated as the text "null".
     */
    private void buildHtml(TextView tv, int resId, String text) {
        String html = "<font color='#333333'>" + mContext.getString(resId) + "</font>" +
                "<font color='#a5a4a4'>" + text + "</font>";
        tv.setText(Html.fromHtml(html));
    }

}
