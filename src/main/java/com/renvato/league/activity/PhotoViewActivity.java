/*
 * Displays full-size pictures from a string array passed in the intent under "urls". Each
 * non-empty address gets one zoomable PhotoView, stacked vertically inside ll_photos, and Glide
 * loads each image asynchronously. A null array leaves the screen empty.
 */
package com.renvato.league.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.renvato.league.R;

/**
 * 查看大图
 */
public class PhotoViewActivity extends BaseActivity {

    private LinearLayout ll_photos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ll_photos = (LinearLayout) findViewById(R.id.ll_photos);
        // The callers split the moment's picurl on ",", so empty entries are skipped.
        String[] urls = getIntent().getStringArrayExtra("urls");
        if (urls != null) {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    addPhoto(url);
                }
            }
        }
    }

    /**
     * 每张图片占满屏幕宽度，依次向下排列
     */
    private void addPhoto(String url) {
        PhotoView photoView = new PhotoView(sInstance);
        // With MATCH_PARENT width and WRAP_CONTENT height, adjusting view bounds lets each view's
        // height follow the loaded image's aspect ratio.
        photoView.setAdjustViewBounds(true);
        ll_photos.addView(photoView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Glide.with(sInstance).load(url).into(photoView);
    }
}
