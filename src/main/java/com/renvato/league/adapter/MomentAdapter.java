/*
 * Renders a feed of ThemeEntity posts with author avatar and name, time, text, up to three photos,
 * comment and like counts, and a delete button shown only on posts by the signed-in user. Names
 * and contents longer than three characters are Base64 decoded and fall back to the raw text when
 * decoding fails. Photo taps and delete taps are forwarded to one optional
 * OnPhotoViewClickListener, so the adapter itself neither opens images nor removes posts.
 */
package com.renvato.league.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.renvato.league.AppContext;
import com.renvato.league.R;
import com.renvato.league.base64.Base64Android;
import com.renvato.league.entity.ThemeEntity;
import com.renvato.league.entity.UserEntity;
import com.renvato.league.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MomentAdapter extends ArrayAdapter<ThemeEntity> {
    private LayoutInflater inflater;
    /**
     * One Glide bitmap builder, shared by the avatar and photo loads, with no fade animation and
     * full disk caching.
     */
    private BitmapRequestBuilder<GlideUrl, Bitmap> mRequestBuilder;
    /**
     * Read once in the constructor. Its phone decides where the delete button shows, so it and its
     * phone must be non-null.
     */
    private UserEntity userEntity;
    private Context context;

    public void setOnPhotoViewClickListener(OnPhotoViewClickListener photoViewClickListener) {
        this.photoViewClickListener = photoViewClickListener;
    }

    /**
     * While it is null, photo and delete taps do nothing.
     */
    private OnPhotoViewClickListener photoViewClickListener;

    /**图片查看与删除的回调*/
    public interface OnPhotoViewClickListener{
        /**
         * Gets the tapped view and the whole split array of picture URLs, so a viewer can page
         * through all of them, not just the one tapped.
         */
        void photoClick(PhotoView iv, String[] urls);
        /**
         * Gets the post whose delete button was tapped.
         */
        void delete(ThemeEntity moment);
    }
    public MomentAdapter(Context context, List<ThemeEntity> moments) {
        super(context, 0, moments);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        mRequestBuilder = Glide.with(context).from(GlideUrl.class).asBitmap().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
        userEntity = (UserEntity) AppContext.getInstance().readObject(UserEntity.class.getSimpleName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ThemeEntity moment = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_moment, null);
        }

        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        ImageView iv_user = ViewHolder.get(convertView, R.id.iv_user);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        View layout_photos = ViewHolder.get(convertView, R.id.layout_photos);
        ImageView iv_pic1 = ViewHolder.get(convertView, R.id.iv_pic1);
        ImageView iv_pic2 = ViewHolder.get(convertView, R.id.iv_pic2);
        ImageView iv_pic3 = ViewHolder.get(convertView, R.id.iv_pic3);
        TextView tv_comment = ViewHolder.get(convertView, R.id.tv_comment);
        TextView tv_rate = ViewHolder.get(convertView, R.id.tv_rate);
        Button btn_delete = ViewHolder.get(convertView, R.id.btn_delete);
        // Shows yyyy/MM/dd HH:mm in the device's time zone, without seconds.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        tv_time.setText(sf.format(new Date(moment.pubtime)));
        String name = moment.name;
        // Strings shorter than 4 characters cannot be Base64 and are left alone. A failed decode
        // is swallowed silently and the raw name stays.
        if(!TextUtils.isEmpty(name) && name.length() >= 4){
            try {
                name = new String(Base64Android.decode(name));
            } catch (Exception e) {
            }
        }
        tv_name.setText(name);
        String contents = moment.contents;
        // Contents follow the same rule: if decoding fails, the raw contents are shown.
        if (!TextUtils.isEmpty(contents) && contents.length() >= 4) {
            try {
                tv_content.setText(new String(Base64Android.decode(contents)));
            } catch (Exception e) {
                e.printStackTrace();
                tv_content.setText(contents);
            }
        }else{
            tv_content.setText(contents);
        }
        String photourls = moment.picurl;
        if (!TextUtils.isEmpty(moment.headpicurl)) {
            mRequestBuilder.load(new GlideUrl(moment.headpicurl)).into(iv_user);
        } else {
            // Clearing cancels a load still pending for the recycled row's previous post before
            // the default avatar is set.
            Glide.clear(iv_user);
            iv_user.setImageResource(R.mipmap.ic_user_default);
        }
        final String[] urls;
        if (TextUtils.isEmpty(photourls)) {
            layout_photos.setVisibility(View.GONE);
        } else {
            //显示图片
            layout_photos.setVisibility(View.VISIBLE);
            // Splits on commas, so "u1,,u2" yields three entries including an empty one. Photo
            // taps pass on these raw entries.
            urls = photourls.split(",");

            // Empty entries are dropped so that slots fill in order: "u1,,u2" puts u1 in the first
            // slot and u2 in the second.
            List<String> list_url = new ArrayList<>();
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    list_url.add(url);
                }
            }
            // Only the first 3 images are laid out, and entries that are all empty hide the photo
            // area. Unused slots become INVISIBLE rather than GONE, so they keep their space.
            switch (Math.min(list_url.size(), 3)) {
                case 0:
                    layout_photos.setVisibility(View.GONE);
                    break;
                case 1:
                    iv_pic1.setVisibility(View.VISIBLE);
                    iv_pic2.setVisibility(View.INVISIBLE);
                    iv_pic3.setVisibility(View.INVISIBLE);
                    mRequestBuilder.load(new GlideUrl(list_url.get(0))).into(iv_pic1);
                    break;
                case 2:
                    iv_pic1.setVisibility(View.VISIBLE);
                    iv_pic2.setVisibility(View.VISIBLE);
                    iv_pic3.setVisibility(View.INVISIBLE);
                    mRequestBuilder.load(new GlideUrl(list_url.get(0))).into(iv_pic1);
                    mRequestBuilder.load(new GlideUrl(list_url.get(1))).into(iv_pic2);
                    break;
                case 3:
                    iv_pic1.setVisibility(View.VISIBLE);
                    iv_pic2.setVisibility(View.VISIBLE);
                    iv_pic3.setVisibility(View.VISIBLE);
                    mRequestBuilder.load(new GlideUrl(list_url.get(0))).into(iv_pic1);
                    mRequestBuilder.load(new GlideUrl(list_url.get(1))).into(iv_pic2);
                    mRequestBuilder.load(new GlideUrl(list_url.get(2))).into(iv_pic3);
                    break;
            }
            // The tapped view is cast to PhotoView, so all three picture views in item_moment must
            // be PhotoView instances. INVISIBLE slots receive no taps.
            iv_pic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(photoViewClickListener != null){
                        // urls is the unfiltered array, so a URL's index in it can differ from the
                        // slot that shows it, as with "u1,,u2".
                        photoViewClickListener.photoClick((PhotoView) v, urls);
                    }
                }
            });
            iv_pic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(photoViewClickListener != null){
                        photoViewClickListener.photoClick((PhotoView) v, urls);
                    }
                }
            });
            iv_pic3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(photoViewClickListener != null){
                        photoViewClickListener.photoClick((PhotoView) v, urls);
                    }
                }
            });
        }
        // Compared by phone number, and both branches set visibility, so a recycled row never
        // keeps the previous post's button state.
        if(userEntity.phone.equals(moment.phone)){
            btn_delete.setVisibility(View.VISIBLE);
        }else{
            btn_delete.setVisibility(View.GONE);
        }
        // A new listener per bind holds the current post, so a recycled row never reports its
        // previous post. It is attached even while the button is hidden.
        btn_delete.setOnClickListener(new DeleteClickListener(moment));
        tv_comment.setText(moment.commentscount);
        tv_rate.setText(moment.likescount);
        return convertView;
    }

    /**
     * Holds one row's post and passes it to delete when tapped, if a listener is set.
     */
    class DeleteClickListener implements View.OnClickListener{
        private ThemeEntity moment;
        public DeleteClickListener(ThemeEntity moment) {
            this.moment = moment;
        }

        @Override
        public void onClick(View v) {
            if(photoViewClickListener != null){
                photoViewClickListener.delete(moment);
            }
        }
    }
}
