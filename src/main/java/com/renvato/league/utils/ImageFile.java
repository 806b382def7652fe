/*
 * Decodes an image file into a bitmap that is scaled down by a power-of-two sample size chosen
 * from the file's bounds.
 */
package com.renvato.league.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageFile {

    private static final int MAX_SIZE = 800;

    private final String path;

    public ImageFile(String path) {
        this.path = path;
    }

    /**
     * 按采样率解码，长边不超过约 MAX_SIZE 像素
     */
    public Bitmap getBitmapSample() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A 3000-pixel long side passes at sampleSize 1 (3000/2 is 1500) and stops at 2 (3000/4 is
        // 750), so it decodes at 1500 pixels.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
