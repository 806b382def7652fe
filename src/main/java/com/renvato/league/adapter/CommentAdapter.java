/*
 * Renders comment rows with the commenter's avatar, name, time and text. Names and contents arrive
 * Base64 encoded and are decoded when shown, and the raw string is displayed if decoding fails.
 * Avatars load through one Glide bitmap request builder made with the adapter, which caches on
 * disk and skips the fade animation.
 */
package com.renvato.league.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.renvato.league.R;
import com.renvato.league.base64.Base64Android;
import com.renvato.league.entity.CommentEntity;
import com.renvato.league.utils.ViewHolder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends ArrayAdapter<CommentEntity> {
    private LayoutInflater inflater;
    private BitmapRequestBuilder<GlideUrl, Bitmap> mRequestBuilder;
    public CommentAdapter(Context context, List<CommentEntity> comments) {
        super(context, 0, comments);
        this.inflater = LayoutInflater.from(context);
        // Built once and reused for every row. DiskCacheStrategy.ALL keeps both the source and the
        // transformed bitmaps, so scrolling back needs no refetch.
        mRequestBuilder = Glide.with(context).from(GlideUrl.class).asBitmap().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentEntity comment = getItem(position);
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_comment,null);
        }

        ImageView iv_user = ViewHolder.get(convertView,R.id.iv_user);
        TextView tv_name = ViewHolder.get(convertView,R.id.tv_name);
        TextView tv_time = ViewHolder.get(convertView,R.id.tv_time);
        TextView tv_comment = ViewHolder.get(convertView,R.id.tv_comment);

        if(!TextUtils.isEmpty(comment.headpicurl)){
            mRequestBuilder.load(new GlideUrl(comment.headpicurl)).error(R.mipmap.ic_user_default).placeholder(R.mipmap.ic_user_default).into(iv_user);
        }else{
            // Clearing cancels a load still pending from the recycled row's previous comment
            // before the default avatar is set.
            Glide.clear(iv_user);
            iv_user.setImageResource(R.mipmap.ic_user_default);
        }
        String name = comment.name;
        // Base64 text comes in 4-character groups, so shorter names are shown as they are. So is a
        // name that fails to decode.
        if(!TextUtils.isEmpty(name) && name.length() >= 4){
            try {
                tv_name.setText(new String(Base64Android.decode(name)));
            } catch (Exception e) {
                e.printStackTrace();
                tv_name.setText(name);
            }
        }else{
            tv_name.setText(name);
        }
        // A new formatter is built per bind. It uses the device's default time zone and a 24-hour
        // clock with seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tv_time.setText(format.format(new Date(comment.commenttime)));
        try {
            // Contents are always decoded, whatever their length. If decoding fails, they are shown
            // as they are.
            tv_comment.setText(new String(Base64Android.decode(comment.contents)));
        } catch (IOException e) {
            // Only IOException from the decoder is caught here, whereas the name branch above
            // catches any Exception.
            e.printStackTrace();
            tv_comment.setText(comment.contents);
        }

        return convertView;
    }
}
